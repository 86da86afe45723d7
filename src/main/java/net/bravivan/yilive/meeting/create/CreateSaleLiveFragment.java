/*
 * Sale-live creation screen built on CreateLiveFragment. It keeps the chosen commodities in the
 * shared goods list and derives two strings from them, returned by getGoodsIds and getPrice. Goods
 * come from an existing meeting through showGoods or from a goods result under request code 512,
 * and refreshGoods clears them; each path rebuilds both strings. Once isSuccess is true, onResume
 * shows a success toast and finishes.
 */
package net.bravivan.yilive.meeting.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.meeting.entity.Meeting;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 销售直播
 */
public class CreateSaleLiveFragment extends CreateLiveFragment {

    private String goodsIds;
    private String price;

    public static void create(Context context) {
        // An empty liveId opens the screen for a new live rather than an existing one.
        open(context, "", "我的直播");
    }

    public static void open(Context context, String activityId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("liveId", activityId);
        JumpUtil.jump(context, CreateSaleLiveFragment.class.getName(), title, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before init so that only a later publish can trigger the finish in onResume.
        isSuccess = false;
        init();

        setContentView(R.layout.fragment_meeting_create_sale_live);

        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 512 with RESULT_OK is handled; a missing or empty "goods" extra, or a
        // null conversion, keeps the previous list.
        if (requestCode != 512 || resultCode != Activity.RESULT_OK) {
            return;
        }
        String goodsString = data.getStringExtra("goods");
        if (TextUtils.isEmpty(goodsString)) {
            return;
        }
        List<Commodity> list = ParcelableData.convertList(goodsString, Commodity.class);
        if (list == null) {
            return;
        }
        goods.clear();
        goods.addAll(list);
        // Shows the count, or a blank when no goods are chosen.
        meetNum.setText(goods.size() > 0 ? goods.size() + "" : "");

        refreshGoodsList();
    }

    @Override
    protected void init() {
        super.init();
        goodsIds = "";
    }

    @Override
    protected String getGoodsIds() {
        return goodsIds;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    protected void showGoods(Meeting meeting) {
        goods.clear();//商品

        if (meeting.getCommodities() != null && meeting.getCommodities().size() > 0) {
            goods.addAll(meeting.getCommodities());
        }

        refreshGoodsList();
    }

    private void refreshGoodsList() {
        initGoodsIds();
        initPrice();
    }

    /**
     * Joins the ids with commas, so ids a, b and c give "a,b,c"; an empty list gives "".
     */
    private void initGoodsIds() {
        goodsIds = "";
        for (Commodity goodsItem : goods) {
            if (!TextUtils.isEmpty(goodsIds)) {
                goodsIds = goodsIds + ",";
            }
            goodsIds = goodsIds + goodsItem.getId();
        }
    }

    /**
     * Joins each commodity's skus, written as JSON, with "#", so two goods give "[...]#[...]"; an
     * empty list gives "".
     */
    private void initPrice() {
        price = "";
        for (Commodity goodsItem : goods) {
            if (!TextUtils.isEmpty(price)) {
                price = price + "#";
            }
            price = price + GsonUtil.newGson().toJson(goodsItem.getSkus());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen with a success toast once publishing has succeeded.
        if (isSuccess) {
            ToastUtil.show("发布成功");
            finish();
        }
    }

    @Override
    protected void refreshGoods() {
        // Clears the goods, blanks the count and resets both strings to empty.
        goods.clear();//商品
        meetNum.setText(goods.size() > 0 ? goods.size() + "" : "");
        refreshGoodsList();
    }
}
