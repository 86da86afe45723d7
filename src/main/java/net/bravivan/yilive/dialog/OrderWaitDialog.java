/*
 * Shows a small, non-cancellable waiting dialog while an order is created (type 1) or paid (type
 * 2), and escalates its message as time passes. A Handler ticks once per second and updates a
 * shared counter, swapping the loading text and finally switching to a failure panel. The failure
 * panel dims the background and relabels the action button from the same tip row. Both buttons
 * only report the elapsed tick count to an OrderListener and leave dismissing to the caller.
 */
package net.bravivan.yilive.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.yilive.R;

/**
 * [生成订单和支付订单提示等待dialog]
 */

public class OrderWaitDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView tvTips, tvTipsFail,subBtn;
    private View loadLayout, failLayout;
    /**
     * Set by show() and cleared by dismiss(), so repeated show() calls while the dialog is up add
     * it only once.
     */
    private boolean isShow;
    /**
     * Number of one-second ticks elapsed since onCreate; passed to the listener on every button
     * click.
     */
    private int time = 0;
    private OrderListener listener;
    /**
     * Row index into tipArrs, read from the arguments in init().
     */
    private int type;

    /**
     * @param type 类型 1：订单 2：支付
     */
    public static OrderWaitDialog newInstance(int type, OrderListener listener) {
        OrderWaitDialog dialog = new OrderWaitDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        dialog.setListener(listener);
        dialog.setArguments(bundle);
        return dialog;
    }

    String[] goodsOrderTps = new String[]{
            "订单处理中，请稍后....",
            "当前下单人数较多，客官请稍等....",
            "当前下单拥挤，请前往刷新订单信息，并完成支付或重新下单。",
            "查看我的订单"};
    String[] payOrderTps = new String[]{
            "支付处理中，请稍后....",
            "当前支付人数较多，客官请稍等....",
            "当前支付拥挤，请刷新重新发起支付。",
            "重新支付"};
    /**
     * Row 0 is an empty placeholder so type 1 and 2 index the order and pay rows directly. Within
     * a row, index 0 is the initial text, 1 the busy text, 2 the failure text and 3 the failure
     * button label.
     */
    String[][] tipArrs = new String[][]{new String[0], goodsOrderTps, payOrderTps};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_wait);
        // init() must run before findViews(), because registerViews() reads tipArrs[type] and
        // needs type to be set.
        init();
        findViews();
        // Starts the first tick one second after creation; the runnable reschedules itself.
        mHandler.postDelayed(mRunnable, 1000);
    }

    private void init() {
        type = getArguments().getInt("type");
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void findViews() {
        tvTips = (TextView) findView(R.id.tv_tips);
        tvTipsFail = (TextView) findView(R.id.tv_tips_fail);
        subBtn = (TextView) findView(R.id.dialog_sub_btn);
        loadLayout = findView(R.id.load_layout);
        failLayout = findView(R.id.fail_layout);
        registerViews();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void registerViews() {
        // Shows the first tip of the chosen row until the runnable replaces it.
        tvTips.setText(tipArrs[type][0]);
        findView(R.id.dialog_close_btn).setOnClickListener(this);
        findView(R.id.dialog_sub_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog; the listener receives the elapsed seconds and
        // decides what to do.
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                if (listener != null) {
                    listener.close(time);
                }
                break;
            case R.id.dialog_sub_btn:
                if (listener != null) {
                    listener.subMit(time);
                }
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Ignores the call when already showing, so the fragment is not added to the manager
        // twice.
        if (!isShow) {
            isShow = true;
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        isShow = false;
        super.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The user cannot close the wait dialog by tapping outside; only the buttons act.
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置Dialog以外灰色背景
     *
     * @param f 灰暗程度
     */
    private void setBackgroundTans(float f) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams l = window.getAttributes();
                l.dimAmount = f;//屏幕区域不透明度
                window.setAttributes(l);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // No background dimming while loading; the runnable raises it to 0.6 when the failure
        // panel appears.
        setBackgroundTans(0f);
    }

    public interface OrderListener {
        void close(int time);

        void subMit(int time);
    }

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // Trace: ticks 1 and 2 change nothing, ticks 3 to 8 show tip 1, and tick 9 (about nine
            // seconds) shows the failure panel and stops rescheduling.
            time++;
            if (time > 8) {
                setBackgroundTans(0.6f);
                loadLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                tvTipsFail.setText(tipArrs[type][2]);
                subBtn.setText(tipArrs[type][3]);
            } else {
                if (time > 2) {
                    tvTips.setText(tipArrs[type][1]);
                }
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Removes pending ticks so the runnable cannot touch views after they are destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroyView();
    }

    public void setListener(OrderListener listener) {
        this.listener = listener;
    }
}
