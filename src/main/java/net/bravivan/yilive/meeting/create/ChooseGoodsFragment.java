/*
 * Lets the user pick commodities from a paged server search and returns the picks to the caller as
 * a JSON array in the "goods" extra. Callers start it through chooseGoods with comma-separated
 * preselected ids, which init splits into selectedIds. refresh resets paging, and getNextPage
 * increments pageNo and posts the search. Each page is appended to goods (the pool that filtering
 * and toggling work on), to dataSource (what the adapter draws) and to loadedGoods (every
 * commodity loaded so far, keyed by id). Typing filters goods locally, while the keyboard's search
 * action sends the text to the server as commodityName. Row taps toggle ids, and the title-bar
 * confirm button serializes the selected loaded goods and finishes the activity.
 */
package net.bravivan.yilive.meeting.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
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
import net.bravivan.yilive.clientele.sidebar.helper.IIndexBarDataHelper;
import net.bravivan.yilive.clientele.sidebar.helper.IndexBarDataHelperImpl;
import net.bravivan.yilive.goods.CommodityEditFragment;
import net.bravivan.yilive.goods.CommoditySelectFragment;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 选择直播的商品
 */
public class ChooseGoodsFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    private RefreshableRecyclerView recyclerView;
    private ChooseGoodsAdapter adapter;
    private List<Commodity> goods;// 用于选中
    private List<Commodity> dataSource;// 用于显示
    private final Map<String, Commodity> loadedGoods = new LinkedHashMap<>();// 加载过的全部商品，搜索后仍可返回
    /**
     * Ids of the chosen commodities, compared as strings with Commodity.getId(); seeded from the
     * goodsIds argument and changed afterwards only by toggleItem, so ids whose rows never load
     * still count toward the confirm label.
     */
    private List<String> selectedIds;
    private EditText searchBar;
    /**
     * Set by toggleItem once selectedIds has as many entries as goods, and cleared by a deselect
     * or by selectSearch.
     */
    private boolean isSelect = false;
    /**
     * Server-side search text sent as commodityName; it changes only when the keyboard's search
     * action fires, so plain typing filters locally without a request.
     */
    private String words = "";
    /**
     * Sent as isContainSoldOut on every request; it stays empty unless the overload of chooseGoods
     * that takes isContainSoldOut supplied it.
     */
    private String soldOut="";

    private IIndexBarDataHelper mDataHelper;// 用于搜索
    /**
     * Page index of the last request, starting at 1; refresh sets it to 0 and getNextPage
     * increments it before each request.
     */
    private int pageNo;
    /**
     * Used both as the request code when this page is opened and as the result code it sets, so
     * callers check 0x45 on both sides.
     */
    public static final int resultCode = 0x45;
    public static final int GOODS_RETAIL=0;//零售
    public static final int GOODS_WHOLESALE=1;//批发
    /**
     * Without a goodsType argument this stays 2; GOODS_RETAIL (0) adds isWholesale=0 to the
     * request, and only 2 consults the circle's sale-center flag in onClick.
     */
    private int currentType = 2;

    /**
     * 下级页面选择完成后，直接把结果返回给调用方
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen opened from here that answers with this class's code for both request and
        // result already carries the final result, so its Intent is forwarded unchanged and this
        // page closes as well.
        if (requestCode == ChooseGoodsFragment.resultCode && resultCode == ChooseGoodsFragment.resultCode){
            getActivity().setResult(ChooseGoodsFragment.resultCode, data);
            getActivity().finish();
        }
    }

    /**
     * Opens this page for a result with preselected ids as a comma-separated string and a goods
     * type; an empty or null title falls back to the default live-goods title. isContainSoldOut is
     * not set, so soldOut stays empty.
     */
    public static void chooseGoods(Fragment fragment,int type, String title, String goodsIds) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsIds", goodsIds);
        bundle.putInt("goodsType", type);
        if (TextUtils.isEmpty(title)){
            title="选择直播商品";
        }
        JumpUtil.jumpForResult(fragment, ChooseGoodsFragment.class.getName(), title, bundle, ChooseGoodsFragment.resultCode);
    }

    /**
     * No goodsType is put in the bundle, so currentType keeps its default of 2.
     */
    public static void chooseGoods(Fragment fragment, String goodsIds,String isContainSoldOut) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsIds", goodsIds);
        bundle.putString("isContainSoldOut", isContainSoldOut);
        JumpUtil.jumpForResult(fragment, ChooseGoodsFragment.class.getName(), "选择商品", bundle, ChooseGoodsFragment.resultCode);
    }

    /**
     * Parses the "goods" extra as a JSON array and converts each element with Gson; a missing or
     * empty extra gives an empty list, and a JSONException stops parsing and returns whatever was
     * read before it.
     */
    public static List<Commodity> getResult(Intent intent) {
        List<Commodity> goods = new ArrayList<>();
        String json = intent.getStringExtra("goods");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    goods.add(GsonUtil.newGson().fromJson(jsonArray.getString(i), Commodity.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return goods;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and stops the window from resizing when it opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates.
        init();
        setContentView(R.layout.fragment_choose_goods);
        setEmptyLayoutId(R.layout.fragment_choose_goods_empty);
        findViews();
    }

    @Override
    protected void findViews() {
        recyclerView = findView(R.id.refreshable_recycler_view);
        searchBar = findView(R.id.goods_search_input);

        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(0xDDDDDD, 1));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });

        Utils.closeInputMethod(searchBar.getContext(), searchBar);
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action queries the server: words takes the trimmed text, and
                // refresh restarts from page 1 with it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    words = searchBar.getText().toString().trim();
                    refresh();
                    return true;
                }
                return false;
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, refilters goods locally without
                // sending a request.
                filterData(s.toString());
            }
        });
        getEmptyView().findViewById(R.id.goods_add).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showConfirmButton();
        refresh();
    }

    /**
     * 根据输入筛选
     *
     * @param filterStr 输入的筛选文字
     */
    private void filterData(String filterStr) {
        // Keeps a commodity when its name contains the text or its index pinyin starts with it;
        // both checks are case-sensitive. For example, the text "茶" keeps "红茶". An empty text
        // copies the whole pool back.
        List<Commodity> filterList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterList.addAll(goods);
        } else {
            filterList.clear();
            for (Commodity commodity : goods) {
                String name = commodity.getName();
                String ietmName = commodity.getBaseIndexPinyin();
                if (name.contains(filterStr) || ietmName.startsWith(filterStr)) {
                    filterList.add(commodity);
                }
            }
        }
        // dataSource becomes a new list here, and onSuccess appends new pages to it directly only
        // while the search field is empty.
        dataSource = filterList;
        // The list is always redrawn. isSelect is cleared and the button rebuilt only when at
        // least one item matches.
        if (dataSource.size() > 0) {
            selectSearch();
        }
        adapter.notifyDataSetChanged();
    }


    private void init() {
        // The lists are created once; later resets clear them in place, so the adapter, which
        // reads the field on each call, stays in step.
        goods = new ArrayList<>();
        dataSource = new ArrayList<>();
        selectedIds = new ArrayList<>();
        mDataHelper = new IndexBarDataHelperImpl();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String goodsIds = getArguments().getString("goodsIds");
            if (!TextUtils.isEmpty(goodsIds)) {
                // For example, "a,b" gives selectedIds [a, b]. split drops trailing empty pieces,
                // but an inner ",," would keep an empty id.
                String[] ids = goodsIds.split(",");
                Collections.addAll(selectedIds, ids);
            }
            if (bundle.containsKey("isContainSoldOut")){
                soldOut = bundle.getString("isContainSoldOut");
            }
            if (bundle.containsKey("goodsType")){
                currentType = bundle.getInt("goodsType");
            }
        }
        // Created here, before any view exists, so findViews can attach it.
        adapter = new ChooseGoodsAdapter(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the confirm button with the preselected count before the first load; onResume
        // draws it again.
        showConfirmButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_select:
                // The tag is the commodity id that onBindViewHolder set on the selection icon.
                toggleItem((String) v.getTag());
                break;

            case R.id.goods_add:
                // Only in the default type 2 does the circle's sale-center flag send the user to
                // the commodity type picker; every other case opens the commodity editor directly.
                if (currentType == 2){
                    if (CircleInfo.getCircle().getSalecenterEnable()){
                        JumpUtil.jump(v.getContext(), CommoditySelectFragment.class.getName(), "选择商品类型");
                    }else {
                        CommodityEditFragment.commodityEdit(getContext(), "添加商品", "");
                    }
                }else {
                    CommodityEditFragment.commodityEdit(getContext(), "添加商品", "");
                }

                break;
        }
    }

    /**
     * Removing an id clears isSelect. Adding one sets it when selectedIds reaches goods.size(),
     * for example on the 20th pick with 20 goods loaded. The confirm label and the row icons are
     * then redrawn.
     */
    private void toggleItem(String id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
            if (isSelect) {
                isSelect = false;
            }
        } else {
            selectedIds.add(id);
            if (selectedIds.size() == goods.size()) {
                isSelect = true;
            }
        }
        showConfirmButton();
        adapter.notifyDataSetChanged();
    }

    private void selectSearch() {
        adapter.notifyDataSetChanged();
        isSelect = false;
        showConfirmButton();
    }

    private void showConfirmButton() {
        // Does nothing while the fragment has no ContainerActivity.
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            // The existing action is cleared first so that repeated calls replace the button
            // instead of stacking. With 3 ids the label reads 确定(3), and with none it reads just
            // 确定.
            containerActivity.clearActionButton();
            int selectedSize = selectedIds.size();
            if (selectedSize > 0) {
                containerActivity.addTextButton("确定(" + selectedSize + ")", getResources().getColor(R.color.common_title_text_btn), onConfirmListener);
            } else {
                containerActivity.addTextButton("确定", getResources().getColor(R.color.common_title_text_btn), onConfirmListener);
            }
        }
    }

    private View.OnClickListener onConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<Commodity> commodityList = new ArrayList<>();
            // The result keeps only selected ids present in any page loaded so far, including pages
            // from before a search, in load order. If nothing was loaded, the page closes without
            // setting a result.
            if (loadedGoods.size() > 0) {
                for (Commodity commodity : loadedGoods.values()) {
                    if (selectedIds.contains(commodity.getId())) {
                        commodityList.add(commodity);
                    }
                }
                Intent intent = new Intent();
                // Gson writes the list as a JSON array, which getResult reads back one element at
                // a time.
                intent.putExtra("goods", GsonUtil.newGson().toJson(commodityList));
                ChooseGoodsFragment.this.getActivity().setResult(resultCode, intent);
            }
            ChooseGoodsFragment.this.getActivity().finish();
        }
    };


    @Override
    public void refresh() {
        // Clears the pool and the shown list but not loadedGoods or selectedIds, so picks and
        // already loaded items survive a new search or a reload.
        goods.clear();
        dataSource.clear();
        pageNo = 0;
        adapter.notifyDataSetChanged();
        // Re-enables paging, which a short last page or a failed request turned off.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        refreshData();
    }

    @Override
    public void startLoading() {
        // Only the first page shows the pull-to-refresh spinner.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }

    private void refreshData() {
        // A page with fewer than 20 items is taken as the last one; for example, 13 items turn
        // load-more off.
        int pageSize = 20;
        RequestBuilder params = RequestBuilder.post()
                .url("https://api.host-one.example/commodity/findCommoditySearchInfo")
                .addParameter("circleId", CircleInfo.getCircleId() + "")
                .addParameter("commodityName", words)
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", pageSize + "")
                .addParameter("isContainSoldOut", soldOut)
                .addParameter("status", "1");
        // isWholesale is sent only for retail; wholesale (1) and the default type (2) send no such
        // parameter.
        if (currentType == ChooseGoodsFragment.GOODS_RETAIL){
            params.addParameter("isWholesale", currentType+"");
        }

        request(params, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                // After a network failure no more pages load until the next refresh.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                recyclerView.setVisibility(View.VISIBLE);
                if (response.isSuccess()) {
                    List<Commodity> list = response.convertDataToObject(PageData.class).convertData(Commodity.class);
                    goods.addAll(list);
                    for (Commodity commodity : list) {
                        // A repeated id replaces the stored commodity but keeps its first position
                        // in the LinkedHashMap, so the confirm order stays the order in which
                        // items were first loaded.
                        loadedGoods.put(commodity.getId(), commodity);
                    }
                    String filterStr = searchBar.getText().toString();
                    // With filter text present, the new items reach the screen only through
                    // filterData, which reruns over the whole pool.
                    if (TextUtils.isEmpty(filterStr)) {
                        dataSource.addAll(list);
                    }
                    if (goods.size() > 0) {
                        // The index helper processes the whole pool, not just the new page, and
                        // runs before filterData, so the filter works on the converted items.
                        mDataHelper.convert(goods);
                        mDataHelper.fillInexTag(goods);
                    }
                    if (!TextUtils.isEmpty(filterStr)) {
                        filterData(filterStr);
                    }
                    if (pageSize > list.size()) {
                        recyclerView.setCanLoadMore(false);
                    }

                    adapter.notifyDataSetChanged();
                    if (!TextUtils.isEmpty(words)) {
                        // With a server search term active, this clears isSelect and redraws the
                        // confirm button after each page.
                        selectSearch();
                    }
                    // The empty layout with goods_add shows only when no item is loaded at all; a
                    // search text that matches nothing just leaves the list empty.
                    if (goods.isEmpty()) {
                        loadingEmpty();
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // A server-side error stops paging and shows the server's message.
                    recyclerView.setCanLoadMore(false);
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private class ChooseGoodsAdapter extends EasyAdapter {

        ChooseGoodsAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_choose_goods;
        }

        @Override
        public int getItemCount() {
            // Rows come from dataSource, the filtered view, not from goods.
            return dataSource.size();
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            Commodity commodity = dataSource.get(position);

//            商品图片
            if(!TextUtils.isEmpty(commodity.getImages())){
                String images = commodity.getImages();
                String[] image = images.split(",");
                ImageLoadUtils.loadImage(getContext(), image[0], holder.getImageView(R.id.goods_image));
            }else {
                holder.getImageView(R.id.goods_image).setImageResource(R.drawable.shape_rec_f2f2f2_corner);
            }
            // 商品名称
            holder.getTextView(R.id.goods_name).setText(commodity.getName());
            // 库存
            String stock = "库存" + commodity.getStock();
            holder.getTextView(R.id.goods_attr).setText(stock);
            // 售价
            String minPrice = Utils.getRMBMoneyString(commodity.getMinPrice());
            holder.getTextView(R.id.goods_price).setText(minPrice);
//            选中

            String goodsId = commodity.getId();
            // The checked state follows selectedIds, so preselected ids appear checked as soon as
            // their rows load.
            holder.getImageView(R.id.goods_select).setImageResource(selectedIds.contains(goodsId) ? R.mipmap.geren_shangpleimu_xuanzhong_30 : R.mipmap.geren_shangpleimu_weixuanzhong_30);
            holder.getView(R.id.goods_select).setTag(goodsId);
            // The fragment handles the tap in onClick, using the tag set just above.
            holder.getView(R.id.goods_select).setOnClickListener(ChooseGoodsFragment.this);
        }
    }
}
