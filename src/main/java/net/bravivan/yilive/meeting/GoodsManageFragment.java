/*
 * Lets the user manage the goods chosen for a live session: remove rows, drag them into a new
 * order, replace the whole list through a goods picker, and set one row's live price on a separate
 * price screen. The list arrives as JSON in the arguments and is kept in goods. The adapter, the
 * drag listener and the result handlers all change that one list and then notify the adapter.
 * currentPosition links a price tap in onClick to the price result in onActivityResult. On
 * leaving, finish compares the list's JSON with the JSON it started from. If they differ, it opens
 * a dialog whose choices either close or return the edited list to the caller.
 */
package net.bravivan.yilive.meeting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.swipeMenu.EasySwipeAdapter;
import net.bravivan.library.swipeMenu.SwipeMenuRecyclerView;
import net.bravivan.library.swipeMenu.touch.OnItemMoveListener;
import net.bravivan.library.swipeMenu.touch.OnItemStateChangedListener;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.goods.entity.Sku;
import net.bravivan.yilive.meeting.create.ChooseGoodsFragment;
import net.bravivan.yilive.product.SetPriceFragment;
import net.bravivan.yilive.product.model.GetPriceModel;
import net.bravivan.yilive.utils.ParcelableData;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class GoodsManageFragment extends BaseNotifyFragment implements View.OnClickListener,
        OnKeyDownListener {

    private static final String KEY_PRIVATE = "private";
    private static final String KEY_GOODS = "goods";

    /**
     * Turns the list into JSON under KEY_GOODS and opens the screen with request code 512. The
     * caller reads the edited list back from KEY_GOODS in its result.
     */
    public static void manage(Fragment fragment, boolean isPrivate, List<Commodity> goods) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_PRIVATE, isPrivate);
        bundle.putString(KEY_GOODS, GsonUtil.newGson().toJson(goods));
        JumpUtil.jumpForResult(fragment, GoodsManageFragment.class.getName(), "直播商品", bundle, 512);
    }

    /**
     * The one list behind the adapter. Every change to it is followed by an adapter notify.
     */
    private List<Commodity> goods;
    private RecyclerView.Adapter goodsAdapter;
    /**
     * Row whose price screen is open. It is set in onClick and read when request code 18 returns.
     */
    private int currentPosition = 0;
    private boolean isPrivate = false;//是否为私密会议
    /**
     * Argument JSON exactly as received, kept for the change check in finish. It stays empty when
     * no goods were passed.
     */
    private String original = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initial();
        setContentView(R.layout.fragment_live_commodity_manage);
        findViews();
        updateViews();
    }

    /**
     * Must run before findViews, because findViews hands goodsAdapter to the RecyclerView, so the
     * adapter has to exist by then.
     */
    private void initial() {
        goods = new ArrayList<>();
        if (getArguments() != null) {
            isPrivate = getArguments().getBoolean(KEY_PRIVATE);
            if (getArguments().containsKey(KEY_GOODS)) {
                original = getArguments().getString(KEY_GOODS);
                // A null or empty parse leaves goods as the empty list created above, so later
                // code never meets a null list.
                List<Commodity> temp = ParcelableData.convertList(getArguments().getString(KEY_GOODS), Commodity.class);
                if (temp != null && temp.size() > 0)
                    goods.addAll(temp);
            }
        }

        goodsAdapter = new EasySwipeAdapter(getActivity()) {

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_meeting_goods;
            }

            @Override
            public EasyViewHolder onCompatCreateViewHolder(View itemView, int viewType) {
                return new EasyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Commodity commodity = goods.get(position);
                // Images holds a comma-separated list and only the first entry is shown:
                // "a.jpg,b.jpg" loads a.jpg. When there are no images, a placeholder drawable is
                // shown instead.
                if (!TextUtils.isEmpty(commodity.getImages())) {
                    ImageLoadUtils.loadImage(getContext(), commodity.getImages().split(",")[0], holder.getImageView(R.id.goods_image));
                } else {
                    holder.getImageView(R.id.goods_image).setImageResource(R.drawable.shape_rec_f2f2f2_corner);
                }
                holder.getTextView(R.id.goods_name).setText(commodity.getName());
                holder.getTextView(R.id.goods_attr).setText("库存" + commodity.getStock());
                holder.getTextView(R.id.goods_whosale).setText(commodity.isWholesale() ? "批发" : "零售");
                holder.getTextView(R.id.goods_price).setText(Utils.getRMBMoneyString(commodity.getMinPrice()));
                // The tag carries the holder so onClick can read the row's current position.
                holder.getView(R.id.goods_remove).setTag(holder);
                holder.getView(R.id.goods_remove).setOnClickListener(GoodsManageFragment.this);
                holder.getView(R.id.goods_refresh).setTag(holder);
                holder.getView(R.id.goods_refresh).setOnClickListener(GoodsManageFragment.this);
            }

            @Override
            public int getItemCount() {
                return goods == null ? 0 : goods.size();
            }
        };
    }

    @Override
    protected void findViews() {
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) findView(R.id.meeting_goods);
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#cccccc"), 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(goodsAdapter);
        recyclerView.setLongPressDragEnabled(true);
        recyclerView.setOnItemMoveListener(onItemMoveListener);
        recyclerView.setOnItemStateChangedListener(mOnItemStateChangedListener);
        recyclerView.setNestedScrollingEnabled(false);
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the empty state for an empty list and the normal content otherwise. It is called after
     * each change that can alter the list's size.
     */
    private void updateViews() {
        if (goods.isEmpty()) {
            loadingEmpty();
        } else {
            resetLoading();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picker receives 1 for a private meeting and 0 otherwise, plus the ids already in the
        // list joined by commas.
        getContainerActivity().addTextButton("添加直播商品", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseGoodsFragment.chooseGoods(GoodsManageFragment.this, isPrivate ? 1 : 0, "",returnGoodsIds());
            }
        });
        // The title back button and the hardware back key (through onKeyDown) both go through
        // finish, so the change check runs on either path.
        getContainerActivity().getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getContainerActivity().setOnKeyDownListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_refresh:
                // getLayoutPosition reads the row's position at tap time, so it points at the
                // right row even after removals or drags have moved it.
                currentPosition = ((RecyclerView.ViewHolder) v.getTag()).getLayoutPosition();
                Bundle bundle = new Bundle();
                // The row's SKUs go to the price screen as JSON, and setResult opens that screen
                // with request code 18.
                bundle.putString("prices", GsonUtil.newGson().toJson(goods.get(currentPosition).getSkus()));
                bundle.putBoolean("modifyLiveGood", true);
                setResult(bundle);
                break;
            case R.id.goods_remove:
                // The int position selects List.remove(int index) rather than remove(Object).
                goods.remove(((RecyclerView.ViewHolder) v.getTag()).getLayoutPosition());
                goodsAdapter.notifyDataSetChanged();
                updateViews();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // ChooseGoodsFragment.resultCode serves as both the request code and the expected
            // result code. A match replaces the whole list with the picked goods, in the order
            // returned.
            case ChooseGoodsFragment.resultCode:
                if (resultCode == ChooseGoodsFragment.resultCode) {
                    List<Commodity> result = ChooseGoodsFragment.getResult(data);
                    goods.clear();
                    goods.addAll(result);
                    goodsAdapter.notifyDataSetChanged();
                    updateViews();
                }
                break;
            case 18:
                if (resultCode == Activity.RESULT_OK) {
                    // priceSec must hold a minimum and a maximum joined by a dash: "12.5-30" gives
                    // a minimum of 12.5 and a maximum of 30. The SKUs parsed from the returned
                    // JSON replace that row's SKUs, and only the row at currentPosition changes.
                    GetPriceModel getPrice = data.getParcelableExtra("setPrice");
                    Commodity commodity=goods.get(currentPosition);
                    String priceSec = getPrice.getPriceSec();
                    String[] p=priceSec.split("-");
                    List<Sku> skuList = ParcelableData.convertList(getPrice.getJson(),Sku.class);
                    for(int i=0;i<skuList.size();i++){
                        skuList.set(i,skuList.get(i));
                    }
                    commodity.setSkus(skuList);
                    commodity.setMinPrice(Double.valueOf(p[0]));
                    commodity.setMaxPrice(Double.valueOf(p[1]));
                    goods.set(currentPosition,commodity);
                    goodsAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Opens the price screen with request code 18, the code that onActivityResult matches.
     */
    private void setResult(Bundle bundle) {
        JumpUtil.jumpForResult(GoodsManageFragment.this, SetPriceFragment.class.getName(), "设置直播售价", bundle, 18);
    }

    /**
     * Swapping the two entries in goods keeps the list in the same order as the rows on screen,
     * and returning true accepts the move. onItemDismiss leaves the list unchanged.
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            Collections.swap(goods, fromPosition, toPosition);
            goodsAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {

        }
    };

    /**
     * Tints the row while it is being dragged and sets it back to white when it is dropped. Other
     * states leave the background as it is.
     */
    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white_pressed));
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first key-down acts, so holding the back key calls
        // finish once. Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Turns goods back into JSON with the same Gson setup that manage uses. A list that went
        // through manage unchanged therefore gives text equal to original, and the activity closes
        // with no dialog.
        String edited = GsonUtil.newGson().toJson(goods);
        if (!original.equals(edited)) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("保存此次编辑内容？", "不保存", "保存");
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                    getActivity().finish();
                }

                @Override
                public void clickNegativeButton() {
                    // Returns the edited list as JSON under KEY_GOODS with RESULT_OK, which is the
                    // form the caller of manage reads back.
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_GOODS, GsonUtil.newGson().toJson(goods));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Joins the ids with commas, adding a separator before every id after the first: ids 3 and 7
     * give "3,7", and an empty list gives "".
     */
    private String returnGoodsIds() {
        String goodsIds = "";
        for (Commodity commodity : goods) {
            if (!TextUtils.isEmpty(goodsIds)) {
                goodsIds += ",";
            }
            goodsIds += commodity.getId();
        }
        return goodsIds;
    }
}
