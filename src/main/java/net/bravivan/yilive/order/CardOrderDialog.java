/*
 * Builds a dialog listing the orders paid together with one order. newInstance stores the order as
 * a JSON string plus a title in the arguments, because Order is not Parcelable. onCreate sets the
 * layout, then initViews decodes the order again and adds one text row per entry of cardOrderList,
 * built by HelpInfoDialog.getTextView. getLayoutParams sizes the dialog against the screen.
 */
package net.bravivan.yilive.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.HelpInfoDialog;
import net.bravivan.yilive.order.model.Order;

/**
 * Lists the orders that were paid together with one order by a shopping card: one row per order
 * with its number, store and amount (goods plus freight).
 */
public class CardOrderDialog extends BaseDialogFragment {

    public static CardOrderDialog newInstance(Order order, String title) {
        CardOrderDialog dialog = new CardOrderDialog();
        Bundle args = new Bundle();
        // Kept as JSON in the arguments Bundle so the order can be rebuilt in initViews, including
        // after the fragment is recreated.
        args.putString("order", GsonUtil.newGson().toJson(order));
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the help-info dialog layout, so the ids tv_title, comp_sub_btn and list_layout
        // used in initViews come from it.
        setContentView(R.layout.dialog_help_info);
        initViews();
    }

    @Override
    protected void initViews() {
        Order order = GsonUtil.convert(getArguments().getString("order"), Order.class);
        ((TextView) findView(R.id.tv_title)).setText(getArguments().getString("title"));
        // Wired before the null check below, so the dialog can still be closed when the order or
        // its card list is missing.
        findView(R.id.comp_sub_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout listLayout = findView(R.id.list_layout);
        // With no order or no card list the list stays empty and only the title and close button
        // show.
        if (order == null || order.getCardOrderList() == null)
            return;
        for (Order cardOrder : order.getCardOrderList()) {
            // Each row is two lines: the order number, then the store name and the money string.
            // For example, totalAmount 100.0 and freight 8.5 give a string made from 108.5.
            String text = "订单编号：" + cardOrder.getOrderNumber() + "\n" + cardOrder.getCompanyName()
                    + "  " + Utils.getRMBMoneyString(cardOrder.getTotalAmount() + cardOrder.getFreight());
            listLayout.addView(HelpInfoDialog.getTextView(getContext(), text));
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The width is the screen width less the x68 margin. For example, with x68 at 68 px on a
        // 1080 px screen the width is 1012. The height is always half the screen height, so 1920
        // gives 960.
        int width = ScreenUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelSize(R.dimen.x68);
        return new ViewGroup.LayoutParams(width, ScreenUtil.getScreenHeight(getContext()) / 2);
    }
}
