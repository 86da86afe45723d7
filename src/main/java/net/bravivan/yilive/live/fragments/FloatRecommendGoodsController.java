/*
 * Drives a floating recommended-goods card that shows the image, name and price, with a seckill
 * icon drawn before the name. showRecommend fills the card and makes it visible and enabled, and
 * hideRecommend hides it. In record mode a tap disables the card and asks the VideoFragment holder
 * to recommendNext. Otherwise a tap opens the goods detail for the liveId and commodityId stored
 * most recently.
 */
package net.bravivan.yilive.live.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.entity.LiveRecomCommodity;

public class FloatRecommendGoodsController implements OnRecommendChangedListener {

    private View view;
    private ImageView imageView;
    private TextView nameTextView, priceTextView;
    private boolean isRecord;
    private String commodityId;
    private String liveId;
    private HolderGetter<VideoFragment> holderGetter;

    public FloatRecommendGoodsController(View view, boolean isRecord,
            HolderGetter<VideoFragment> holderGetter) {
        this.view = view;
        this.isRecord = isRecord;
        this.holderGetter = holderGetter;
        imageView = (ImageView) view.findViewById(R.id.live_goods_image);
        nameTextView = (TextView) view.findViewById(R.id.live_goods_name);
        priceTextView = (TextView) view.findViewById(R.id.live_goods_price);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatRecommendGoodsController.this.isRecord) {
                    // Disabling blocks repeated taps until the next showRecommend enables the card
                    // again.
                    FloatRecommendGoodsController.this.view.setEnabled(false);
                    FloatRecommendGoodsController.this.holderGetter.getHolder().recommendNext();
                } else {
                    // Uses whatever liveId and commodityId were last stored by setLiveId or
                    // showRecommend.
                    GoodsDetailFragment.showGoodsDetail(v.getContext(), liveId, commodityId);
                }
            }
        });
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    @Override
    public void showRecommend(String liveId, LiveRecomCommodity commodity) {
        this.liveId = liveId;
        // Undoes the disabling done by a record-mode tap.
        view.setEnabled(true);
        commodityId = commodity.getCommodityId();
        view.setVisibility(View.VISIBLE);
        // Loads the small variant of the commodity image URL.
        ImageLoadUtils.loadImage(view.getContext(), Utils.getSmallImageUrl(commodity.getCommodityImage()), imageView);
        nameTextView.setText(commodity.getCommodityName());
        if (commodity.isSeckill()) {
            // setCompoundDrawables draws a drawable at its own bounds, so those bounds are first
            // set to the drawable's minimum size. Without that step the icon would have zero size.
            Drawable drawable = view.getResources().getDrawable(R.mipmap.live_float_seckill_lable);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nameTextView.setCompoundDrawables(drawable, null, null, null);
        } else {
            // Clears the icon so a non-seckill item does not keep one left by a previous seckill
            // item.
            nameTextView.setCompoundDrawables(null, null, null, null);
        }
        priceTextView.setText(Utils.getRMBMoneyString(commodity.getCommodityPrice()));
    }

    @Override
    public void hideRecommend() {
        view.setVisibility(View.GONE);
    }

}
