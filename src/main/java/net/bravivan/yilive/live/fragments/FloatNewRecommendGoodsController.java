/*
 * Drives a floating recommended-goods card that shows the price, image and an optional seckill
 * label. showRecommend fills the card and makes it visible and enabled, and hideRecommend hides
 * it. What a tap does depends on isRecord, which is fixed at construction. In record mode the next
 * arrow is shown, and a tap disables the card and asks the VideoFragment holder to recommendNext.
 * Otherwise a tap opens the goods detail for the liveId and commodityId stored most recently.
 */
package net.bravivan.yilive.live.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.entity.LiveRecomCommodity;

public class FloatNewRecommendGoodsController implements OnRecommendChangedListener {

    private View view;
    private ImageView imageView,goodsLabel,goodsNext;
    private TextView goodsPrice;
    private boolean isRecord;
    private String commodityId;
    private String liveId;
    private HolderGetter<VideoFragment> holderGetter;

    public FloatNewRecommendGoodsController(View view, boolean isRecord, HolderGetter<VideoFragment> holderGetter) {
        this.view = view;
        this.isRecord = isRecord;
        this.holderGetter = holderGetter;
        imageView = (ImageView) view.findViewById(R.id.live_commodity_back);
        goodsLabel = (ImageView) view.findViewById(R.id.live_commodity_skill);
        goodsPrice = (TextView) view.findViewById(R.id.live_commodity_price);
        goodsNext = (ImageView) view.findViewById(R.id.live_commodity_next);
        // The next arrow appears only in record mode, matching the branch the click listener
        // takes.
        if (this.isRecord){
            goodsNext.setVisibility(View.VISIBLE);
        } else {
            goodsNext.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatNewRecommendGoodsController.this.isRecord) {
                    // Disabling blocks repeated taps while the next recommendation is loading. The
                    // next showRecommend enables the card again.
                    FloatNewRecommendGoodsController.this.view.setEnabled(false);
                    FloatNewRecommendGoodsController.this.holderGetter.getHolder().recommendNext();
                } else {
                    // Uses whatever liveId and commodityId were last stored by setLiveId or
                    // showRecommend.
                    GoodsDetailFragment.showGoodsDetail(v.getContext(), liveId, commodityId);
                }
            }
        });
    }

    /**
     * Lets the live id be set before any recommendation arrives. showRecommend overwrites it
     * later.
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    @Override
    public void showRecommend(String liveId,LiveRecomCommodity commodity) {
        LogUtil.logError("error,commodity",GsonUtil.newGson().toJson(commodity)+"??????....................");
        this.liveId = liveId;
        view.setVisibility(View.VISIBLE);
        // Re-enables a card that a record-mode tap disabled.
        view.setEnabled(true);
        commodityId = commodity.getCommodityId();
        goodsPrice.setText(Utils.getRMBMoneyString(commodity.getCommodityPrice()));
        // Loads the small variant of the commodity image URL.
        ImageLoadUtils.loadImage(view.getContext(), Utils.getSmallImageUrl(commodity.getCommodityImage()), imageView);
        // The label is explicitly hidden for ordinary goods, so a view reused after a seckill item
        // does not keep the old label.
        if (commodity.isSeckill()) {
            goodsLabel.setVisibility(View.VISIBLE);
        } else {
            goodsLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideRecommend() {
        view.setVisibility(View.GONE);
    }
}
