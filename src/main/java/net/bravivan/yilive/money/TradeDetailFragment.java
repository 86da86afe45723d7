/*
 * Shows the order number, type, amount, time and description of one trade, all passed in as
 * fragment arguments. init copies each argument that is present into a field; findViews then binds
 * the text views and fills them. init therefore has to run first. An absent key leaves its text
 * blank, or for the amount, 0 formatted by getMoneyString.
 */
package net.bravivan.yilive.money;

import android.os.Bundle;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

public class TradeDetailFragment extends BaseNotifyFragment {

    private TextView tradeOrder;
    private TextView tradeType;
    private TextView tradeAmount;
    private TextView tradeTime;
    private TextView tradeDescription;

    private String orderNumber;
    private String tranType;
    private double amount;
    private String addTime;
    private String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_trade_detail);
        init();
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("orderNumber")) {
                orderNumber = bundle.getString("orderNumber");
            }
            if (bundle.containsKey("tranType")) {
                tranType = bundle.getString("tranType");
            }
            if (bundle.containsKey("amount")) {
                // Read as a double and formatted only when shown, so the arguments must store it
                // with putDouble for this key to be read correctly.
                amount = bundle.getDouble("amount");
            }
            if (bundle.containsKey("addTime")) {
                addTime = bundle.getString("addTime");
            }
            if (bundle.containsKey("description")) {
                description = bundle.getString("description");
            }
        }
    }

    @Override
    protected void findViews() {
        tradeOrder = (TextView) findViewById(R.id.trade_order);
        tradeType = (TextView) findViewById(R.id.trade_type);
        tradeAmount = (TextView) findViewById(R.id.trade_amount);
        tradeTime = (TextView) findViewById(R.id.trade_time);
        tradeDescription = (TextView) findViewById(R.id.trade_description);

        // Filled here because the fields from init are already set and the views have only just
        // been bound.
        showTradeDetail();
    }

    private void showTradeDetail() {
        tradeOrder.setText(orderNumber);
        tradeType.setText(tranType);
        tradeAmount.setText(Utils.getMoneyString(amount));
        tradeTime.setText(addTime);
        tradeDescription.setText(description);
    }

}
