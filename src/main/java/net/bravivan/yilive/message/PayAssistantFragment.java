/*
 * Shows a paged list of payment notification messages from a wallet service and lets the user mark
 * them read, open a detail view or delete them. On creation the fragment logs in with a
 * cookie-saving request. Both outcomes of that login call refresh, which clears the list and loads
 * page 1. The recycler's load-more callback then asks for further pages of 20. Every later request
 * sends the saved cookie, so the login runs first. The `messages` list is shared by the adapter
 * and every network callback, and `payMsg` holds the latest single-message fetch, which rows
 * prefer when they bind.
 */
package net.bravivan.yilive.message;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.library.view.SwipeDelMenuLayout;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.message.model.PayAssistantMessage;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.PageData;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * Implements PageLoadView for the paging hooks refresh, getNextPage, startLoading and
 * finishLoading. Implements OnClickListener so each row's read label, delete button and content
 * area all route clicks to onClick, which tells them apart by view id and reads the row position
 * from the view tag.
 */
public class PayAssistantFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {

    private EasyAdapter adapter;
    /**
     * Rows in the order the pages arrived. The adapter reads its size and items straight from this
     * list, so every change here is followed by an adapter notify call.
     */
    private List<PayAssistantMessage> messages;
    /**
     * Number of the last page requested; 0 means none yet, so the next getNextPage asks for page
     * 1.
     */
    private int pageNo;
    private RefreshableRecyclerView recyclerView;
    private Drawable readDrawable, unReadDrawable;
    /**
     * Last message returned by signMsg or JumpSignMsg. Binding shows it in place of the list entry
     * with the same id, and refresh does not reset it.
     */
    private PayAssistantMessage payMsg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and drawables must exist before the adapter is handed to the recycler view
        // below.
        init();
        setContentView(R.layout.fragment_pay_msg_list);
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the login rather than calling refresh directly; the
                // login callbacks then call refresh.
                loginZFSys();
            }
        });

        // Both login callbacks call refresh, so the list loads even when the login fails.
        loginZFSys();
    }

    /**
     * Uses getContext, so it runs only after the fragment has a context; it loads the read and
     * unread icons and builds the adapter over `messages`.
     */
    private void init() {
        Resources resources = getContext().getResources();
        readDrawable = resources.getDrawable(R.mipmap.icon_xx_yidu_v3);
        unReadDrawable = resources.getDrawable(R.mipmap.icon_xx_weidu_v3);

        messages = new ArrayList();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_message_pay_assistant;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {

            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position, List<Object> payloads) {
                TextView mMsgRead = holder.getTextView(R.id.item_msg_read);
                ImageView mTipsNews = holder.getImageView(R.id.iv_msg_news);
                SwipeDelMenuLayout mMsgDel = (SwipeDelMenuLayout) holder.getView(R.id.msg_swipe_layout);
                // With no payloads the row is fully bound. The only payload this class sends is
                // the mark-read one, and that path just switches the row to its read look and
                // closes the swipe menu, leaving text, tags and listeners as they were.
                if (payloads.isEmpty()) {
                    PayAssistantMessage payAssistantMessage = messages.get(position);
                    // Example: if payMsg has id "a" and row 3 holds an older copy with id "a", row
                    // 3 is drawn from payMsg's fields.
                    if (payMsg != null && payAssistantMessage.getId().equals(payMsg.getId())) {
                        payAssistantMessage = payMsg;
                    }
                    // The add time is parsed with the pattern yyyy-MM-dd HH:mm:ss into
                    // milliseconds, then handed to DateUtils.getTimes for display.
                    holder.getTextView(R.id.item_msg_date).setText(DateUtils.getTimes(DateUtils.string2Millis(payAssistantMessage.getAddTime(), "yyyy-MM-dd HH:mm:ss"), true));
                    // Title prefix, amount, then a full stop. A type getTitle does not know yields
                    // an empty prefix, so only the amount and the stop show.
                    String content = getTitle(payAssistantMessage.getTranType(), payAssistantMessage.getSourceData()) + payAssistantMessage.getAmount() + "。";
                    holder.getTextView(R.id.item_pay_msg_content).setText(content);
                    // A read row drops its click listener, so the read label can no longer start
                    // signMsg. An unread row gets the position tag and the listener, and its
                    // new-message badge shows.
                    if (payAssistantMessage.isReadMessage()) {
                        mTipsNews.setVisibility(View.GONE);
                        mMsgRead.setOnClickListener(null);
                        mMsgRead.setText("已读");
                        mMsgRead.setCompoundDrawablesWithIntrinsicBounds(null, readDrawable, null, null);
                    } else {
                        mMsgRead.setText("未读");
                        mMsgRead.setCompoundDrawablesWithIntrinsicBounds(null, unReadDrawable, null, null);
                        mMsgRead.setTag(position);
                        mMsgRead.setOnClickListener(PayAssistantFragment.this);
                        mTipsNews.setVisibility(View.VISIBLE);//提示新消息
                    }
                    TextView mMsgDelete = holder.getTextView(R.id.item_msg_delete);
                    // Tags hold the position at bind time; onClick casts them back to int, so
                    // every clickable view here needs one.
                    mMsgDelete.setTag(position);
                    mMsgDelete.setOnClickListener(PayAssistantFragment.this);
                    holder.getView(R.id.msg_content_layout).setTag(position);
                    holder.getView(R.id.msg_content_layout).setOnClickListener(PayAssistantFragment.this);
                } else {
                    mMsgRead.setText("已读");
                    mMsgRead.setCompoundDrawablesWithIntrinsicBounds(null, readDrawable, null, null);
                    mTipsNews.setVisibility(View.GONE);
                    //恢复默认状态
                    mMsgDel.quickClose();
                }
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        };
    }

    /**
     * Maps a transaction type to the list title. For transfers, the second argument (the row's
     * source data) picks the direction, and any unmatched value gives an empty string.
     */
    private String getTitle(String tranType, String title) {
        switch (tranType) {
            case "结算":
                return "您收到一笔结算金额";
            case "直播代理":
            case "渠道发展":
            case "渠道合作":
                return "您收到一笔奖励";
            case "转账":
                // Every branch of the inner switch returns, so control never falls through into
                // the next outer case.
                switch (title) {
                    case "转入":
                        return "收到一笔转账";
                    case "转出":
                        return "转账通知";
                    default:
                        return "";
                }
            case "体验金":
                return "您收到一笔体验金";
            case "收款码奖励":
                return "您收到一笔奖励！";
            case "直播订单":
                return "您成功支付一笔订单";
            case "收款码":
                return "圈子到账通知";
            case "扫码牌成本费":
                return "支付成功";
        }
        return "";
    }

    /**
     * Builds the detail text as HTML: grey labels and dark values in font tags, with pairs
     * separated by two line breaks. The fields shown depend on the transaction type, and an
     * unknown type returns an empty string.
     */
    public static String getContent(PayAssistantMessage payAssistantMessage) {
        switch (payAssistantMessage.getTranType()) {
            case "结算":
                return "<font color='#888888'>转入账户：</font><font color='#333333'>"
                        + payAssistantMessage.getAmountAccount() + "</font><br><br><font color='#888888'>交易对象：</font><font color='#333333'>"
                        + payAssistantMessage.getUserName() + "</font><br><br><font color='#888888'>订单编号：</font><font color='#333333'>" + payAssistantMessage.getOrderNumber() + "</font>";
            // Both types share this case, so both are labelled with the same reward type.
            case "渠道发展":
            case "直播代理":
                return "<font color='#888888'>奖励类型：</font><font color='#333333'>渠道发展奖励</font><br><br><font color='#888888'>奖励来源：</font><font color='#333333'>"
                        + payAssistantMessage.getSourceData() + "</font><br><br><font color='#888888'>到账时间：</font><font color='#333333'>"
                        + payAssistantMessage.getAddTime() + "</font>";
            case "渠道合作":
                return "<font color='#888888'>奖励类型：</font><font color='#333333'>渠道合作奖励</font><br><br><font color='#888888'>奖励来源：</font><font color='#333333'>"
                        + payAssistantMessage.getSourceData() + "</font><br><br><font color='#888888'>到账时间：</font><font color='#333333'>"
                        + payAssistantMessage.getAddTime() + "</font>";
            case "体验金":
                return "<font color='#888888'>奖励类型：</font><font color='#333333'>体验金</font><br><br><font color='#888888'>到账时间：</font><font color='#333333'>"
                        + payAssistantMessage.getAddTime() + "</font><br><br><font color='#888888'>过期时间：</font><font color='#333333'>"
                        + payAssistantMessage.getEndTime() + "</font>";
            case "转账":
                // For transfers, the source data gives the direction. Incoming shows the payer;
                // outgoing shows the recipient and the source account. Any other value returns an
                // empty string.
                switch (payAssistantMessage.getSourceData()) {
                    case "转入":
                        return "<font color='#888888'>付款方：</font><font color='#333333'>"
                                + payAssistantMessage.getToUserName() + "</font><br><br><font color='#888888'>交易类型：</font><font color='#333333'>转账</font><br><br><font color='#888888'>到账时间：</font><font color='#333333'>"
                                + payAssistantMessage.getAddTime() + "</font>";
                    case "转出":
                        return "<font color='#888888'>转入方：</font><font color='#333333'>"
                                + payAssistantMessage.getToUserName() + "</font><br><br><font color='#888888'>转出账户：</font><font color='#333333'>"
                                + payAssistantMessage.getAmountAccount() + "</font><br><br><font color='#888888'>转入时间：</font><font color='#333333'>"
                                + payAssistantMessage.getAddTime() + "</font>";
                    default:
                        return "";
                }
            case "收款码奖励":
                return "<font color='#888888'>奖励类型：</font><font color='#333333'>收款码奖励</font><br><br><font color='#888888'>奖励来源：</font><font color='#333333'>"
                        + "示例商城" + "</font><br><br><font color='#888888'>到账时间：</font><font color='#333333'>"
                        + payAssistantMessage.getAddTime() + "</font>";
            case "扫码牌成本费":
                return "<font color='#888888'>付款方式：</font><font color='#333333'>"
                        + payAssistantMessage.getPayType() + "</font><br><br><font color='#888888'>交易对象：</font><font color='#333333'>示例商城</font><br><br><font color='#888888'>交易类型：</font><font color='#333333'>申请收款码</font>";
            case "收款码":
                return "<font color='#888888'>付款方式：</font><font color='#333333'>"
                        + payAssistantMessage.getPayType() + "</font><br><br><font color='#888888'>收款说明：</font><font color='#333333'>"
                        + "圈子收款码" + "</font><br><br><font color='#888888'>付款时间：</font><font color='#333333'>"
                        + payAssistantMessage.getAddTime() + "</font>";
            case "直播订单":
                return "<font color='#888888'>付款方式：</font><font color='#333333'>"
                        + payAssistantMessage.getPayType() + "</font><br><br><font color='#888888'>交易对象：</font><font color='#333333'>"
                        + payAssistantMessage.getSourceData() + "</font><br><br><font color='#888888'>交易类型：</font><font color='#333333'>"
                        + "直播订单" + "</font>";
            default:
                return "";
        }
    }

    @Override
    public void refresh() {
        // Resetting to 0 and emptying the list makes getNextPage ask for page 1. Load-more is
        // switched back on because a short page earlier may have switched it off.
        pageNo = 0;
        messages.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        getNextPage();
    }

    /**
     * 支付系统登录
     */
    private void loginZFSys() {
        // The login sends the user's sn and a fixed isStore value. saveCookie keeps the session
        // cookie that later useCookie requests send.
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/api/user/login")
                .saveCookie("https://pay.wallet.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn());
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                // The account is stored only on a success response, but the list reloads either
                // way.
                if (response.isSuccess()) {
                    WalletUser.setAccount(response.convert(Account.class));
                }
                refresh();
            }

            @Override
            public void onFail(Throwable e) {
                refresh();
            }
        });
    }

    @Override
    public void getNextPage() {
        // Incremented before the request; a failed request steps it back, so the same page is
        // asked for again.
        pageNo++;
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/service/systemMessage/findSystemMessageByPage")
                .useCookie("https://pay.wallet.example")
                .addParameter("pageindex", "" + pageNo)
                .addParameter("pagecount", "20");
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    PageData pageData  = response.convert(PageData.class);
                    List<PayAssistantMessage> list = pageData.convertList(PayAssistantMessage.class);

                    // A short page means the last page. Example: with 45 messages, pages 1 and 2
                    // return 20 each and page 3 returns 5, which switches load-more off. If the
                    // last page is exactly 20 long, one more request returns an empty list and
                    // switches it off then.
                    if (list.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    messages.addAll(list);
                    // The empty state shows only when the whole list is still empty, meaning the
                    // first page returned nothing.
                    if (messages.isEmpty()) {
                        loadingEmpty("暂无系统消息");
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                pageNo--;
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner; later pages skip it.
        if (pageNo==1){
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // getNextPage calls this on both success and failure, so complete runs whether or not the
        // page arrived.
        recyclerView.complete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result with no intent leaves every row as it was.
        if (intent == null) {
            return;
        }
        // A missing position extra defaults to 0, so row 0 gets the mark-read update. The payload
        // sends the bind into its partial path.
        int position = intent.getIntExtra("position", 0);
        adapter.notifyItemChanged(position, "标记已读");
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener is tagged with an Integer position first; the cast
        // unboxes it.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.item_msg_read:
                signMsg(position);
                break;
            case R.id.item_msg_delete:
                deleteMsg(position);
                break;
            case R.id.msg_content_layout:
                // Guards against a click arriving after refresh has emptied the list.
                if (messages.isEmpty()) {
                    return;
                }
                JumpSignMsg(position, messages.get(position).getId());
                break;
        }
    }

    /**
     * Fetches the message by id. On success the returned copy replaces the entry with the same id
     * and becomes payMsg, and the clicked row gets the mark-read partial update. On failure, or a
     * non-success response, a toast shows instead.
     */
    private void signMsg(final int position) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        String id = messages.get(position).getId();
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/service/systemMessage/findSystemMessageById")
                .useCookie("https://pay.wallet.example")
                .addParameter("id", id);
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("消息标记已读失败！");
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    payMsg = response.convert(PayAssistantMessage.class);
                    // The replacement is found by id, since the list may have changed while the
                    // request ran. The notify below still uses the clicked position.
                    int index = indexOfId(payMsg.getId());
                    if (index >= 0) {
                        messages.set(index, payMsg);
                    }
                    adapter.notifyItemChanged(position, "标记已读");
                } else {
                    ToastUtil.show("消息标记已读失败！");
                }
            }
        });
    }

    /**
     * Same fetch as signMsg, but on success it also opens the detail view with the fetched copy. A
     * non-success response shows the server's own message.
     */
    private void JumpSignMsg(final int position, String id) {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/service/systemMessage/findSystemMessageById")
                .useCookie("https://pay.wallet.example")
                .addParameter("id", id);
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("消息详情获取失败！");
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    payMsg = response.convert(PayAssistantMessage.class);
                    int index = indexOfId(payMsg.getId());
                    if (index >= 0) {
                        messages.set(index, payMsg);
                    }
                    adapter.notifyItemChanged(position, "标记已读");
                    PayAssistantDetailFragment.showDetail(getContext(), payMsg);
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Linear scan that returns the first row with a matching id, or -1 if there is none; with
     * duplicate ids only the first is found.
     */
    private int indexOfId(String id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Deletes on the server first. The row leaves the list only after a success response, so a
     * failed delete leaves the list unchanged.
     */
    private void deleteMsg(final int position) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        final String id = messages.get(position).getId();
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/service/systemMessage/deleteMessage")
                .useCookie("https://pay.wallet.example")
                .addParameter("id", id);
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("消息删除失败！");

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // The row is looked up again by id, since positions may have shifted since the
                    // click.
                    int index = indexOfId(id);
                    if (index >= 0) {
                        messages.remove(index);
                        adapter.notifyItemRemoved(index);
                        // Rebinds the rows from the removed index onward so their tags hold their
                        // new, shifted positions. Example: after removing row 2, the old row 3 is
                        // rebound with tag 2.
                        adapter.notifyItemRangeChanged(index, messages.size());
                    }
                    // Deleting the last remaining row shows the same empty state as an empty first
                    // page.
                    if (messages.isEmpty()) {
                        loadingEmpty("暂无系统消息");
                    }
                } else {
                    ToastUtil.show("消息删除失败！");
                }
            }
        });
    }
}
