/*
 * Shows BestStore entries as a horizontal pager of cards, each with the store image, name,
 * industry and up to four commodity thumbnails with prices. The constructors install a page
 * transformer that shrinks side cards vertically and set a 10dp gap between pages. `setDatas`
 * builds a fresh `ShopAdapter` that reads the outer `mDatas` list directly. It raises the
 * offscreen limit to the store count so every card stays created. Tapping the shop button opens
 * circle info for the store id; tapping a commodity opens its goods detail.
 */
package net.bravivan.yilive.main.circle.contentView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.circle.entity.BestStore;

public class ShopView extends ViewPager {

    private ShopAdapter adapter;
    private List<BestStore> mDatas;

    private static final float DISTANCE = 10;
    private float downX;
    private float downY;

    public ShopView(Context context) {
        super(context);
        this.initial();
    }

    public ShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initial();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Remembers where the finger went down so the up event can be compared against it with
            // `DISTANCE`.
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float upX = ev.getX();
            float upY = ev.getY();
            if (Math.abs(upX - downX) > DISTANCE || Math.abs(upY - downY) > DISTANCE) {
                return super.dispatchTouchEvent(ev);
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDatas(List<BestStore> mDatas) {
        this.mDatas = mDatas;
        adapter = new ShopAdapter();
        setAdapter(adapter);
        // Keeps as many offscreen pages as there are stores, so every card is instantiated once
        // and kept. A null list fails here, so callers must pass a list.
        this.setOffscreenPageLimit(this.mDatas.size());
    }

    private void initial() {
        this.setPageTransformer(true, new ScalePageTransformer());
        this.setPageMargin(ScreenUtil.dip2px(getContext(), 10));
    }

    public class ScalePageTransformer implements PageTransformer {

        private static final float MIN_SCALE = 0.85f;
        private static final float MAX_SCALE = 1f;

        @Override
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void transformPage(View view, float position) {

            // Clamps pages beyond one width away to ±1, so far pages get exactly the minimum
            // scale.
            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }

            // Closeness to the centre, from 1 at position 0 down to 0 at ±1, e.g. position -0.4
            // gives 0.6.
            float tempScale = position < 0 ? 1 + position : 1 - position;

            float slope = (MAX_SCALE - MIN_SCALE) / 1;
            // 居中页面为最大缩放，两侧线性缩小到最小缩放
            float scaleValue = MIN_SCALE + tempScale * slope;
            // Only the height is scaled; with position -0.4, scale is 0.85 + 0.6 * 0.15 = 0.94,
            // and the centred card stays at 1.
            view.setScaleY(scaleValue);
        }
    }

    private class ShopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (mDatas == null && mDatas.size() < 1) {
                return null;
            }
            final BestStore store = mDatas.get(position);
            view = createView(store);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        public View createView(final BestStore store) {
            // Each card is fixed at 294 by 162 dp, and the commodity width below is derived from
            // the same 294dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 294),
                    ScreenUtil.dip2px(getContext(), 162));
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_shop_view, null);
            view.setLayoutParams(layoutParams);
            ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(store.getImg()), (ImageView) view.findViewById(R.id.shop_image));
            ((TextView) view.findViewById(R.id.shop_name)).setText(store.getName());
            ((TextView) view.findViewById(R.id.shop_industry)).setText(store.getIndustry());
            LinearLayout layout = ((LinearLayout) view.findViewById(R.id.content));
            int size = 4;
            // Shows at most four commodities; a store with 6 shows the first 4, one with 2 shows
            // both.
            if (store.getComm().size() < 4) {
                size = store.getComm().size();
            }
            for (int i = 0; i < size; i++) {
                layout.addView(createCommodity(store.getComm().get(i)));
            }

            view.findViewById(R.id.shop_go).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleInfoFragment.Open.showCircleInfo(view.getContext(), store.getId());
                }
            });
            return view;
        }

        private View createCommodity(final BestStore.Commodity commodity) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_store_inner, null);
            // Splits the card's inner width into four cells. 294dp minus 7dp of padding per side
            // minus 6dp per item gives 256dp / 4 = 64dp. Together with the 3dp side margins, each
            // item takes 70dp and four fill 280dp.
            int width = (ScreenUtil.dip2px(getContext(), 294) - (
                    ScreenUtil.dip2px(getContext(), 7) * 2) - (
                    ScreenUtil.dip2px(getContext(), 6) * 4))
                    / 4;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(ScreenUtil.dip2px(getContext(), 3), 0, ScreenUtil.dip2px(getContext(), 3), 0);
            view.setLayoutParams(layoutParams);
            ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(commodity.getImg()), (ImageView) view.findViewById(R.id.store_commodity_image));
            ((TextView) view.findViewById(R.id.store_commodity_name)).setText(Utils.getRMBMoneyString(commodity.getPrice()));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens goods detail by commodity id, passing an empty string as the second
                    // argument.
                    GoodsDetailFragment.showGoodsDetail(getContext(), "", commodity.getId());
                }
            });

            return view;
        }
    }
}
