/*
 * Binds fan rows, each with an avatar, a name and a phone taken from the Circle a subclass returns
 * for the position, plus a "more" icon. The icon's tag holds the row position, so a click on it is
 * routed to the subclass's clickMore with that index. Other clicks go to the base adapter's
 * handler. Subclasses supply both the data lookup and the action.
 */
package net.bravivan.yilive.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.entity.Circle;

public abstract class FansAdapter extends BaseAdapter<FansAdapter.Item> {

    public FansAdapter(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_client_more:
                // The tag is the position stored during the latest bindItem, so the index matches
                // what the row currently shows.
                clickMore((int) v.getTag());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void bindItem(Item item, int position) {
        Circle circle = getCircle(position);
        item.mTvUsername.setText(circle.getName());
        item.mTvUserPhone.setText(circle.getPhone());
        ImageLoadUtils.loadCircleImage(getContext(), circle.getHead(), item.mRoundImage);
        // The icon is re-tagged on every bind because rows are recycled, and a stale tag would
        // send clickMore the wrong index.
        item.mIvMore.setTag(position);
        // The adapter itself is the single listener for every row's icon and tells rows apart only
        // by the tag.
        item.mIvMore.setOnClickListener(this);
    }

    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_fans, null);
        return new Item(getContext(), view);
    }

    public abstract Circle getCircle(int position);

    public abstract void clickMore(int position);

    /**
     * Holds the four row views, looked up once when a row is inflated and reused on every later
     * bind.
     */
    public static class Item extends BaseAdapter.Item {

        private ImageView mRoundImage;
        private TextView mTvUsername, mTvUserPhone;
        private ImageView mIvMore;

        public Item(Context context, View itemView) {
            super(context, itemView);
            mRoundImage = (ImageView) itemView.findViewById(R.id.iv_user_item_icon);
            mTvUsername = (TextView) itemView.findViewById(R.id.tv_user_item_name);
            mTvUserPhone = (TextView) itemView.findViewById(R.id.tv_user_item_phone);
            mIvMore = (ImageView) itemView.findViewById(R.id.iv_client_more);
        }
    }
}
