/*
 * Shows one bound bank card passed in by the card list and unbinds it after the user confirms in a
 * dialog. The card is drawn with the same fields and number masking as a row in the list. A
 * confirmed unbind posts the card number to the wallet service. On success the activity sets
 * result 19 and finishes, which makes the card list reload.
 */
package net.bravivan.yilive.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.money.entity.Card;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.CardContainerLayout;

public class MyCardManageFragment extends BaseNotifyFragment implements View.OnClickListener {

    private Card card;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must hold a Card under "card". Without it, the lines below throw a
        // NullPointerException.
        card = bundle.getParcelable("card");
        setContentView(R.layout.fragment_money_my_card_manage);
        ((TextView) findView(R.id.card_bank)).setText(card.getBank().getName());
        ((TextView) findView(R.id.card_type)).setText(card.getCardType());
        ((TextView) findView(R.id.card_number)).setText(MyCardFragment.getCardNumber(card.getBanknumber()));
        ImageLoadUtils.loadImage(getContext(), card.getBank().getIcon(), (ImageView) findView(R.id.card_icon));
        ((CardContainerLayout) findView(R.id.card_container)).setColor(card.getBank().getBackGround());
        // Only the delete view gets this listener, so onClick treats every click as an unbind
        // request.
        findView(R.id.card_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("确定要解绑此银行卡吗？");
        twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {

            @Override
            public void clickPositiveButton() {
                deleteCard();
            }

            // Declining sends no request.
            @Override
            public void clickNegativeButton() {

            }
        });
        twoButtonDialog.show(getFragmentManager(), null);
    }

    private void deleteCard() {
        // The card number goes out as the bankid parameter, with the wallet host's cookies
        // attached.
        request(RequestBuilder.post().url("https://pay.wallet.example/user/bank/unbindbankcard")
                .useCookie("https://pay.wallet.example")
                .addParameter("bankid", card.getBanknumber()), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("解绑失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("解绑成功");
                    // Result 19 is what MyCardFragment.onActivityResult waits for before reloading
                    // its list.
                    getActivity().setResult(19);
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

}
