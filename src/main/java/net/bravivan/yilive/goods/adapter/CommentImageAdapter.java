/*
 * Shows the images of one comment as square, centre-cropped thumbnails and opens a full-size
 * viewer when one is tapped. The constructor builds layout params spanWidth wide and high, with a
 * 2dp margin on every edge. getItemView creates plain ImageViews from that template instead of
 * inflating a layout. Binding loads a middle-size version of each URL, and a click passes the
 * whole list and the tapped index to BigImageFragment.showImages so the viewer can page through
 * every image.
 */
package net.bravivan.yilive.goods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.product.BigImageFragment;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 商品评论图片列表的Adapter
 */
public class CommentImageAdapter extends EasyAdapter {

    /**
     * Template LayoutParams; each image view this adapter creates gets its own copy.
     */
    private RecyclerView.LayoutParams imageLayoutParams;
    private ArrayList<String> imageList;

    public CommentImageAdapter(Context context, int spanWidth, ArrayList<String> imageList) {
        super(context);
        this.imageList = imageList;
        imageLayoutParams = new RecyclerView.LayoutParams(spanWidth, spanWidth);
        int margin = ScreenUtil.dip2px(context, 2.0f);
        imageLayoutParams.setMargins(margin, margin, margin, margin);
    }

    @Override
    public View getItemView(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // If the views shared one instance, a change to one view's params would affect every
        // thumbnail.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(imageLayoutParams));
        return imageView;
    }

    @Override
    public void onBindViewHolder(final EasyViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the click happens, so the index reflects the
                // row's current place rather than the position it had when bound.
                BigImageFragment.showImages(getContext(), "", holder.getAdapterPosition(), imageList);
            }
        });
        // itemView is always the ImageView made in getItemView, so this cast holds.
        ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(imageList.get(position)), (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
