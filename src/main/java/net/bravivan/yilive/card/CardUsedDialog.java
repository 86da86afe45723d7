/*
 * Dialog fragment that lists the order numbers tied to one card use record. newInstance() packs
 * the record id and title into arguments, and initViews() reads them during onCreate(), wires the
 * close button and posts the id. The success callback adds one text row per returned order number.
 * The request goes through the host activity, which must be a BaseActivity.
 */
package net.bravivan.yilive.card;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.CardRecordOrder;
import net.bravivan.yilive.dialog.HelpInfoDialog;
import net.bravivan.yilive.utils.ToastUtil;

public class CardUsedDialog extends BaseDialogFragment {

    private Context mContext;
    private LinearLayout listLayout;

    private String cardRecordId;

    /**
     * Arguments are the only way the id and title reach initViews(), which reads them without a
     * null check, so the dialog should be created here.
     */
    public static CardUsedDialog newInstance(String cardRecordId, String title) {
        CardUsedDialog fragment = new CardUsedDialog();
        Bundle args = new Bundle();
        args.putString("cardRecordId", cardRecordId);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help_info);
        initViews();
    }

    @Override
    protected void initViews() {
        // Kept for the row views and for getLayoutParams(), which depends on initViews() having
        // run first.
        mContext = getContext();
        String title = getArguments().getString("title");
        cardRecordId = getArguments().getString("cardRecordId");
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        listLayout = (LinearLayout) findView(R.id.list_layout);
        TextView tvClose = (TextView) findView(R.id.comp_sub_btn);
        tvTitle.setText(title);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getRecordOrder();
    }

    private void getRecordOrder() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://api.cardshop.example/shopIngCard/getCardUseRecordOrder")
                .addParameter("cardRecordId", cardRecordId);
        ((BaseActivity) getActivity()).request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable t) {
                // Failures and unsuccessful responses only show a toast; the list stays empty.
                ToastUtil.show(t.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    CardRecordOrder recordOrder = response.convertDataToObject(CardRecordOrder.class);
                    List<String> orderNumberList = recordOrder.getOrderNumberList();
                    // Rows are appended in list order to the list layout of dialog_help_info,
                    // using the same text view builder as HelpInfoDialog.
                    for (String orderNumber : orderNumberList) {
                        listLayout.addView(HelpInfoDialog.getTextView(mContext, orderNumber));
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width is the screen width less the x68 dimension and height is half the screen; on a
        // 1080 by 1920 screen with x68 at 68 pixels that gives 1012 by 960.
        int width = ScreenUtil.getScreenWidth(mContext);
        width = width - getResources().getDimensionPixelSize(R.dimen.x68);
        int height = ScreenUtil.getScreenHeight(mContext) / 2;
        return new ViewGroup.LayoutParams(width, height);
    }

}
