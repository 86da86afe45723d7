/*
 * Shows the user's bound bank cards in a list that ends with a "new card" row, and withdraws the
 * amount from its arguments to the card the user taps. init reads amount, accountType and days
 * from the arguments before it builds the adapter, and onViewCreated then fetches the card list,
 * which replaces the empty list and refreshes the adapter. Tapping a card stores it in the card
 * field and opens a password dialog whose input is passed to takeOut, which signs and posts the
 * withdrawal. Tapping the last row opens a new-card screen for a result, and a result of 21 from
 * there or from takeOut finishes the host activity with 21.
 */
package net.bravivan.yilive.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.pay.PasswordDialog;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.CardContainerLayout;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 选择提现银行卡
 */
public class TakeOutCardFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Bound cards from the server. The list starts empty and each successful fetch replaces it
     * rather than adding to it, and the adapter reads this field directly, so it always shows the
     * current list.
     */
    private List<Card> cards;
    /**
     * Withdrawal amount as the formatted string received in the arguments. It is posted and signed
     * unchanged.
     */
    private String amount;
    /**
     * Account label from the arguments. It picks the desc value that is signed and sent, and it
     * decides in takeOut's success handler whether the screen closes.
     */
    private String accountType;
    private RecyclerView.Adapter adapter;
    /**
     * Settlement days from the arguments. It stays 0 when the fragment has no arguments.
     */
    private int days;
    /**
     * Card chosen by the last tap. It is set before the password dialog opens because takeOut runs
     * later, from the dialog callback, which only carries the password.
     */
    private Card card;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init builds the adapter that is attached to the list below, so it must run before that
        // step.
        init();
        setContentView(R.layout.fragment_recycler_view);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 18 is the new-card screen opened by useNewCard. Only its result 21, the same
        // code takeOut sets after a successful withdrawal, closes this screen and passes that code
        // on. Any result for request 19 closes the screen with 21.
        switch (requestCode) {
            case 18:
                if (resultCode == 21) {
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                }
                break;
            case 19:
                getActivity().setResult(21);
                getActivity().finish();
                break;
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            amount = bundle.getString("amount");
            accountType = bundle.getString("accountType");
            days = bundle.getInt("days");
        }
        cards = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // The position is stored as the row's tag so the shared onClick can map a tap back
                // to a card or to the trailing new-card row.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(TakeOutCardFragment.this);
                // Only card rows (type 1) are filled from data. The trailing type-2 row uses a
                // fixed layout and needs only its click handler.
                if (getItemViewType(position) != 1) {
                    return;
                }
                Card card = cards.get(position);
                holder.getTextView(R.id.card_bank).setText(card.getBank().getName());
                holder.getTextView(R.id.card_type).setText(card.getCardType());
                // The card number goes through MyCardFragment's formatting helper rather than
                // being shown raw.
                holder.getTextView(R.id.card_number).setText(MyCardFragment.getCardNumber(card.getBanknumber()));
                ImageLoadUtils.loadImage(getContext(), card.getBank().getIcon(), holder.getImageView(R.id.card_icon));
                ((CardContainerLayout) holder.getView(R.id.card_container)).setColor(card.getBank().getBackGround());
            }

            @Override
            public int getItemCount() {
                // One extra row after the cards holds the new-card entry. With 3 cards there are 4
                // rows, and index 3 is the new-card row.
                return cards.size() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // The last position is the new-card row. With no cards that is position 0, so the
                // entry still shows before the fetch returns.
                if (position == getItemCount() - 1) {
                    return 2;
                }
                return 1;
            }

            @Override
            public int getItemLayout(int i) {
                switch (i) {
                    case 2:
                        return R.layout.item_money_bank_card_new;
                    default:
                        return R.layout.item_money_bank_card;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Reads the tag set during binding. A position equal to cards.size() is the trailing row,
        // for example position 3 when there are three cards.
        int position = (int) v.getTag();
        if (position == cards.size()) {
            useNewCard();
        } else {
            // Remember the tapped card before asking for the password, because the dialog callback
            // only hands back the password.
            card = cards.get(position);
            PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
                @Override
                public void onFinishInput(String password) {
                    takeOut(password);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cards are fetched once the view exists. Until the response arrives, the adapter shows
        // only the new-card row.
        getMyCards();
    }

    private void useNewCard() {
        // Passes this screen's own arguments on, so the new-card screen receives the same amount,
        // accountType and days. Request code 18 is the one onActivityResult checks.
        JumpUtil.jumpForResult(this, TakeOutNewCardFragment.class.getName(), "使用新卡提现", getArguments(), 18);
    }

    /**
     * 获取我的银行卡
     */
    private void getMyCards() {
        // On success the server list replaces cards. On failure only the loading view is hidden,
        // and the list keeps what it showed before.
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/listbindbankcard")
                .useCookie("https://pay.wallet.example")
                .addParameter("v", "3.0.01"), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response data) {
                hideLoading();
                if (data.isSuccess()) {
                    cards = data.convertList(Card.class);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(data.getMsg());
                }
            }
        });
    }

    /**
     * Posts the withdrawal for the chosen card with the password typed into the dialog. Each value
     * in the signature string is built the same way as the matching parameter below, including
     * area as province-city and the desc choice. A change to any sent value must be made in both
     * places so the signed string matches what is posted.
     */
    private void takeOut(String paypassword) {
        // 签名：按参数名拼接参数，末尾加上账户密钥，再取 MD5
        String sn = "accountType=" + accountType +
                "amount=" + amount +
                "area=" + card.getProvinceName() + "-" + card.getCityName() +
                "bankcardid=" + card.getBanknumber() +
                "desc=" + ("收款码账户".equals(accountType) ? "收款码提现" : "钱包提现") +
                "numOfDays=" + days +
                "paypassword=" + paypassword +
                WalletUser.getAccount().getSeckey();
        // desc is 收款码提现 when accountType is 收款码账户 and 钱包提现 for every other type. numOfDays is days
        // sent as text, so the value 2 becomes "2".
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/account/deposit")
                .useCookie("https://pay.wallet.example")
                .addParameter("accountType", accountType)
                .addParameter("amount", amount)
                .addParameter("area", card.getProvinceName() + "-" + card.getCityName())
                .addParameter("bankcardid", card.getBanknumber())
                .addParameter("desc", "收款码账户".equals(accountType) ? "收款码提现" : "钱包提现")
                .addParameter("numOfDays", days + "")
                .addParameter("paypassword", paypassword)
                .addParameter("sn", MD5.GetMD5Code(sn)), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("提现失败");
            }

            @Override
            public void onSuccess(Response data) {
                hideLoading();
                if (data.isSuccess()) {
                    // Only the two listed account types close the screen with result 21 and show
                    // the arrival notice. Any other type leaves the screen open with no message
                    // even when the request succeeds.
                    switch (accountType) {
                        case "收款码账户":
                        case "现金账户":
                            // Result 21 lets the screen that opened this one close as well,
                            // because TakeOutFragment finishes when request 18 returns 21.
                            getActivity().setResult(21);
                            getActivity().finish();
                            ToastUtil.show("提现申请成功！提现金额将于" + days + "个工作日后到账，请您耐心等待。", 2000);
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtil.show(data.getMsg());
                }
            }
        });
    }

}
