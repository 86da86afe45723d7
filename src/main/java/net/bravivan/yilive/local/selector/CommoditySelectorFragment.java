/*
 * Paged multi-select picker for commodities. CommoditySelect launches it with request code 21 and
 * a JSON list of items already chosen. init preloads that list into selectData and builds two
 * adapters: a 4-column grid of fetched results with check marks, and a horizontal strip of the
 * chosen items. A tap in either list toggles membership, capped at 10, and refreshes both lists
 * and the counter label. Tapping the label returns the chosen list as JSON with result code 24;
 * callers test isResult and then call getResult. refresh restarts paging at page 1, and
 * getNextPage advances one page per call, rolling back when a request fails.
 */
package net.bravivan.yilive.local.selector;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.search.SearchResult;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 挑选商品列表
 */
public class CommoditySelectorFragment extends BaseNotifyFragment implements PageLoadView {

    private TextView mTvSelect;
    private RecyclerView mSelect;
    private RefreshableRecyclerView mRecyclerView;

    private EasyAdapter commodityAdapter;
    private EasyAdapter selectAdapter;

    /**
     * Every item loaded so far, appended page by page; refresh empties it.
     */
    private List<SearchResult> resultData;
    /**
     * Chosen items. Membership is tested with List.contains and removed with List.remove, so
     * matching between fetched and preloaded items follows SearchResult.equals.
     */
    private List<SearchResult> selectData;

    /**
     * Number of the last page requested; 0 before any request, so the first request asks for page
     * 1.
     */
    private int pageNo = 0;
    /**
     * Also the end-of-data test: a page returning fewer than this many items stops further
     * loading.
     */
    private int pageSize = 20;

    /**
     * @param fragment 操作的Fragment
     * @param list 回填到列表中的数据
     */
    public static void CommoditySelect(Fragment fragment, String list) {
        Bundle b = new Bundle();
        b.putString("result", list);
        JumpUtil.jumpForResult(fragment, CommoditySelectorFragment.class.getName(), "零售商品", b,21);
    }

    /**
     * Returns true only for request code 21 with result code 24, which the done label sets; data
     * is not inspected.
     */
    public static boolean isResult(int requestCode,int resultCode, Intent data){
        return requestCode == 21 && resultCode == 24;
    }

    //请注意,使用这个方法的之前一定要调用isResult()方法
    public static List<SearchResult> getResult(Intent data){
        // Returns null when the extra is missing or empty. The done label always writes Gson JSON,
        // so an empty selection arrives as "[]" and gives an empty list rather than null.
        String result = data.getStringExtra("result");
        if(!TextUtils.isEmpty(result)){
            return ParcelableData.convertList(result,SearchResult.class);
        }else {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first because it creates the two adapters set on the lists below.
        init();
        setContentView(R.layout.fragment_local_select);
        mRecyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        // Results are laid out in a grid of 4 columns.
        mRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.setEnabled();
        mRecyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        mRecyclerView.getRecyclerView().setAdapter(commodityAdapter);
        mSelect = (RecyclerView) findView(R.id.fragment_ry_select);
        mSelect.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSelect.setAdapter(selectAdapter);
        mTvSelect = (TextView) findView(R.id.fragment_tv_select);
        registerViews();
        // Loads the first page as soon as the views are ready.
        refresh();
    }

    private void init() {
        this.resultData = new ArrayList<>();
        this.selectData = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("result")) {
            String temp = bundle.getString("result");
            // A missing or empty string leaves the selection empty.
            if (!TextUtils.isEmpty(temp))
                this.selectData.addAll(ParcelableData.convertList(temp, SearchResult.class));
        }
        commodityAdapter = new EasyAdapter(getActivity()) {

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final SearchResult result = resultData.get(position);
                // The check icon reflects isContain, so rebinding after toggleSelect updates it.
                holder.getImageView(R.id.item_iv_select_check).setImageResource(isContain(result) ? R.mipmap.icon_local_choosed : R.mipmap.icon_local_choose);
                Glide.with(getContext())
                        .load(Utils.getMiddleImageUrl(result.getImage()))
                        .placeholder(R.drawable.shape_rec_f2f2f2_corner)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.getImageView(R.id.item_iv_select_back));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a grid item and tapping its copy in the strip both call
                        // toggleSelect, so either one deselects it.
                        toggleSelect(result);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return resultData.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_local_select;
            }
        };
        selectAdapter = new EasyAdapter(getActivity()) {

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final SearchResult result = selectData.get(position);
                ImageLoadUtils.loadRoundImage(getContext(), Utils.getMiddleImageUrl(result.getImage()), holder.getImageView(R.id.item_iv_selected), 4);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(result);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return selectData.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_local_selected;
            }
        };
    }

    /**
     * An item counts as chosen only when it is in selectData and the list holds at most 10
     * entries; an empty list short-circuits to false.
     */
    private boolean isContain(SearchResult result) {
        if (selectData == null || selectData.size() == 0) {
            return false;
        } else {
            return selectData.contains(result) && selectData.size() < 11;
        }
    }

    private void toggleSelect(SearchResult result) {
        if (isContain(result)) {
            selectData.remove(result);
        } else {
            // With 10 items chosen, tapping an eleventh shows a toast and returns before any list
            // or label changes.
            if (selectData.size() == 10) {
                ToastUtil.show("最多选择10个商品");
                return;
            }
            selectData.add(result);
        }
        // The label shows the count: for example, 3 chosen gives "完成\n3/10", and none gives just
        // "完成".
        if (selectData == null || selectData.size() == 0) {
            mTvSelect.setText("完成");
        } else {
            mTvSelect.setText("完成\n" + selectData.size() + "/10");
        }
        // Both adapters are refreshed because the grid's check marks and the strip's contents both
        // come from selectData.
        commodityAdapter.notifyDataSetChanged();
        selectAdapter.notifyDataSetChanged();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        mTvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Serializes the full chosen list to JSON for getResult, even when it is empty.
                intent.putExtra("result", GsonUtil.newGson().toJson(selectData));
                // Result code 24 is the one isResult requires.
                getActivity().setResult(24, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void refresh() {
        // Set to 0 so the increment in getNextPage requests page 1.
        this.pageNo = 0;
        resultData.clear();
        commodityAdapter.notifyDataSetChanged();
        mRecyclerView.clear();
        // Re-allows loading more after an earlier short or empty page had turned it off.
        mRecyclerView.setCanLoadMore(true);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incremented before the request and decremented on failure or a non-success response, so
        // a retry asks for the same page. For example, if page 2 fails, pageNo returns to 1 and
        // the next load asks for 2 again.
        pageNo++;
        request(RequestBuilder.post()
                .url("https://api.host.example/commodity/findCommoditySearchInfo")
                .addParameter("circleId", "" + CircleInfo.getCircleId())
                .addParameter("isWholesale", "0")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "" + pageSize), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                pageNo--;
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    PageData data = response.convertDataToObject(PageData.class);
                    List<SearchResult> dataList = data.convertData(SearchResult.class);
                    resultData.addAll(dataList);
                    // An empty list after appending means even the first page had no items, so
                    // loading more is turned off.
                    if (resultData.isEmpty()) {
                        mRecyclerView.setCanLoadMore(false);
                    } else {
                        commodityAdapter.notifyDataSetChanged();
                        // A short page marks the end: for example, 7 items when pageSize is 20
                        // disables further loading.
                        if (dataList.size() < pageSize) {
                            mRecyclerView.setCanLoadMore(false);
                        }
                    }
                } else {
                    pageNo--;
                }
            }
        });
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void finishLoading() {
        // Ends the refresh or load-more state after every request, whether it succeeded or failed.
        mRecyclerView.complete();
        mRecyclerView.setEnabled();
    }
}
