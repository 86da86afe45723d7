/*
 * Shows the withdrawal success page. Its only control is a finish button that closes the hosting
 * activity.
 */
package net.bravivan.yilive.shouqianbao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.yilive.R;

/**
 * 提现成功Fragment
 */
public class TakeOutSuccessFragment extends BaseNotifyFragment {

    private TextView finishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_take_out_success);
        findViews();
    }

    /**
     * Looks up the button after setContentView and then calls registerViews, so the listener is
     * attached to a view that exists.
     */
    @Override
    protected void findViews() {
        finishButton = (TextView) findViewById(R.id.take_out_success_finish);
        registerViews();
    }

    @Override
    protected void registerViews() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
