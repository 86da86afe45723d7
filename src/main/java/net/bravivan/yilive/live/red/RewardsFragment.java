/*
 * Lists the reward ranking for one live meeting. getInstance stores the Live as JSON in the
 * arguments. init turns that JSON back into the inherited live field and builds an adapter whose
 * rows read rankResult. onCreate sets up a vertical list and calls initialData, which posts the
 * live id. On success it stores the RankResult, writes the total and refreshes the adapter. Until
 * that reply arrives the list stays empty, because getItemCount returns 0 while rankResult is
 * null.
 */
package net.bravivan.yilive.live.red;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.red.controller.RedRankController;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.utils.ParcelableData;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 打赏列表弹框
 */
public class RewardsFragment extends BaseRankFragment {

    /**
     * The whole Live is serialized under the key "liveId", not just its id, and init reads that
     * key back through ParcelableData.convert.
     */
    public static RewardsFragment getInstance(Live live) {
        RewardsFragment fragment = new RewardsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("liveId", GsonUtil.newGson().toJson(live));
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView mRewardTitle;
    private RecyclerView mRewardRecycler;
    private EasyAdapter adapter;
    private RedRankController.RankResult rankResult;

    /**
     * Kept public and empty because the framework recreates fragments through a no-argument
     * constructor. Callers use getInstance so the arguments are set.
     */
    @Deprecated
    public RewardsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setAdapter, because init creates the adapter, and before initialData,
        // which reads live.
        init();
        setContentView(R.layout.fragment_reward_list);
        mRewardTitle = (TextView) findView(R.id.rank_total);
        mRewardRecycler = (RecyclerView) findView(R.id.reward_list);
        mRewardRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRewardRecycler.setAdapter(adapter);
        initialData();
    }

    private void init() {
        live = ParcelableData.convert(getArguments().getString("liveId"), Live.class);
        adapter = new EasyAdapter(getContext()) {

            @Override
            public int getItemCount() {
                if (rankResult != null) {
                    return rankResult.getRewardRanking().size();
                }
                return 0;
            }

            @Override
            public int getItemViewType(int position) {
                // Positions 0 to 2 use the podium layout and the rest use the plain row. The
                // layout id doubles as the view type, and getItemLayout returns it unchanged.
                if (position < 3) {
                    return R.layout.item_rank_runner;
                } else {
                    return R.layout.item_rank_third;
                }
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                if (rankResult != null) {
                    final RedRankController.RankResult.Rank rank = rankResult.getRewardRanking().get(position);
                    // Podium rows pick one of three background images by position, plus a rank
                    // image looked up by name.
                    if (getItemViewType(position) == R.layout.item_rank_runner) {
                        if (position == 0) {
                            holder.getImageView(R.id.rank_back).setImageResource(R.mipmap.live_red_rank01);
                        } else if (position == 1) {
                            holder.getImageView(R.id.rank_back).setImageResource(R.mipmap.live_red_rank02);
                        } else if (position == 2) {
                            holder.getImageView(R.id.rank_back).setImageResource(R.mipmap.live_red_rank03);
                        }
                        holder.getImageView(R.id.rank_sort).setImageResource(Utils.getResId(getContext(), "red_rank_" + (position + 1), "mipmap"));// 图片名称为 red_rank_1（2,3）
                    } else {
                        // Rows from position 3 onward show the rank as text, so position 3 prints
                        // 4.
                        holder.getTextView(R.id.rank_sort).setText("" + (position + 1));
                    }
                    ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(rank.getHeadImg()), holder.getImageView(R.id.rank_head));
                    holder.getTextView(R.id.rank_name).setText(rank.getOrgName());
                    holder.getTextView(R.id.rank_amount).setText(Utils.getMoneyString(rank.getAmount()) + "元");
                    // Each bind sets a fresh listener that captures this row's rank, so a recycled
                    // view passes the right id to getPersonalDetail.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPersonalDetail(rank.getId());
                        }
                    });
                }
            }
        };
    }

    private void initialData() {
        // The live's id is sent as the meetId parameter.
        request(RequestBuilder.post()
                .url("https://pay.service.example/api/user/findRewardRanking")
                .useCookie("https://pay.service.example")
                .addParameter("meetId", live.getId()), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                // On failure only the loading view is hidden, and the list stays empty.
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    rankResult = response.convert(RedRankController.RankResult .class);
                    // The total line and the refresh happen only when convert yields a result.
                    // Otherwise the list keeps showing nothing.
                    if (rankResult != null) {
                        mRewardTitle.setText("打赏总额:" + Utils.getMoneyString(rankResult.getTotal().getAmount()) + "元");
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
