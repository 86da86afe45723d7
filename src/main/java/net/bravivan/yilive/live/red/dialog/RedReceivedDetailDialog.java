/*
 * Shows how a red packet has been claimed. onCreate reads a ReceiveDetail argument, sizes the
 * dialog by orientation, inflates the layout and calls findViews. findViews writes a claimed/total
 * and remaining-amount summary, and fills a RecyclerView with the claim list or shows an empty
 * view instead. It then scales the divider to the dialog width and wires the close button, while
 * getLayoutParams returns the size fixed in onCreate.
 */
package net.bravivan.yilive.live.red.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.red.controller.ZhuboRedController;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 红包领取详情
 */
public class RedReceivedDetailDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set once in onCreate and read by findViews and getLayoutParams. In landscape screenWidth
     * holds the screen height.
     */
    private int screenWidth, dialogWidth, dialogHeight;

    private TextView textView;
    private View emptyView;
    private RecyclerView recyclerView;

    /**
     * Null when the argument is absent; findViews checks for that before use, and the adapter
     * reads it again on every bind.
     */
    private ZhuboRedController.ReceiveDetail info;

    public static RedReceivedDetailDialog newInstance(ZhuboRedController.ReceiveDetail info) {
        Bundle args = new Bundle();
        args.putParcelable("info", info);
        RedReceivedDetailDialog fragment = new RedReceivedDetailDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = getArguments().getParcelable("info");

        // Portrait makes the dialog the screen width minus 32dp wide and the screen width tall.
        // Landscape makes it a square of screen height minus 72dp.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = ScreenUtil.getScreenWidth(getActivity());
            dialogWidth = screenWidth - ScreenUtil.dip2px(getActivity(), 32);
            dialogHeight = screenWidth;
        } else {
            screenWidth = ScreenUtil.getScreenHeight(getActivity());
            dialogWidth = screenWidth - ScreenUtil.dip2px(getActivity(), 72);
            dialogHeight = dialogWidth;
        }
        setContentView(R.layout.dialog_red_receive_detail);
        findViews();
    }

    @Override
    protected void findViews() {
        textView = (TextView) findView(R.id.red_received_detail);
        emptyView = findView(R.id.red_received_detail_empty);

        if (info != null) {
            // The claimed count is derived as total minus surplus; count 10 with surplusCount 3
            // shows 领取7/10.
            int received = info.getCount() - info.getSurplusCount();
            textView.setText(String.format("领取%s/%s 剩余%s元", received, info.getCount(), info.getSurplusAmount()));
        }

        // The list is built only when at least one claim exists. Otherwise recyclerView stays null
        // and only the empty view is visible.
        if (info != null && info.getReceiveRanking() != null && !info.getReceiveRanking().isEmpty()) {
            emptyView.setVisibility(View.GONE);

            recyclerView = (RecyclerView) findView(R.id.red_received_detail_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#f0f0f0"), ScreenUtil.dip2px(getActivity(), 1)));
            recyclerView.setAdapter(new EasyAdapter(getActivity()) {
                @Override
                public int getItemLayout(int viewType) {
                    return R.layout.item_receive_detail;
                }

                @Override
                public int getItemCount() {
                    return info.getReceiveRanking().size();
                }

                @Override
                public void onBindViewHolder(EasyViewHolder holder, int position) {
                    ZhuboRedController.ReceiveDetail.Rank rankInfo = info.getReceiveRanking().get(position);
                    ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(rankInfo.getHeadImg()), holder.getImageView(R.id.head));
                    holder.getTextView(R.id.name).setText(rankInfo.getOrgName());
                    holder.getTextView(R.id.time).setText(rankInfo.getTime());
                    holder.getTextView(R.id.amount).setText(rankInfo.getAmount() + "元");
                    // Only the first row shows the best marker, so the order of getReceiveRanking
                    // decides which claim is marked. Setting GONE in the other case stops recycled
                    // rows from keeping the marker.
                    holder.getView(R.id.best).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        View divider = findView(R.id.red_dialog_divider);
        // The cast must match the divider's parent in dialog_red_receive_detail; unlike the other
        // dialogs this one expects RelativeLayout params.
        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        dividerParams.width = dialogWidth;
        // The same 1029:72 ratio as the other red dialogs, applied whether or not claims exist;
        // e.g. an 864px width gives (int)(864/1029f*72) = 60px.
        dividerParams.height = (int) (dialogWidth / 1029f * 72);
        divider.setLayoutParams(dividerParams);

        findView(R.id.red_dialog_close).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(dialogWidth, dialogHeight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_dialog_close:
                dismiss();
                break;
        }
    }
}
