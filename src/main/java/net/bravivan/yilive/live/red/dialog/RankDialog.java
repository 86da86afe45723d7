/*
 * Shows a reward ranking passed in as a Parcelable argument. onCreate reads it, writes the total
 * reward amount into a header and binds the ranking list to a RecyclerView through an anonymous
 * EasyAdapter. getLayoutParams sizes the dialog by screen orientation.
 */
package net.bravivan.yilive.live.red.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.red.controller.RedRankController;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class RankDialog extends BaseDialogFragment {

    public static RankDialog newInstance(RedRankController.RankResult rankResult) {
        Bundle args = new Bundle();
        // Stored under the same key onCreate reads back, so the ranking travels with the
        // fragment's arguments.
        args.putParcelable("rankResult", rankResult);
        RankDialog fragment = new RankDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter below captures this final local, so every bind reads from this one result
        // object.
        final RedRankController.RankResult rankResult = (RedRankController.RankResult) getArguments().getParcelable("rankResult");
        setContentView(R.layout.dialog_red_rank_list);

        ((TextView) findView(R.id.rank_total)).setText("打赏总额:" + Utils.getMoneyString(rankResult.getTotal().getAmount()) + "元");

        RecyclerView recyclerView = (RecyclerView) findView(R.id.rank_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_rank;
            }

            @Override
            public int getItemCount() {
                return rankResult.getRewardRanking().size();
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Rows come straight from the ranking list by position, so list order is the
                // displayed rank order.
                RedRankController.RankResult.Rank data = rankResult.getRewardRanking().get(position);
                // Positions 0 to 2 get no padding on the sort icon, and later rows get a 5dp inset
                // on each side. Both branches set padding because a recycled holder keeps the
                // previous row's value.
                if (position > 2) {
                    int padding = ScreenUtil.dip2px(getContext(), 5);
                    holder.getImageView(R.id.rank_sort).setPadding(padding, padding, padding, padding);
                } else {
                    holder.getImageView(R.id.rank_sort).setPadding(0, 0, 0, 0);
                }
                // The first ten rows load a mipmap looked up by name, e.g. position 3 resolves
                // red_rank_4. From position 10 on the image is cleared, so a recycled holder shows
                // no stale icon.
                if (position < 10) {
                    holder.getImageView(R.id.rank_sort).setImageResource(Utils.getResId(getContext(), "red_rank_" + (position + 1), "mipmap"));
                } else {
                    holder.getImageView(R.id.rank_sort).setImageDrawable(null);
                }
                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(data.getHeadImg()), holder.getImageView(R.id.rank_head));
                holder.getTextView(R.id.rank_name).setText(data.getOrgName());
                holder.getTextView(R.id.rank_amount).setText(Utils.getMoneyString(data.getAmount()) + "元");
            }
        });
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Portrait gives a width of screen width minus 72dp and a height of the full screen width.
        // Landscape gives a square whose side is screen height minus 72dp; e.g. a 1080px-high
        // screen where 72dp is 216px yields 864x864.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int w = ScreenUtil.getScreenWidth(getActivity());
            w -= ScreenUtil.dip2px(getActivity(), 72);
            return new ViewGroup.LayoutParams(w, ScreenUtil.getScreenWidth(getActivity()));
        } else {
            int h = ScreenUtil.getScreenHeight(getActivity()) - ScreenUtil.dip2px(getActivity(), 72);
            return new ViewGroup.LayoutParams(h, h);
        }
    }
}
