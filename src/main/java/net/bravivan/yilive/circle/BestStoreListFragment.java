/*
 * Shows a vertical list of stores that is handed over as JSON in the fragment arguments.
 * showBestStore serialises the list under "stores" and opens this fragment. onCreate then calls
 * init, which parses that JSON, builds the adapter and computes pixel sizes from the screen width,
 * then inflates the layout, finds the RecyclerView and attaches the adapter. Adapter position 0 is
 * a banner row and every later position is one store row showing up to four of its commodities.
 * Tapping a store opens its circle page, and tapping a commodity opens its goods detail.
 */
package net.bravivan.yilive.circle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.circle.entity.BestStore;
import net.bravivan.yilive.utils.ParcelableData;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 *
 * 精选好店列表页面
 */
public class BestStoreListFragment extends BaseNotifyFragment {

    /**
     * Parsed stores. Adapter position p shows storeList[p - 1], because position 0 is the banner.
     */
    private List<BestStore> storeList;
    private EasyAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Puts the list into the bundle as a JSON string under "stores", the key init reads back.
     */
    public static void showBestStore(Context context, List<BestStore> stores) {
        Bundle bundle = new Bundle();
        bundle.putString("stores", GsonUtil.newGson().toJson(stores));
        JumpUtil.jump(context, BestStoreListFragment.class.getName(), "精选好店", bundle);
    }

    /**
     * init must run before initViews, which attaches the adapter it creates. findViews must run
     * before initViews, which uses recyclerView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_recycler_view);
        findViews();
        initViews();
    }

    /**
     * With no arguments the list is empty, so only the banner row is shown.
     */
    private void init() {
        if (getArguments() != null) {
            storeList = ParcelableData.convertList(getArguments().getString("stores"), BestStore.class);
        } else {
            storeList = new ArrayList<>();
        }
        // Each view type is a layout resource id, which getItemLayout returns directly as the
        // layout to inflate.
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                switch (getItemViewType(position)) {
                    case R.layout.item_store_display:
                        final BestStore store = storeList.get(position - 1);
                        ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(store.getImg()), holder.getImageView(R.id.shop_image));
                        holder.getTextView(R.id.shop_name).setText(store.getName());
                        holder.getTextView(R.id.shop_industry).setText(store.getIndustry());
                        LinearLayout layout = (LinearLayout) holder.getView(R.id.content);
                        // Caps the commodities per row at four. A store with 6 shows 4, and one
                        // with 2 shows 2.
                        int size = 4;
                        if (store.getComm().size() < 4) {
                            size = store.getComm().size();
                        }
                        // Rows are recycled, so without this the commodities of an earlier store
                        // would stay and new ones would be added after them.
                        layout.removeAllViews();
                        for (int i = 0; i < size; i++) {
                            layout.addView(createCommodity(store.getComm().get(i)));
                        }
                        // Both the go and in buttons open the same circle page, passing the store
                        // id as a string under "circleId".
                        holder.getView(R.id.shop_go).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("circleId", "" + storeList.get(position - 1).getId());
                                JumpUtil.jump(getActivity(), CircleInfoFragment.class.getName(), "圈子首页", bundle);
                            }
                        });
                        holder.getView(R.id.shop_in).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("circleId", "" + storeList.get(position - 1).getId());
                                JumpUtil.jump(getActivity(), CircleInfoFragment.class.getName(), "圈子首页", bundle);
                            }
                        });
                        break;
                    case R.layout.item_store_banner:
                        // Sizes the banner to full screen width and two fifths of it in height.
                        // Integer division runs first, so a width of 1080 gives 216 * 2 = 432.
                        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mScreenWidth, mBannerHeight);
                        holder.itemView.setLayoutParams(params);
                        break;
                }
            }

            // Builds one commodity cell without a parent. The outer width is a quarter of the row,
            // and the image is a square of mCommodityWidth with 4dp side margins.
            private View createCommodity(final BestStore.Commodity commodity) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_commodity_inner, null);
                RecyclerView.LayoutParams outerParams = new RecyclerView.LayoutParams(mCommodityOuterWith, RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(outerParams);
                ImageView commodityImage = (ImageView) view.findViewById(R.id.store_commodity_image);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mCommodityWidth, mCommodityWidth);
                params.setMargins(ScreenUtil.dip2px(getContext(), 4), 0, ScreenUtil.dip2px(getContext(), 4), 0);
                commodityImage.setLayoutParams(params);
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(commodity.getImg()), commodityImage);
                TextView commodityName = (TextView) view.findViewById(R.id.store_commodity_name);
                // The text view named for the name shows the formatted price.
                commodityName.setText(Utils.getRMBMoneyString(commodity.getPrice()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailFragment.showGoodsDetail(v.getContext(), "", commodity.getId());
                    }
                });
                return view;
            }

            @Override
            public int getItemCount() {
                // One extra item for the banner at position 0.
                return storeList.size() + 1;
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 0) {
                    return R.layout.item_store_banner;
                } else {
                    return R.layout.item_store_display;
                }
            }
        };

        // These sizes are set in init, before initViews attaches the adapter, so they are ready
        // before any row is bound.
        mScreenWidth = ScreenUtil.getScreenWidth(getContext());
        mBannerHeight = mScreenWidth / 5 * 2;
        // Image width is the screen width minus six 8dp gaps, split four ways. If 8dp is 24px on a
        // 1080px screen, that is (1080 - 144) / 4 = 234. The outer width is (1080 - 48) / 4 = 258,
        // which equals 234 plus the two 4dp (12px) image margins.
        mCommodityWidth = (mScreenWidth - ScreenUtil.dip2px(getContext(), 8) * 6) / 4;
        mCommodityOuterWith = (mScreenWidth - ScreenUtil.dip2px(getContext(), 8) * 2) / 4;
    }

    /**
     * Pixel sizes used while binding rows. They are declared here but assigned at the end of init.
     */
    private int mScreenWidth, mBannerHeight, mCommodityWidth, mCommodityOuterWith;

    @Override
    protected void findViews() {
        super.findViews();
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Vertical, non-reversed list. The notify afterwards makes the adapter lay out the already
        // loaded storeList.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
