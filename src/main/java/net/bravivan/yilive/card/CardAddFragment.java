/*
 * Hosts the card-activation form. It inflates card_add_fragment and hands its content view and
 * host activity to CardAddProxy, which handles input and requests. A successful activation closes
 * the host activity, and a failure leaves the screen open.
 */
package net.bravivan.yilive.card;

import android.os.Bundle;
import android.support.annotation.Nullable;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.CardShop;

public class CardAddFragment extends BaseNotifyFragment {
    private BaseActivity baseActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getBaseActivity();
        setContentView(R.layout.card_add_fragment);
        initViews();
    }

    @Override
    protected void initViews() {
        // initViews runs from onCreate after baseActivity is read, so a host that is not a
        // BaseActivity gets no proxy and the form stays inert.
        if (baseActivity == null)
            return;
        CardAddProxy.init(baseActivity, getContentView(), new CardAddProxy.SubListener() {
            @Override
            public void success(CardShop info) {
                baseActivity.finish();
            }

            @Override
            public void fail() {
            }
        });
    }
}
