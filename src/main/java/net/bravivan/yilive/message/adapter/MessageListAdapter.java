/*
 * An abstract list adapter that shows the messages of one category, fixed by the constructor's
 * type. That type picks the row layout in onCreateViewHolder, the views that Item looks up, and
 * the branch of bindItem that fills them. Subclasses supply the data through getMessage and carry
 * out marking and deleting through signMessage and deleteMessage. Every tappable view stores its
 * row position as a tag and shares one onClick, which dispatches on the view id. A bind with a
 * non-empty payload turns an already-bound row to its read state without rebinding it.
 */
package net.bravivan.yilive.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.view.SwipeDelMenuLayout;
import net.bravivan.yilive.R;
import net.bravivan.yilive.message.model.Ext;
import net.bravivan.yilive.message.model.Message;
import net.bravivan.yilive.service.PushReceiverActivity;
import net.bravivan.yilive.utils.Thumbnail;

public abstract class MessageListAdapter extends BaseAdapter<MessageListAdapter.Item> {

    /**
     * Parses each message's ext JSON into an Ext on every bind.
     */
    private Gson gson = GsonUtil.newGson();
    /**
     * Category code; bindItem's switch must use the same value the rows were created with, because
     * Item only looks up the views of that category and leaves the rest null.
     */
    private int type;
    /**
     * Both state icons are loaded once here and shared by every row.
     */
    private Drawable readDrawable;
    private Drawable unReadDrawable;

    protected MessageListAdapter(Context context, int type) {
        super(context);
        this.type = type;
        Resources resources = context.getResources();
        readDrawable = resources.getDrawable(R.mipmap.icon_xx_yidu_v3);
        unReadDrawable = resources.getDrawable(R.mipmap.icon_xx_weidu_v3);
    }

    @Override
    public void bindItem(Item item, int position) {
        // A null message leaves the row showing whatever it held before.
        Message message = getMessage(position);
        if (message == null) {
            return;
        }
        // Only the category branches read ext; the default branch uses the message's own body and
        // msgType.
        Ext ext = gson.fromJson(message.getExt(), Ext.class);
        item.mMessageTitle.setText(message.getTitle());
        // Both branches set the label, icon, dot and listener, so a reused row never keeps the
        // other state; a read row gets no listener, so tapping its label does nothing.
        if (message.isRead()) {
            item.mMessageNews.setVisibility(View.GONE);
            item.msgRead.setOnClickListener(null);
            item.msgRead.setText("已读");
            item.msgRead.setCompoundDrawablesWithIntrinsicBounds(null, readDrawable, null, null);
        } else {
            item.msgRead.setText("未读");
            item.msgRead.setCompoundDrawablesWithIntrinsicBounds(null, unReadDrawable, null, null);
            // The tag is the position at bind time, and onClick reads it back to know which
            // message was tapped.
            item.msgRead.setTag(position);
            item.msgRead.setOnClickListener(this);
            item.mMessageNews.setVisibility(View.VISIBLE);
        }
        item.mMessageDate.setText(DateUtils.getTimes(message.getAddTime(), true));
        // The content area and the delete button are wired for every row, read or not.
        item.msgContentLayout.setTag(position);
        item.msgContentLayout.setOnClickListener(this);
        item.msgDelete.setTag(position);
        item.msgDelete.setOnClickListener(this);
        switch (type) {
            case 3:
                // 96 and 172 are passed to Thumbnail.getHWThumb to build the path that is loaded
                // with rounded corners of 5.
                String liveImgPath = Thumbnail.getHWThumb(ext.getImage(), 96, 172);
                ImageLoadUtils.loadRoundImage(getContext(), liveImgPath, item.mLiveImg, 5);
                item.mLiveName.setText(ext.getName());
                item.mLiveContent.setText(ext.getDescription());
                break;
            case 4:
                // msgType "63" hides the name and gives the content two lines; any other value
                // shows the name with one line of content, and visibility is reset in both
                // branches for reused rows.
                if ("63".equals(message.getMsgType())) {
                    item.mOrderName.setVisibility(View.GONE);
                    item.mOrderContent.setMaxLines(2);
                } else {
                    item.mOrderName.setText(ext.getName());
                    item.mOrderContent.setMaxLines(1);
                    item.mOrderName.setVisibility(View.VISIBLE);
                }
                String orderImgPath = Thumbnail.getHWThumb(ext.getImage(), 96, 96);
                ImageLoadUtils.loadRoundImage(getContext(), orderImgPath, item.mOrderImg, 5);
                item.mOrderContent.setText(ext.getDescription());
                break;
            case 7:
                item.mSaleContent.setText(ext.getDescription());
                break;
            case 8:
                // msgType "83" shows a fixed local icon in place of ext's image and, like "63"
                // above, hides the name and allows two lines.
                if ("83".equals(message.getMsgType())) {
                    item.mStoreName.setVisibility(View.GONE);
                    ImageLoadUtils.loadImage(getContext(), R.mipmap.icon_xx_store_close_v3, item.mStoreImg);
                    item.mStoreContent.setMaxLines(2);
                    item.mStoreContent.setText(ext.getDescription());
                } else {
                    String storeImgPath = ext.getImage();
                    // An empty or null image path falls back to the default head icon instead of
                    // building a thumbnail.
                    if (TextUtils.isEmpty(storeImgPath)) {
                        ImageLoadUtils.loadImage(getContext(), R.mipmap.icon_default_head_v3, item.mStoreImg);
                    } else {
                        String imgPath = Thumbnail.getHWThumb(storeImgPath, 96, 96);
                        ImageLoadUtils.loadRoundImage(getContext(), imgPath, item.mStoreImg, 5);
                    }
                    item.mStoreName.setText(ext.getName());
                    item.mStoreContent.setMaxLines(1);
                    item.mStoreContent.setText(ext.getDescription());
                    item.mStoreName.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                item.mCardContent.setText(ext.getDescription());
                break;
            default:
                // System-style rows show the body plus an action label picked by getString from
                // msgType; a non-numeric msgType makes getString throw.
                item.mSysMsgContent.setText(message.getBody());
                item.mSysMsgDetail.setText(getString(message.getMsgType()));
                break;
        }
    }

    @Override
    public void onBindViewHolder(final Item item, int position, List<Object> payloads) {
        // Any non-empty payload is taken as a mark-read update and its contents are not inspected:
        // the row gets the read label and icon, its dot is hidden, its swipe menu is closed and
        // its read button stops listening.
        if (payloads.isEmpty()) {
            bindItem(item, position);
        } else {
            item.msgRead.setText("已读");
            item.msgRead.setCompoundDrawablesWithIntrinsicBounds(null, readDrawable, null, null);
            item.mMessageNews.setVisibility(View.GONE);
            item.msgSwipeLayout.quickClose();
            item.msgRead.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each view routed here must carry the Integer position tag set in bindItem, or the cast
        // fails.
        int position = (int) view.getTag();
        switch (id) {
            case R.id.item_msg_read:
                signMessage(position);
                break;
            case R.id.msg_content_layout:
                Message message = getMessage(position);
                if (message == null) {
                    return;
                }
                // Tapping the content of an unread message marks it read before any navigation.
                if (!message.isRead()) {
                    signMessage(position);
                }
                // Messages matched by unRedirect are only marked; all others are handed to
                // PushReceiverActivity with their msgType, ext, title, formatted date and body.
                if (!unRedirect(message)) {
                    PushReceiverActivity.clickSystemMessage(getContext(), message.getMsgType(), message.getExt(),
                            message.getTitle(), DateUtils.getTimes(message.getAddTime(), true), message.getBody());
                }
                break;
            case R.id.item_msg_delete:
                deleteMessage(position);
                break;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // The category rows are inflated with no parent, while the default row uses parent with
        // attach set to false, so only that layout gets layout params from the list.
        switch (type) {
            case 3:
                return new Item(getContext(), LayoutInflater.from(getContext())
                        .inflate(R.layout.item_message_live_detail_list, null), type);
            case 4:
                return new Item(getContext(), LayoutInflater.from(getContext())
                        .inflate(R.layout.item_message_order_detail_list, null), type);
            case 7:
                return new Item(getContext(), LayoutInflater.from(getContext())
                        .inflate(R.layout.item_message_sale_detail_list, null), type);
            case 8:
                return new Item(getContext(), LayoutInflater.from(getContext())
                        .inflate(R.layout.item_message_store_detail_list, null), type);
            case 6:
                return new Item(getContext(), LayoutInflater.from(getContext())
                        .inflate(R.layout.item_message_card_detail_list, null), type);
            default:
                return new Item(getContext(), LayoutInflater.from(getContext())
                        .inflate(R.layout.item_message_detail_list, parent, false), type);
        }
    }

    // Messages whose click opens no target page
    private boolean unRedirect(Message message) {
        // Because && binds tighter than ||, this matches exactly three pairs: type 0 with msgType
        // "3", and type 3 with msgType "34" or "35".
        return message.getType() == 0 && message.getMsgType().equals("3") ||
                message.getType() == 3 && message.getMsgType().equals("34") ||
                message.getType() == 3 && message.getMsgType().equals("35");
    }

    private String getString(String msgType) {
        // Integer.valueOf throws NumberFormatException on a non-numeric or null msgType; codes not
        // listed, and codes 3, 34 and 35, give an empty label.
        switch (Integer.valueOf(msgType)) {
            case 1: return "去逛逛农产品";
            case 2: return "去看看";
            case 3: return "";
            case 4: return "加入圈子";
            case 6: return "查看公告详情";
            case 7: return "重新提交申请";
            case 8: return "重新提交申请";
            case 9: return "去看看";
            case 11: return "查看我的运营商";
            case 12: return "查看我的奖励";
            case 13: return "查看我的奖励";
            case 21: return "查看我的推广管理";
            case 22: return "查看我的奖励";
            case 31: return "进入直播会场";
            case 32: return "去看看";
            case 33: return "去看看";
            case 34: return "";
            case 35: return "";
            case 36: return "进入直播会场";
            case 37: return "我要去看看";
            case 38: return "我要去看看";
            case 41: return "查看我的订单";
            case 42: return "查看我的订单";
            default: return "";
        }
    }

    /**
     * Called with the row's tag position when its delete button is tapped.
     */
    public abstract void deleteMessage(int position);

    /**
     * May return null; bindItem and onClick then leave the row alone, but MessageTypeAdapter-style
     * callers elsewhere do not check.
     */
    public abstract Message getMessage(int position);

    /**
     * Called from the read button and from a content tap on an unread message; the payload branch
     * of onBindViewHolder is the matching partial refresh, but nothing here issues it.
     */
    public abstract void signMessage(int position);

    /**
     * Holds the views of one row; the common views are looked up for every layout, and only the
     * category views that match type are set.
     */
    public static class Item extends BaseAdapter.Item {

        private TextView mMessageTitle;
        private ImageView mMessageNews;
        private TextView mMessageDate;
        private TextView msgRead;
        private TextView msgDelete;
        private LinearLayout msgContentLayout;
        private SwipeDelMenuLayout msgSwipeLayout;
        private ImageView mLiveImg;
        private TextView mLiveName;
        private TextView mLiveContent;
        private ImageView mOrderImg;
        private TextView mOrderName;
        private TextView mOrderContent;
        private TextView mSaleContent;
        private ImageView mStoreImg;
        private TextView mStoreName;
        private TextView mStoreContent;
        private TextView mCardContent;
        private TextView mSysMsgContent;
        private TextView mSysMsgDetail;

        /**
         * type must equal the adapter's type, because a mismatch leaves the fields bindItem writes
         * to null.
         */
        public Item(Context context, View itemView, int type) {
            super(context, itemView);
            mMessageTitle = (TextView) itemView.findViewById(R.id.item_msg_title);
            mMessageNews = (ImageView) itemView.findViewById(R.id.iv_msg_news);
            mMessageDate = (TextView) itemView.findViewById(R.id.item_msg_date);
            msgContentLayout = (LinearLayout) itemView.findViewById(R.id.msg_content_layout);
            msgSwipeLayout = (SwipeDelMenuLayout) itemView.findViewById(R.id.msg_swipe_layout);
            msgRead = (TextView) itemView.findViewById(R.id.item_msg_read);
            msgDelete = (TextView) itemView.findViewById(R.id.item_msg_delete);
            // The cases mirror onCreateViewHolder and bindItem, so a new category needs a layout,
            // lookups here and a bind branch.
            switch (type) {
                case 3:
                    mLiveImg = (ImageView) itemView.findViewById(R.id.item_live_img);
                    mLiveName = (TextView) itemView.findViewById(R.id.item_live_name);
                    mLiveContent = (TextView) itemView.findViewById(R.id.item_live_content);
                    break;
                case 4:
                    mOrderImg = (ImageView) itemView.findViewById(R.id.item_order_img);
                    mOrderName = (TextView) itemView.findViewById(R.id.item_order_name);
                    mOrderContent = (TextView) itemView.findViewById(R.id.item_order_content);
                    break;
                case 7:
                    mSaleContent = (TextView) itemView.findViewById(R.id.item_sale_content);
                    break;
                case 8:
                    mStoreImg = (ImageView) itemView.findViewById(R.id.item_store_img);
                    mStoreName = (TextView) itemView.findViewById(R.id.item_store_name);
                    mStoreContent = (TextView) itemView.findViewById(R.id.item_store_content);
                    break;
                case 6:
                    mCardContent = (TextView) itemView.findViewById(R.id.item_card_content);
                    break;
                default:
                    mSysMsgContent = (TextView) itemView.findViewById(R.id.item_sys_msg_content);
                    mSysMsgDetail = (TextView) itemView.findViewById(R.id.item_sys_msg_detail);
                    break;
            }
        }
    }
}
