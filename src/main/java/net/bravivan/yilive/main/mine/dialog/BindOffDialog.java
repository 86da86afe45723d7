/*
 * Confirmation dialog that shows a BindEntity's four amounts, order count and two activation
 * flags, with button labels chosen by the caller. The entity travels as JSON in the arguments
 * bundle together with the labels, and onCreate decodes them before the views are filled. Both
 * buttons forward to an optional Operator callback and then close the dialog; the cancel control
 * only closes it.
 */
package net.bravivan.yilive.main.mine.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.mine.entity.BindEntity;
import net.bravivan.yilive.utils.ParcelableData;

public class BindOffDialog extends BaseDialogFragment implements View.OnClickListener {

    private BindEntity entity;
    private String positiveLabel;
    private String negativeLabel;
    private Operator operator;

    /**
     * Serialises the entity with Gson under "content" so the dialog can be rebuilt from its
     * arguments alone; the keys must match those read in init.
     */
    public static BindOffDialog newInstance(BindEntity entity, String positiveLabel, String negativeLabel) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("content", GsonUtil.newGson().toJson(entity))
                .putString("positiveLabel", positiveLabel)
                .putString("negativeLabel", negativeLabel)
                .getBundle());
    }

    public static BindOffDialog newInstance(Bundle bundle) {
        BindOffDialog dialog = new BindOffDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, which reads entity and both labels; setContentView must
        // also come first so the ids resolve.
        init();
        setContentView(R.layout.dialog_bind_phone);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        // getArguments is assumed non-null here, so the dialog must be created through a
        // newInstance factory.
        entity = ParcelableData.convert(bundle.getString("content"), BindEntity.class);
        positiveLabel = bundle.getString("positiveLabel");
        negativeLabel = bundle.getString("negativeLabel");
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void findViews() {
        TextView cashTextView = (TextView) findView(R.id.dialog_tv_cash);
        TextView liveTextView = (TextView) findView(R.id.dialog_tv_live);
        TextView blockedTextView = (TextView) findView(R.id.dialog_tv_block);
        TextView packetTextView = (TextView) findView(R.id.dialog_tv_packet);
        TextView orderCountTextView = (TextView) findView(R.id.dialog_tv_order);
        TextView operatorTextView = (TextView) findView(R.id.dialog_tv_operate);
        TextView circleTextView = (TextView) findView(R.id.dialog_tv_circle);
        TextView positiveButton = (TextView) findView(R.id.dialog_positive_button);
        TextView negativeButton = (TextView) findView(R.id.dialog_negative_button);

        positiveButton.setText(positiveLabel);
        negativeButton.setText(negativeLabel);
        // The four amounts go through Utils.getMoneyString; the other rows use fixed labels, and
        // each flag picks either the opened or the not-opened text.
        cashTextView.setText(Utils.getMoneyString(entity.getCash()));
        liveTextView.setText(Utils.getMoneyString(entity.getLive()));
        blockedTextView.setText(Utils.getMoneyString(entity.getBlocked()));
        packetTextView.setText(Utils.getMoneyString(entity.getPacket()));
        orderCountTextView.setText("订   单: " + entity.getOrderCount() + "笔");
        operatorTextView.setText("运营商:" + (entity.isOperator() ? "已开通" : "未开通"));
        circleTextView.setText("圈   子:" + (entity.isCircle() ? "已开通" : "未开通"));
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        findView(R.id.dialog_cancel).setOnClickListener(this);
    }

    /**
     * The callback lives only in this field, not in the arguments, so it must be set again on any
     * new instance.
     */
    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_positive_button:
                // Without an operator the buttons still dismiss, acting like cancel.
                if (operator != null) {
                    operator.clickPositiveButton();
                }
                dismiss();
                break;

            case R.id.dialog_negative_button:
                if (operator != null) {
                    operator.clickNegativeButton();
                }
                dismiss();
                break;

        }
    }

    public interface Operator {
        public void clickPositiveButton();

        public void clickNegativeButton();
    }
}
