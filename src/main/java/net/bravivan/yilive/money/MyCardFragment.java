/*
 * Lists the user's bound bank cards and opens a management screen for the tapped card. onCreate
 * builds the adapter and the RecyclerView, and onViewCreated loads the cards from the wallet
 * service. Each row stores its position as a tag, so the shared click handler can find its card.
 * When the management screen reports an unbind, the list reloads and a result is passed to this
 * activity's own caller. The static masking helper lets the management screen format numbers the
 * same way.
 */
package net.bravivan.yilive.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.Card;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.CardContainerLayout;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class MyCardFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * The adapter reads this field each time it binds or counts. So when getMyCards assigns a new
     * list, the adapter follows it without being rebuilt.
     */
    private List<Card> cards;

    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run before setAdapter below, otherwise the RecyclerView would be given a
        // null adapter.
        init();
        setContentView(R.layout.fragment_money_my_cards);
        setEmptyLayoutId(R.layout.fragment_money_my_cards_empty);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.my_card_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void init() {
        cards = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Card card = cards.get(position);
                holder.getTextView(R.id.card_bank).setText(card.getBank().getName());
                holder.getTextView(R.id.card_type).setText(card.getCardType());
                holder.getTextView(R.id.card_number).setText(getCardNumber(card.getBanknumber()));
                ImageLoadUtils.loadImage(getContext(), card.getBank().getIcon(), holder.getImageView(R.id.card_icon));
                ((CardContainerLayout) holder.getView(R.id.card_container)).setColor(card.getBank().getBackGround());
                // onClick reads this tag to find the card, and rebinding after a reload writes
                // fresh positions.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(MyCardFragment.this);
            }

            @Override
            public int getItemCount() {
                return cards.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_money_bank_card;
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMyCards();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 is the request code passed to jumpForResult, and 19 is the result the management
        // screen sets after an unbind. Only that pair reloads the list and passes result 21 to the
        // caller.
        if (requestCode == 18 && resultCode == 19) {
            getActivity().setResult(21);
            getMyCards();
        }
    }

    private void getMyCards() {
        // Clearing and notifying before the request removes stale rows right away, so they cannot
        // be tapped during the reload. If the request fails, the list stays empty.
        cards.clear();
        adapter.notifyDataSetChanged();
        request(RequestBuilder.post().url("https://pay.wallet.example/user/bank/listbindbankcard")
                .useCookie("https://pay.wallet.example").addParameter("v", "3.0.01"), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    cards = response.convertList(Card.class);
                    if (cards.isEmpty()) {
                        // An empty result switches to the empty state, and the adapter is still
                        // notified so no old rows remain.
                        loadingEmpty();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Uses the tag set in onBindViewHolder. The card is passed as a Parcelable under "card",
        // the key the management screen reads.
        int position = (int) v.getTag();
        Bundle bundle = new Bundle();
        bundle.putParcelable("card", cards.get(position));
        JumpUtil.jumpForResult(this, MyCardManageFragment.class.getName(), "我的银行卡", bundle, 18);
    }

    // Masks the card number, showing only its last three digits
    public static String getCardNumber(String bankNumber) {
        String cardNumber;
        if (TextUtils.isEmpty(bankNumber)) {
            // A null or empty number shows only the mask.
            cardNumber = "**** **** **** ***";
        } else {
            // Numbers shorter than four characters are appended whole: "123" gives "**** **** ****
            // 123". Longer ones keep their last three: "1234567" gives "**** **** **** 567".
            if (bankNumber.length() < 4) {
                cardNumber = "**** **** **** " + bankNumber;
            } else {
                cardNumber = "**** **** **** " + bankNumber.substring(bankNumber.length() - 3);
            }
        }
        return cardNumber;
    }

}
