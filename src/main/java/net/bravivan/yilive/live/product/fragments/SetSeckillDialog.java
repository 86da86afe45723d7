/*
 * Dialog in which a flash sale is set for one commodity: price, quantity and duration, then posted
 * to the server. show passes the live id and the commodity as JSON in the arguments; init reads
 * them and findViews uses the commodity's minimum price and stock for the input hints. Taps on the
 * duration field open an overlay of 1, 2, 3 or 5 minute options. The set button validates all
 * inputs, posts them, and on success reports the minutes to the listener and dismisses; a server
 * error is shown as a toast and the dialog stays open.
 */
package net.bravivan.yilive.live.product.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 设置秒杀
 */
public class SetSeckillDialog extends BaseDialogFragment implements View.OnClickListener {

    private String liveId;
    private Live.Commodity commodity;

    private EditText priceEditText;
    private EditText countEditText;
    private TextView timeTextView;
    private View loadingView;

    private View timeSelectorBack;
    private View timeSelector;

    /**
     * Set directly instead of through the arguments and may be null, so it is checked before use.
     */
    private OnSetSuccessListener onSetSuccessListener;

    public static void show(FragmentManager fragmentManager, String liveId, Live.Commodity commodity, OnSetSuccessListener onSetSuccessListener) {
        SetSeckillDialog dialog = new SetSeckillDialog();

        Bundle bundle = new Bundle();
        bundle.putString("liveId", liveId);
        bundle.putString("commodity", GsonUtil.newGson().toJson(commodity));
        dialog.setArguments(bundle);

        dialog.setOnSetSuccessListener(onSetSuccessListener);

        dialog.show(fragmentManager, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.dialog_set_seckill);
        findViews();
    }

    private void init() {
        // Back presses and outside taps do not close the dialog; only the close button or a
        // successful post does.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            liveId = bundle.getString("liveId");
            commodity = GsonUtil.newGson().fromJson(bundle.getString("commodity"), Live.Commodity.class);
        }
    }

    public void setOnSetSuccessListener(OnSetSuccessListener onSetSuccessListener) {
        this.onSetSuccessListener = onSetSuccessListener;
    }

    @Override
    protected void findViews() {
        priceEditText = (EditText) findView(R.id.seckill_price_edit);
        countEditText = (EditText) findView(R.id.seckill_count_edit);
        timeTextView = (TextView) findView(R.id.seckill_time_edit);
        loadingView = findView(R.id.seckill_set_loading);
        timeSelectorBack = findView(R.id.seckill_time_selector_back);
        timeSelector = findView(R.id.seckill_time_selector);

        // The hints state the limits that checkInput enforces.
        priceEditText.setHint("低于直播价" + Utils.getRMBMoneyString(commodity.getMinPrice()));
        countEditText.setHint("不能超过总库存" + commodity.getStock());
        registerViews();
    }

    @Override
    protected void registerViews() {
        findView(R.id.close).setOnClickListener(this);
        findView(R.id.seckill_set).setOnClickListener(this);
        findView(R.id.seckill_time).setOnClickListener(this);
        timeSelectorBack.setOnClickListener(this);
        findView(R.id.seckill_time_selector_1).setOnClickListener(this);
        findView(R.id.seckill_time_selector_2).setOnClickListener(this);
        findView(R.id.seckill_time_selector_3).setOnClickListener(this);
        findView(R.id.seckill_time_selector_5).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width is the screen width minus 48dp; height wraps the content.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 48), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.seckill_set:
                checkInput();
                break;
            case R.id.seckill_time:
                showTimeSelector();
                break;
            case R.id.seckill_time_selector_back:
                hideTimeSelector();
                break;
            // Each option writes a label whose first character checkInput parses as the minute
            // count.
            case R.id.seckill_time_selector_1:
                timeTextView.setText("1分钟");
                hideTimeSelector();
                break;
            case R.id.seckill_time_selector_2:
                timeTextView.setText("2分钟");
                hideTimeSelector();
                break;
            case R.id.seckill_time_selector_3:
                timeTextView.setText("3分钟");
                hideTimeSelector();
                break;
            case R.id.seckill_time_selector_5:
                timeTextView.setText("5分钟");
                hideTimeSelector();
                break;
        }
    }

    private void hideTimeSelector() {
        timeSelector.setVisibility(View.GONE);
        timeSelectorBack.setVisibility(View.GONE);
    }

    private void showTimeSelector() {
        timeSelector.setVisibility(View.VISIBLE);
        timeSelectorBack.setVisibility(View.VISIBLE);
    }

    private void checkInput() {
        if (priceEditText.length() <= 0) {
            ToastUtil.show("请输入0~" + Utils.getMoneyString(commodity.getMinPrice()) + "的秒杀价格！");
            return;
        }
        BigDecimal price;
        try {
            // Text that is not a number, such as "1.2.3", throws NumberFormatException and gets
            // the same prompt.
            price = new BigDecimal(priceEditText.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.show("请输入0~" + Utils.getMoneyString(commodity.getMinPrice()) + "的秒杀价格！");
            return;
        }
        // The price must be strictly between 0 and the minimum price; with a minimum of 10, 9.99
        // passes while 0 and 10 are rejected.
        if (price.doubleValue() <= 0 || price.doubleValue() - commodity.getMinPrice() >= 0) {
            ToastUtil.show("请输入0~" + Utils.getMoneyString(commodity.getMinPrice()) + "的秒杀价格！");
            return;
        }
        // the selected text starts with the number of minutes
        int time = Integer.parseInt(timeTextView.getText().toString().substring(0, 1));
        if (countEditText.length() <= 0) {
            ToastUtil.show("请输入1~" + commodity.getStock() + "的秒杀数量！");
            return;
        }
        int count = Integer.parseInt(countEditText.getText().toString());
        // The count range is inclusive; with stock 50, 50 passes and 51 is rejected.
        if (count < 1 || count > commodity.getStock()) {
            ToastUtil.show("请输入1~" + commodity.getStock() + "的秒杀数量！");
            return;
        }
        // The price is reformatted by getMoneyString before being sent as text.
        setSeckill(Utils.getMoneyString(price.doubleValue()), count, time);
    }

    /**
     * Sent through the host activity, so the dialog must be shown from a BaseActivity; every
     * parameter goes as a string and the loading view covers the form while the request runs.
     */
    private void setSeckill(final String price, final int count, final int time) {
        ((BaseActivity) getActivity()).request(RequestBuilder.post().url("https://api.live-shop.example/commodityseckill/addseckill").addParameter("meetingId", liveId).addParameter("commodityId", commodity.getId())
                .addParameter("seckillmoney", price).addParameter("seckillcount", count + "").addParameter("seckillminute", time + ""), new RequestListener() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(Throwable e) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response response) {
                loadingView.setVisibility(View.GONE);
                // A network failure only hides the loading view; a failed response shows its
                // message so the values can be corrected and resent.
                if (response.isSuccess()) {
                    if (onSetSuccessListener != null) {
                        onSetSuccessListener.onSetSuccess(time);
                    }
                    dismiss();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Receives the chosen duration in minutes after the server accepts the flash sale.
     */
    public interface OnSetSuccessListener {

        void onSetSuccess(int time);

    }
}
