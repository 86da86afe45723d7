/*
 * Edits an ordered list of product image paths or links: it shows up to five images plus a
 * trailing add cell while there are fewer than five. The subclass supplies chooseImage, which runs
 * when the add cell is tapped. Deleting and drag-moving change the caller's list in place and pass
 * the whole list to onChangeImaegListener. The image at position 0 is marked with the default
 * label. Holders change background while dragged.
 */
package net.bravivan.yilive.product.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.helper.OnDragVHListener;
import net.bravivan.library.helper.OnItemMoveListener;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.StringUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

public abstract class ProductImageAddAdapter extends RecyclerView.Adapter<ProductImageAddAdapter.ImageViewHolder> implements OnItemMoveListener{
    private final Context mContext;
    private List<String> mStringList;
    private final LayoutInflater mLayoutInflater;
    /**
     * Caps the number of cells; once the list holds five or more entries, no add cell is shown.
     */
    public static final int IMAGE_COUNT = 5;
    /**
     * ADD_PICTURE and PICTURE are the two values getItemViewType returns and onBindViewHolder
     * switches on.
     */
    private final int ADD_PICTURE = 1;
    private final int PICTURE = 2;
    /**
     * Cached list size, refreshed after deletes. getItemViewType reads the live list length to
     * place the add cell.
     */
    private int size = -1;
    /**
     * Optional callback; every call site checks it for null first.
     */
    private onChangeImaegListener mChangeImaegListener;
    private FragmentManager mFragmentManager;
    public ProductImageAddAdapter(Context context, FragmentManager mFragmentManager, List<String> mStringList) {
        this.mContext = context;
        this.mStringList = mStringList;
        // Dereferences the list, so a null list throws here.
        size = this.mStringList.size();
        this.mFragmentManager = mFragmentManager;
        mLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Both view types use one layout; onBindViewHolder decides which parts are shown.
        View view = mLayoutInflater.inflate(R.layout.list_item_product_image_add, null);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case ADD_PICTURE:
                // Holders are recycled, so each branch sets the delete icon's visibility
                // explicitly.
                holder.delete.setVisibility(View.GONE);
                holder.loading.setImageResource(R.mipmap.img_image_add);
                holder.loading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseImage();
                    }
                });
                break;
            case PICTURE:
                // Only the first image carries the default label, so after a move the label
                // follows whichever image is rebound at position 0.
                if (position == 0){
                    holder.tvDefault.setVisibility(View.VISIBLE);
                }else {
                    holder.tvDefault.setVisibility(View.GONE);
                }
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the bound position goes stale after a drag, so use the current one
                        int currentPosition = holder.getAdapterPosition();
                        // NO_POSITION means the holder is no longer tied to an item, for example
                        // while it is being removed, so the tap is ignored.
                        if (currentPosition == RecyclerView.NO_POSITION)
                            return;
                        deleteImage(currentPosition);
                        // Updates the cached size after the removal, then reports the shortened
                        // list.
                        refresh();
                        if (mChangeImaegListener  != null)
                            mChangeImaegListener.onImageChange(mStringList);
                    }
                });
                String fileName = mStringList.get(position).trim();
                if (StringUtils.isLinkAvailable(fileName)){
                    ImageLoadUtils.loadImage(mContext,Utils.getSmallImageUrl(fileName),holder.loading);
                }else {
                    ImageLoadUtils.loadImage(mContext,"file://"+fileName,holder.loading);
                }
                break;
        }
    }



    private void deleteImage(int position) {
        mStringList.remove(position);
        notifyDataSetChanged();
    }

    private void refresh() {
        size = mStringList.size();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Three images give four cells, the last being the add cell; five give five with no add
        // cell; seven give five, so only the first five are shown.
        if (mStringList.size() < IMAGE_COUNT){
            return (mStringList.size() + 1);
        }else {
            return IMAGE_COUNT;
        }
    }

    public abstract void chooseImage();

    /**
     * 设置添加不同的布局, 和条目类型，来确定 最大条目值
     */
    @Override
    public int getItemViewType(int position) {
        // Position equals the list size only when fewer than five images exist; with five,
        // positions run 0–4 and every cell is a picture.
        if (position == mStringList.size()){
            return ADD_PICTURE;
        }
        return PICTURE;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Removing before inserting shifts later items, so inserting at toPosition lands the item
        // at its target in either direction: [a,b,c] moved 0→2 gives [b,c,a].
        String objects = mStringList.get(fromPosition);
        mStringList.remove(fromPosition);
        mStringList.add(toPosition, objects);
        notifyItemMoved(fromPosition, toPosition);
        if (mChangeImaegListener  != null)
            mChangeImaegListener.onImageChange(mStringList);
    }

    public void setChangeImaegListener(onChangeImaegListener mChangeImaegListener) {
        this.mChangeImaegListener = mChangeImaegListener;
    }

    /**
     * Returns the same list the adapter edits, not a copy.
     */
    public List<String> getStringList(){
        return mStringList;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements OnDragVHListener {
        ImageView loading;
        ImageView delete;
        TextView tvDefault;

        public ImageViewHolder(View itemView) {
            super(itemView);
            loading = (ImageView) itemView.findViewById(R.id.iv_product_image);
            delete = (ImageView) itemView.findViewById(R.id.iv_product_image_delete);
            tvDefault = (TextView) itemView.findViewById(R.id.tv_product_image_main);
        }

        @Override
        public void onItemSelected() {
            // Light grey marks the cell being dragged; onItemFinish resets it to 0, which is fully
            // transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemFinish() {
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Receives the adapter's live list after each delete or move.
     */
    public interface onChangeImaegListener {
        void onImageChange(List<String> stringList);
    }



}
