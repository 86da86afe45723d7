/*
 * Shows one feedback entry's images as thumbnails and, on tap, opens the full image viewer at the
 * tapped image.
 */
package net.bravivan.yilive.user.feedback.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.product.BigImageFragment;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class AskImageAdapter extends EasyAdapter {

    private ArrayList<String> images;

    /**
     * Package-private; AskAdapter builds it with the entry's image list, which is kept by
     * reference.
     */
    AskImageAdapter(Context context, ArrayList<String> images) {
        super(context);
        this.images = images;
    }

    @Override
    public void onBindViewHolder(final EasyViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at tap time instead of capturing the bound position, so the
                // viewer opens on the image the row shows now.
                BigImageFragment.showImages(getContext(), "", holder.getAdapterPosition(), images);
            }
        });
        // The row's root view is cast to ImageView, so the layout's root must be one; the
        // thumbnail uses Utils.getSmallImageUrl, while the viewer gets the unchanged list.
        ImageLoadUtils.loadImage(getContext(), Utils.getSmallImageUrl(images.get(position)), (ImageView) holder.itemView);

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_feedback_image_add;
    }
}
