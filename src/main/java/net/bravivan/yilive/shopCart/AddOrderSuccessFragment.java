/*
 * Shows the screen that appears after an order is placed and turns the server's order reply into
 * one payment request. onCreate parses the "order" argument into a Response and reads an optional
 * "mode". Tapping the pay button merges every returned order into a single PayInfo, opens
 * PayFragment and finishes the host activity. The click handler relies on onCreate having stored
 * the response, so the arguments must carry "order".
 */
package net.bravivan.yilive.shopCart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.shopCart.model.OrderResult;
import net.bravivan.yilive.shopCart.model.OrderState;

public class AddOrderSuccessFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Only the value "3" reveals the seckill notice. Any other value, or no value, leaves the
     * notice as the layout sets it.
     */
    private String mode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_confirm_order_success);
        Bundle arguments = getArguments();
        if(arguments != null){
            if(arguments.containsKey("order")){
                // The value is JSON text that Gson parses into a Response; onClick reads this
                // field without checking it.
                response = GsonUtil.newGson().fromJson(arguments.getString("order"),Response.class);
            }
            if(arguments.containsKey("mode")){
                mode = arguments.getString("mode");
            }
        }
        findView(R.id.tv_confirm_order_pay).setOnClickListener(this);
        if ("3".equals(mode)) {
            findView(R.id.seckill_notice).setVisibility(View.VISIBLE);
        }
    }

    private Response response;
    @Override
    public void onClick(View v) {
        OrderState state = response.convertDataToObject(OrderState.class);
        List<OrderResult> dataList = state.getDataList();
        // Joins order numbers with commas and sums each order's amount including freight. For
        // example, orders A1 at 10.5 and A2 at 4.5 give "A1,A2" and 15.0; an empty list gives ""
        // and 0.
        String orderNumbers = "";
        double totalAmount = 0;
        for (OrderResult result : dataList) {
            if (!TextUtils.isEmpty(orderNumbers)) {
                orderNumbers += ",";
            }
            orderNumbers += result.getOrderNumber();
            totalAmount += result.getTotalAmountAndFreight();
        }
        PayInfo payInfo = PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER).setOrderNumber(orderNumbers).setSignKey(state.getSignKey()).setAmount(totalAmount);
        // Pay-on-behalf details are attached only for three orders or fewer. They hold the joined
        // numbers and the formatted total followed by the yuan sign.
        if (dataList.size() <= 3) {
            payInfo.setDaifuInfo(new String[]{orderNumbers, Utils.getMoneyString(totalAmount) + "元"});
        }
        PayFragment.pay(this, payInfo, "order");
        // The host is finished right after payment starts, so the user does not come back to this
        // screen.
        getActivity().finish();
    }
}
