/*
 * Shows a ranking of companies fetched from one unpaged request, with the first three rows in a
 * separate layout. onCreate finds the refreshable list and calls registerViews, which attaches
 * RankAdapter. update and refresh clear rankList and request it again. The request callback swaps
 * in the new list or shows the empty layout. RankAdapter reads the rankList field on every call,
 * so swapping the field and notifying is enough to redraw. The first three rows share one view
 * type; the third row changes its root margins, and the first two put back the saved originals
 * when a holder is reused.
 */
package net.bravivan.yilive.main.local;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.BaseCircleFragment;
import net.bravivan.yilive.main.local.entity.CompanyOrder;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyViewHolder;

public class CompanyRankFragment extends BaseCircleFragment{
    private Context mContext;
    private RefreshableRecyclerView refreshableRecyclerView;
    private RecyclerView rankRecyclerView;
    private RankAdapter rankAdapter;
    private List<CompanyOrder> rankList;
    /**
     * View type for positions 0 to 2; getItemViewType returns a local value of 2 for every other
     * position.
     */
    private final int TYPE_TOP = 1;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_company_rank);
        setEmptyLayoutId(R.layout.fragment_company_rank_empty);
        mContext = getContext();
        rankList = new ArrayList<>();
        refreshableRecyclerView =
                (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        // The adapter is attached to this inner RecyclerView; the wrapper keeps the
        // pull-to-refresh and completion state.
        rankRecyclerView = refreshableRecyclerView.getRecyclerView();
        // Must run after the findView above, because registerViews dereferences
        // refreshableRecyclerView.
        registerViews();
    }

    @Override
    protected void registerViews() {
        // The ranking comes back in one response with no page parameter, so load-more is switched
        // off for good.
        refreshableRecyclerView.setCanLoadMore(false);
        rankAdapter = new RankAdapter();
        rankRecyclerView.setAdapter(rankAdapter);
        refreshableRecyclerView.setEnabled();
    }

    @Override
    public void update() {
        super.update();
        refresh();
    }

    private void refresh() {
        // Clearing and notifying before the request empties the rows while the new data loads,
        // because getItemCount reads rankList.size().
        rankList.clear();
        rankAdapter.notifyDataSetChanged();
        getCompanyRankList();
    }

    // 获取企业排名列表
    private void getCompanyRankList() {
        String url = "https://api.liveapp.example/enterpriseorderApi/findRanking";
        request(RequestBuilder.get().url(url), new RequestListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onFail(Throwable e) {
                // A failed request ends the refresh spinner and falls back to the empty layout.
                refreshableRecyclerView.complete();
                refreshableRecyclerView.setEnabled();
                loadingEmpty();
            }

            @Override
            public void onSuccess(Response result) {
                refreshableRecyclerView.complete();
                refreshableRecyclerView.setEnabled();
                if(result.isSuccess()){
                    // Replaces the field instead of filling the old list; the adapter sees the new
                    // list because it reads the field each time.
                    rankList = result.convertDataToList(CompanyOrder.class);
                    if (rankList.size() == 0) {
                        loadingEmpty();
                    } else {
                        rankAdapter.notifyDataSetChanged();
                    }

                }else {
                    // A response that is not a success shows the empty layout and the server
                    // message as a toast.
                    loadingEmpty();
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }


    /*************************************************************
     * 企业排名列表，前三名使用单独的布局
     *************************************************************/
    class RankAdapter extends RecyclerView.Adapter<EasyViewHolder>{
        @Override
        public EasyViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
            // TYPE_TOP inflates the top-three item layout; every other type gets the lower-rank
            // layout.
            if(viewType == TYPE_TOP){
                return new EasyViewHolder(
                        LayoutInflater.from(mContext)
                                .inflate(R.layout.item_company_rank_top,parent,false));
            }else {
                return new EasyViewHolder(
                        LayoutInflater.from(mContext)
                                .inflate(R.layout.item_company_rank_lower,parent,false));
            }
        }
        @Override
        public void onBindViewHolder(EasyViewHolder holder,
                                     int position) {

            CompanyOrder tmpInfo = rankList.get(position);
            // Ranks are one-based, so position 0 is rank 1 and position 4 is rank 5.
            int rankNumber = position + 1;
            switch (rankNumber) {
                case 1:
                    // Ranks 1 and 2 change the background and keep the layout's own margins.
                    // Their rank text is not set.
                    restoreRootParams(holder);
                    holder.getView(R.id.order_root_view)
                            .setBackgroundResource(R.drawable.dongtai_paiming_1_30);
                    break;
                case 2:
                    restoreRootParams(holder);
                    holder.getView(R.id.order_root_view)
                            .setBackgroundResource(R.drawable.dongtai_paiming_2_30);
                    break;
                case 3:
                    holder.getView(R.id.order_root_view)
                            .setBackgroundResource(R.drawable.dongtai_paiming_3_30);

                    LinearLayout root3View =
                            (LinearLayout) holder.getView(R.id.order_root_view);
                    // Saves the layout's original params once, before the first margin change,
                    // under the same id used as tag key. Holders of TYPE_TOP are reused across
                    // ranks 1 to 3, so restoreRootParams needs this copy to undo the rank 3
                    // margins.
                    if (root3View.getTag(R.id.order_root_view) == null) {
                        root3View.setTag(R.id.order_root_view, root3View.getLayoutParams());
                    }
                    // Copies the current params, then sets left and right margins to dimension x5,
                    // top to 0 and bottom to y10.
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(root3View.getLayoutParams());
                    layoutParams.setMargins
                            (getResources().getDimensionPixelSize(R.dimen.x5)
                                    ,0
                                    ,getResources()
                                            .getDimensionPixelSize(R.dimen.x5)
                                    ,getResources().getDimensionPixelSize(R.dimen.y10));
                    root3View.setLayoutParams(layoutParams);
                    break;
                default:
                    // Only the lower layout sets the rank text; position 3 gives compWithZore(4,
                    // 2).
                    holder.getTextView(R.id.tv_order_rank)
                            .setText(Utils.compWithZore(rankNumber, 2));
                    break;
            }
            holder.getTextView(R.id.tv_order_name)
                    .setText(tmpInfo.getEnterpriseName());
            // The amount is shown as "¥" followed by the string form of getTotalAmount().
            String totalAmountStr = "¥" + tmpInfo.getTotalAmount();
            holder.getTextView(R.id.tv_order_amount).setText(totalAmountStr);
           }

        /**
         * Puts back the params saved by rank 3. When the holder has never shown rank 3, no tag is
         * set and the current params stay.
         */
        private void restoreRootParams(EasyViewHolder holder) {
            View root = holder.getView(R.id.order_root_view);
            Object saved = root.getTag(R.id.order_root_view);
            if (saved instanceof ViewGroup.LayoutParams) {
                root.setLayoutParams((ViewGroup.LayoutParams) saved);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int TYPE_LOWER = 2;
            // For example, position 2 returns TYPE_TOP and position 3 returns 2.
            return position < 3 ? TYPE_TOP : TYPE_LOWER;
        }

        @Override
        public int getItemCount() {
            return rankList.size();
        }
    }

}
