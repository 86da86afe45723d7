/*
 * Shows a bottom-anchored list of after-sale reasons loaded from the server and hands the tapped
 * reason back to the caller. onCreate sets the layout and an empty reasonList, then findViews
 * attaches an adapter that reads reasonList on every bind and starts getReasonData. A successful
 * response replaces reasonList and notifies the adapter, so rows appear only after the request
 * returns. The row whose text equals localReason gets the checked icon. Tapping a row reports it
 * to the listener and dismisses, while the close button dismisses with no callback.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.order.model.ServiceReason;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.NoDoubleClickListener;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 售后服务单，适用各种退款原因的弹窗
 */

public class SaleServiceReasonDialog extends BaseDialogFragment implements View.OnClickListener {

    RecyclerView reasonRecyclerView;
    private Context mContext;
    private List<ServiceReason> reasonList;
    private ServiceReasonListener serviceReasonListener;
    /**
     * Reason text the caller already holds; each row's text is compared to it with equals, and
     * null or empty means no row is checked.
     */
    private String localReason;
    /**
     * Sent unchanged as the "type" query parameter of the reason request.
     */
    private String type;

    /**
     * All three values are stored straight into fields rather than into the arguments Bundle.
     */
    public static SaleServiceReasonDialog newInstance(ServiceReasonListener listener, String localReason,String type) {
        SaleServiceReasonDialog saleServiceReasonDialog = new SaleServiceReasonDialog();
        saleServiceReasonDialog.localReason = localReason;
        saleServiceReasonDialog.type=type;
        saleServiceReasonDialog.setServiceReasonListener(listener);
        return saleServiceReasonDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sale_service_reason);
        mContext = getContext();
        // Must be created before findViews, because the adapter's getItemCount reads it right away
        // and returns 0 until the request succeeds.
        reasonList = new ArrayList<>();
        findViews();
    }

    @Override
    protected void findViews() {

        reasonRecyclerView = (RecyclerView) findView(R.id.reason_recycler_view);
        findView(R.id.tv_close_btn).setOnClickListener(this);

        reasonRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The anonymous adapter reads the reasonList field each time, so assigning a new list in
        // onSuccess takes effect after notifyDataSetChanged.
        reasonRecyclerView.setAdapter(new EasyAdapter(mContext) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {

                // Final so the click listener below captures this row's reason rather than a later
                // position.
                final ServiceReason tmpReason = reasonList.get(position);

                holder.getTextView(R.id.item_reason_title).setText(tmpReason.getReason());

                ImageView imageView = holder.getImageView(R.id.item_reason_check_box);
                // Example: if localReason is "A" and this row's reason is "A", the checked icon is
                // used, and any other row or an empty localReason gets the unchecked icon.
                imageView.setImageResource(!TextUtils.isEmpty(localReason) && localReason.equals(tmpReason.getReason())
                        ? R.mipmap.geren_shangpleimu_xuanzhong_30 : R.mipmap.geren_shangpleimu_weixuanzhong_30);

                // 列表点击事件
                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // A missing listener skips the callback but the dialog still closes.
                        if (serviceReasonListener != null) {
                            serviceReasonListener.getReason(tmpReason);
                        }
                        SaleServiceReasonDialog.this.dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return reasonList.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_service_reason;
            }
        });

        // Runs after the adapter is set, so onSuccess always has an adapter to notify.
        getReasonData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close_btn:
                this.dismiss();
                break;
        }
    }

    /**
     * Casts the host to BaseActivity, so the dialog must be shown from such an activity to make
     * the request.
     */
    private void getReasonData() {
        ((BaseActivity)getActivity()).request(RequestBuilder.get()
                .url("https://api.app.example/aftersale/refundReason")
                .addParameter("type",type)
                , new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // Replaces the whole list instead of appending, so a repeated request does not
                    // duplicate rows.
                    reasonList = response.convertDataToList(ServiceReason.class);
                    reasonRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    // On a server-side failure only a toast is shown and the list keeps its
                    // previous contents.
                    ToastUtil.show( response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtil.show( error.getMessage());
            }
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Slide animation pairs with BOTTOM gravity and full screen width set below.
            dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width is the full screen width in pixels and height wraps the list.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setServiceReasonListener(ServiceReasonListener serviceReasonListener) {
        this.serviceReasonListener = serviceReasonListener;
    }

    /**
     * Receives the full ServiceReason object of the tapped row, not just its text.
     */
    public interface ServiceReasonListener {
        void getReason(ServiceReason serviceReason);
    }
}
