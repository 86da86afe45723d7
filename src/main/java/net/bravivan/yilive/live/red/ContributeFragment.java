/*
 * Shows a live room's contribution ranking as a list, with image-badged rows for the top three and
 * numbered rows after them. getInstance packs the room, as JSON, and a member number into the
 * arguments. onCreate unpacks them through init, which also builds the adapter, then binds the
 * RecyclerView and requests the ranking. The adapter reads the rankResult field directly and
 * reports zero items until a successful response replaces it and notifyDataSetChanged redraws the
 * list. Tapping a row hands that entry's id to the inherited getPersonalDetail.
 */
package net.bravivan.yilive.live.red;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

public class ContributeFragment extends BaseRankFragment {
    private RecyclerView recyclerView;
    private EasyAdapter adapter;
    private String userMember;
    /**
     * Null until the first successful ranking response. It is shared between the request callback,
     * which writes it, and the adapter, which reads it.
     */
    private RedRankController.RankResult rankResult;

    /**
     * Use getInstance instead. init dereferences getArguments(), so an instance created without
     * arguments throws in onCreate.
     */
    @Deprecated
    public ContributeFragment() {
    }

    public static ContributeFragment getInstance(Live live, String userMember) {
        ContributeFragment fragment = new ContributeFragment();
        Bundle bundle = new Bundle();
        // Despite the key name, "liveId" holds the whole room serialized as JSON. init reads it
        // back with ParcelableData.convert under the same key.
        bundle.putString("liveId", GsonUtil.newGson().toJson(live));
        bundle.putString("userMember", userMember);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first: it creates the adapter used by setAdapter and sets the userMember
        // that initialData sends.
        init();
        setContentView(R.layout.fragment_contr_list);

        recyclerView = (RecyclerView) findView(R.id.control_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        initialData();

    }


    private void init() {
        userMember = getArguments().getString("userMember");
        live = ParcelableData.convert(getArguments().getString("liveId"), Live.class);
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemViewType(int position) {
                if (position == 0) {
                    return R.layout.item_rank_champion;
                } else if (position == 1 || position == 2) {
                    return R.layout.item_rank_runner;
                }
                return R.layout.item_rank_third;
            }

            @Override
            public int getItemCount() {
                // Reports zero rows while no ranking is loaded, so onBindViewHolder is not called
                // before data arrives.
                if (rankResult != null) {
                    return rankResult.getRewardRanking().size();
                }
                return 0;
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                if (rankResult != null) {

                    final RedRankController.RankResult.Rank rank = rankResult.getRewardRanking().get(position);
                    // The top three show a rank image looked up by name, so position 0 resolves to
                    // "red_rank_1" and position 2 to "red_rank_3". Positions 1 and 2 also replace
                    // the background, while position 0 keeps its layout's own. From position 3 on
                    // the rank is text, so position 3 shows "4".
                    if (position < 3) {
                        holder.getImageView(R.id.rank_sort).setImageResource(Utils.getResId(getContext(), "red_rank_" + (position + 1), "mipmap"));
                        if (position == 1) {
                            holder.getImageView(R.id.rank_back).setImageResource(R.mipmap.live_red_rank02);
                        }
                        if (position == 2) {
                            holder.getImageView(R.id.rank_back).setImageResource(R.mipmap.live_red_rank03);
                        }
                    } else {
                        holder.getTextView(R.id.rank_sort).setText((position + 1) + "");
                    }

                    ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(rank.getHeadImg()), holder.getImageView(R.id.rank_head));

                    holder.getTextView(R.id.rank_name).setText(rank.getOrgName());

                    // Only the champion row puts a cumulative-reward label before the formatted
                    // amount; the other rows show just the amount and the currency unit.
                    if (position == 0) {
                        holder.getTextView(R.id.rank_amount).setText("累积打赏" + Utils.getMoneyString(rank.getAmount()) + "元");
                    } else {
                        holder.getTextView(R.id.rank_amount).setText(Utils.getMoneyString(rank.getAmount()) + "元");
                    }
                    // The listener is set again on every bind, so a recycled row always opens the
                    // entry now bound to it.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getPersonalDetail(rank.getId());
                        }
                    });
                }
            }
        };
    }

    /**
     * Posts the member number to the ranking endpoint with that host's cookies and shows loading
     * while it runs. After a failure, a non-success response or a null conversion, the previous
     * ranking stays and the list is not refreshed.
     */
    private void initialData() {
        request(RequestBuilder.post()
                .url("https://pay.walletapp.example/api/user/findContributionRanking")
                .useCookie("https://pay.walletapp.example")
                .addParameter("meetUserNumber", userMember), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    rankResult = response.convert(RedRankController.RankResult.class);
                    if (rankResult != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
