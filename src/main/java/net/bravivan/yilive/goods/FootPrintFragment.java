/*
 * Shows the user's browsing history of goods grouped by date: an outer list has one row per date
 * group, and each row holds a nested list of that day's goods. The first page of 30 groups is
 * fetched into footPrints, and footPrintMap maps each group's time string to its index. In manage
 * mode (editMode 1), row clicks toggle a selection that is stored twice: per group in
 * goodIdArrayList (item position to item id) and as id strings in goodIdList. Deleting posts the
 * joined ids and then reloads with changeState true, which resets the edit state and clears the
 * old groups before the new ones are added.
 */
package net.bravivan.yilive.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.entity.FootPrint;
import net.bravivan.yilive.goods.entity.ItemFootPrint;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 用户足迹
 */
public class FootPrintFragment extends BaseNotifyFragment implements View.OnClickListener {
    private ContainerActivity containerActivity;
    private LinearLayout footPrintLayout;
    private TextView tvManage, tvDelete;
    /**
     * 0 means browse mode and 1 means selection mode; FootPrintAdapter reads it on every bind to
     * decide how a row looks and what a click on it does.
     */
    private int editMode = 0;
    private EasyAdapter dateAdapter;
    /**
     * Selected item ids as strings, in click order; this is exactly what deleteCommodityFootprint
     * sends.
     */
    private List<String> goodIdList;
    /**
     * Indexed like footPrints; each entry maps an item's position within its group to its id while
     * selected, or to 0 after it is deselected.
     */
    private List<SparseIntArray> goodIdArrayList;
    private List<FootPrint> footPrints;
    /**
     * Lets a clicked item find its group through its own time, so an item's time must equal the
     * time of the group that contains it.
     */
    private HashMap<String, Integer> footPrintMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has its own back view, and its click handler finishes this container
        // activity.
        containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.hideNavigationBar();
        }
        setContentView(R.layout.fragment_good_footprint);
        setEmptyLayoutId(R.layout.empty_foot_print);
        // init must run before findViews, because findViews attaches dateAdapter to the list and
        // starts the first load that fills these lists.
        init();
        findViews();
    }

    private void init() {
        initAdapter();
    }

    private void initAdapter() {
        goodIdArrayList = new ArrayList<>();
        goodIdList = new ArrayList<>();
        footPrints = new ArrayList<>();
        footPrintMap = new HashMap<>();
        dateAdapter = new EasyAdapter(getContext()) {

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_good_footprint_date;
            }

            @Override
            public int getItemCount() {
                return footPrints.size();
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                FootPrint footPrint = footPrints.get(position);
                holder.getTextView(R.id.foot_time).setText(footPrint.getTime());
                List<ItemFootPrint> itemFootPrintList = footPrint.getData();
                // An empty group clears the nested adapter, so a recycled row does not keep
                // showing the goods of another date.
                if (itemFootPrintList == null || itemFootPrintList.isEmpty()) {
                    ((RecyclerView) holder.getView(R.id.recycler_view)).setAdapter(null);
                    return;
                }
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
                recyclerView.setTag(position);
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                // A new inner adapter is built on each bind, so dateAdapter.notifyDataSetChanged
                // re-reads editMode and the selection state for every nested row.
                FootPrintAdapter footPrintAdapter = new FootPrintAdapter(getContext(), itemFootPrintList);
                recyclerView.setLayoutManager(manager);
                recyclerView.setItemAnimator(null);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(footPrintAdapter);
            }
        };
    }

    @Override
    protected void findViews() {
        footPrintLayout = findView(R.id.foot_print_layout);
        RecyclerView dateRecyclerView = findView(R.id.recycler_view);
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dateRecyclerView.setItemAnimator(null);
        dateRecyclerView.setHasFixedSize(true);
        dateRecyclerView.setAdapter(dateAdapter);
        tvManage = findView(R.id.tv_manage);
        tvDelete = findView(R.id.tv_delete);
        registerViews();
        // The first load passes false: nothing is cleared and no success toast appears.
        getFootPrintData(false);
    }

    @Override
    protected void registerViews() {
        findView(R.id.container_navigation_bar_back).setOnClickListener(this);
        tvManage.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    private void getFootPrintData(final boolean changeState) {
        RequestBuilder post = RequestBuilder.post()
                .url("https://api.shop.example/commodityFootprint/findCommodityFootprintList")
                .addParameter("pageNo", "1")
                .addParameter("pageSize", "30");
        request(post, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // footPrints is only ever appended to, so after a delete it must be emptied
                    // first; otherwise deleted groups would stay and the remaining ones would
                    // appear twice.
                    if (changeState) changeStateAndClearData();
                    List<FootPrint> footPrintList = response.convertDataToList(FootPrint.class);
                    footPrints.addAll(footPrintList);
                    // With no groups, the manage button is hidden and the empty layout set in
                    // onCreate is shown.
                    if (footPrints.isEmpty()) {
                        tvManage.setVisibility(View.GONE);
                        footPrintLayout.setBackground(null);
                        loadingEmpty();
                    } else {
                        int n = footPrints.size();
                        tvManage.setVisibility(View.VISIBLE);
                        // Adds one selection array per group and records each time's index; for
                        // example, groups with times A and B give footPrintMap {A:0, B:1}.
                        for (int i = 0; i < n; i++) {
                            goodIdArrayList.add(new SparseIntArray());
                            footPrintMap.put(footPrints.get(i).getTime(), i);
                        }
                    }
                    dateAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_navigation_bar_back:
                if (containerActivity != null) {
                    containerActivity.finish();
                }
                break;
            case R.id.tv_manage:
                // Entering manage mode shows the delete button; leaving it hides the button and
                // discards every selection in both structures.
                if (editMode == 0) {
                    tvManage.setText("完成");
                    tvDelete.setVisibility(View.VISIBLE);
                    editMode = 1;
                } else {
                    tvManage.setText("管理");
                    tvDelete.setVisibility(View.GONE);
                    editMode = 0;
                    if (!goodIdList.isEmpty()) {
                        for (SparseIntArray sparseIntArray : goodIdArrayList) {
                            sparseIntArray.clear();
                        }
                        goodIdList.clear();
                    }
                }
                // Rebinding all groups makes the nested rows show or hide their checkboxes for the
                // new mode.
                dateAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                // With nothing selected, a prompt is shown and no request is sent.
                if (goodIdList.isEmpty()) {
                    ToastUtil.show("请选择商品");
                    break;
                }
                deleteCommodityFootprint();
                break;
            default:
                // The remaining clicks come from nested item rows, which FootPrintAdapter tags
                // with "select" in manage mode or "unSelect" in browse mode, plus the extra tags
                // each case needs.
                String state = (String) v.getTag();
                switch (state) {
                    case "select":
                        selectCommissionGood((ImageView) v.getTag(R.id.foot_print_check), (ItemFootPrint) v.getTag(R.id.foot_print_item), (int) v.getTag(R.id.foot_print_index));
                        break;
                    case "unSelect":
                        int commodityId = (int) v.getTag(R.id.foot_print_commodity);
                        // The detail page is opened with the commodity id, while selection and
                        // deletion use the footprint item's own id.
                        GoodsDetailFragment.showGoodsDetail(getContext(), "", String.valueOf(commodityId));
                        break;
                }
                break;
        }
    }

    /**
     * Toggles one item, using the stored value at its position as the state. For example, if item
     * id 57 at position 2 is unselected, get(2) returns 0, so "57" is added to goodIdList and
     * put(2, 57) stores it; a second click reads 57, removes "57" and stores 0.
     */
    private void selectCommissionGood(ImageView check, ItemFootPrint itemFootPrint, int position) {
        // Nothing has been loaded yet, so there is no group to record the selection in.
        if (goodIdArrayList.isEmpty()) return;
        int index = footPrintMap.get(itemFootPrint.getTime());
        SparseIntArray sparseIntArray = goodIdArrayList.get(index);
        int goodId = 0;
        if (sparseIntArray.size() > 0) {
            goodId = sparseIntArray.get(position);
        }
        if (goodId <= 0) {
            // The checkbox image is changed in place instead of rebinding the row.
            check.setImageResource(R.mipmap.geren_shangpleimu_xuanzhong_30);
            goodIdList.add(String.valueOf(itemFootPrint.getId()));
            sparseIntArray.put(position, itemFootPrint.getId());
        } else {
            check.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
            // Every matching string is removed, so duplicate entries of the same id are dropped
            // together.
            Iterator iterator = goodIdList.iterator();
            while (iterator.hasNext()) {
                Object id = iterator.next();
                if (id.equals(String.valueOf(sparseIntArray.get(position)))) {
                    iterator.remove();
                }
            }
            sparseIntArray.put(position, 0);
        }
    }

    private void deleteCommodityFootprint() {
        // Builds a comma-separated id list, for example ["57","63"] becomes "57,63".
        String str = StringUtils.join(goodIdList.toArray(), ",");
        RequestBuilder post = RequestBuilder.post()
                .url("https://api.shop.example/commodityFootprint/deleteCommodityFootprint")
                .addParameter("ids", str);
        request(post, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // On success, the list is reloaded with changeState true; the success toast
                    // and the reset come only once that reload succeeds.
                    getFootPrintData(true);
                } else {
                    ToastUtil.show("删除失败！");
                }
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }
        });
    }

    /**
     * Returns to browse mode as leaving manage mode does, and empties footPrints so the reloaded
     * groups replace the old ones rather than being appended.
     */
    private void changeStateAndClearData() {
        tvManage.setText("管理");
        tvDelete.setVisibility(View.GONE);
        editMode = 0;
        if (!goodIdList.isEmpty()) {
            for (SparseIntArray sparseIntArray : goodIdArrayList) {
                sparseIntArray.clear();
            }
            goodIdList.clear();
        }
        if (!footPrints.isEmpty()) {
            footPrints.clear();
        }
        ToastUtil.show("删除成功！");
    }

    /**
     * Binds the goods of one date group; it reads the fragment's editMode, goodIdArrayList and
     * footPrintMap directly.
     */
    private class FootPrintAdapter extends EasyAdapter {
        private Context context;
        private List<ItemFootPrint> itemFootPrintList;

        private FootPrintAdapter(Context context, List<ItemFootPrint> itemFootPrintList) {
            super(context);
            this.context = context;
            this.itemFootPrintList = itemFootPrintList;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_good_footprint;
        }

        @Override
        public int getItemCount() {
            return itemFootPrintList.size();
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            if (itemFootPrintList == null || itemFootPrintList.isEmpty())
                return;
            ItemFootPrint itemFootPrint = itemFootPrintList.get(position);
            ImageView image = holder.getImageView(R.id.foot_image);
            // The thumbnail is built from the item's first image.
            String itemImageUrl = Thumbnail.get160(itemFootPrint.getImageList().get(0));
            ImageLoadUtils.loadImage(context, itemImageUrl, image);
            holder.getTextView(R.id.foot_name).setText(itemFootPrint.getName());
            holder.getTextView(R.id.foot_price).setText(Utils.getRMBMoneyString(itemFootPrint.getMinPrice()));
            ImageView checkBox = holder.getImageView(R.id.check_box);
            // In browse mode only the commodity id is attached, which onClick uses to open the
            // detail page.
            if (editMode == 0) {
                checkBox.setVisibility(View.GONE);
                holder.itemView.setTag("unSelect");
                holder.itemView.setTag(R.id.foot_print_commodity, itemFootPrint.getCommodityId());
            } else {
                checkBox.setVisibility(View.VISIBLE);
                // The checkbox shows as selected when this group's array holds a positive id at
                // this position.
                int selectedId = goodIdArrayList.get(footPrintMap.get(itemFootPrint.getTime())).get(position);
                checkBox.setImageResource(selectedId > 0 ? R.mipmap.geren_shangpleimu_xuanzhong_30 : R.mipmap.geren_shangpleimu_weixuanzhong_30);
                holder.itemView.setTag("select");
                // The checkbox view, the item and its position are attached so onClick can toggle
                // the selection and its image without a rebind.
                holder.itemView.setTag(R.id.foot_print_check, checkBox);
                holder.itemView.setTag(R.id.foot_print_item, itemFootPrint);
                holder.itemView.setTag(R.id.foot_print_index, position);
            }
            holder.itemView.setOnClickListener(FootPrintFragment.this);
        }
    }
}
