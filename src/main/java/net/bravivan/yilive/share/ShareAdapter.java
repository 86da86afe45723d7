/*
 * Base RecyclerView adapter for share-channel grids: it inflates every cell from one layout and
 * looks up its icon and label once in Item, while subclasses supply the item count, fill each cell
 * in bindItem and react in onItemClick.
 */
package net.bravivan.yilive.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.yilive.R;

/**
 * Grid of share channels (icon above label). Subclasses fill each item and handle its click;
 * getItemCount comes from them too.
 */
public abstract class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.Item> {

    private final LayoutInflater inflater;

    public ShareAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public abstract void bindItem(Item item, int position);

    public abstract void onItemClick(int position);

    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        return new Item(inflater.inflate(R.layout.item_share_good_platform, parent, false));
    }

    @Override
    public void onBindViewHolder(final Item item, int position) {
        bindItem(item, position);
        // Set on every bind, replacing the listener a recycled view carried for its old position.
        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows later inserts and removals; it
                // can be RecyclerView.NO_POSITION (-1) while the item is being removed, and
                // subclasses receive that value unchanged.
                onItemClick(item.getAdapterPosition());
            }
        });
    }

    public static class Item extends RecyclerView.ViewHolder {

        public final ImageView iconImageView;
        public final TextView nameTextView;

        public Item(View itemView) {
            super(itemView);
            iconImageView = (ImageView) itemView.findViewById(R.id.share_platform_icon);
            nameTextView = (TextView) itemView.findViewById(R.id.share_platform_name);
        }
    }
}
