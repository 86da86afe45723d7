/*
 * Shows the user's meeting red-packet screen: a header with avatar and in/out totals, and a paged
 * list of meetings whose rows can expand to show that meeting's red-packet records. On view
 * creation, one request fills the totals and refresh() starts paging the meeting list; later pages
 * are fetched on load-more through getNextPage(). Tapping a meeting row makes it the single
 * expanded row (currentItem), clears the shared meetingReds list and fetches page 1 of its
 * records. The rebind that follows shows the inner list and, when more pages exist, a footer that
 * appends further pages to the same list. Tapping a record opens a trade detail screen with that
 * record's fields.
 */
package net.bravivan.yilive.live.red;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.InnerListView;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.live.red.entity.Meeting;
import net.bravivan.yilive.live.red.entity.MeetingRed;
import net.bravivan.yilive.live.red.entity.MeetingRedTotal;
import net.bravivan.yilive.money.TradeDetailFragment;
import net.bravivan.yilive.money.entity.PageData;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * Description:我的会议红包
 */
public class MeetingRedFragment extends BaseNotifyFragment implements PageLoadView {
    /**
     * Header labels for the counts and amounts of received and sent packets, filled by
     * getInAndOutAmount().
     */
    private TextView meetingRedIn;
    private TextView meetingRedOut;
    private TextView meetingMoneyIn;
    private TextView meetingMoneyOut;
    private RefreshableRecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Outer adapter over meetings; every bound row delegates to getMeetingRedListRecord().
     */
    private RecyclerView.Adapter adapter;
    /**
     * One adapter instance shared by every row's inner list; only the expanded row shows it, so it
     * holds one meeting's records at a time.
     */
    private MeetingRedListAdapter meetingRedListAdapter;
    /**
     * Meetings loaded so far; each successful page is appended, and refresh() empties it.
     */
    private List<Meeting> meetings;
    /**
     * Page index of the meeting list; refresh() sets 0 and getNextPage() increments before each
     * request, so the first request asks for page 1.
     */
    private int meetingPageNo = 0;
    /**
     * Page index of the expanded row's record list; reset to 1 on each row tap or refresh and
     * incremented by the footer's load-more.
     */
    private int meetingRedPageNo = 0;
    /**
     * Records of the expanded meeting, backing meetingRedListAdapter; cleared on each row tap and
     * on refresh.
     */
    private List<MeetingRed> meetingReds;
    /**
     * Reused for every trade-detail jump; its five keys are overwritten each time.
     */
    private Bundle bundle;
    /**
     * Adapter position of the expanded meeting row, or -1 when none is expanded.
     */
    private int currentItem = -1;
    /**
     * Last page returned for the record list; addLoadMoreFooterView() reads its next-page flag,
     * and it stays null until the first record request succeeds.
     */
    private PageData meetingRedData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_meeting_red);
        // init() must run before findViews(), because findViews() attaches the adapter and divider
        // that init() creates.
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The totals request and the first meeting-list page are sent one after the other; each
        // callback updates only its own views.
        getInAndOutAmount();
        refresh();
    }

    private void init() {
        meetings = new ArrayList<>();
        meetingReds = new ArrayList<>();
        bundle = new Bundle();
        // One-pixel white divider between meeting rows.
        itemDecoration = new ColorDivider(Color.parseColor("#ffffff"), 1);
        initAdapter();
    }

    private void initAdapter() {
        meetingRedListAdapter = new MeetingRedListAdapter();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder easyViewHolder, int position) {
                getMeetingRedListRecord(easyViewHolder, position);
            }

            @Override
            public int getItemCount() {
                return meetings.size();
            }

            @Override
            public int getItemLayout(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                return R.layout.item_meeting_red;
            }
        };
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.meeting_list);
        // Pull-to-refresh restarts paging from the first page.
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Reaching the end asks for the next meeting page; setCanLoadMore(false) in the request
        // callbacks stops this until refresh() re-enables it.
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getRecyclerView().addItemDecoration(itemDecoration);
        ImageView imageView = (ImageView) findViewById(R.id.meeting_head);
        String image = AppUser.getUser().getHead();
        // Without a stored avatar URL a bundled default image is shown; otherwise a reduced-size
        // URL from Utils.getSmallImageUrl is loaded as a circle.
        if (TextUtils.isEmpty(image)) {
            ImageLoadUtils.loadImage(BravivanApp.getInstance(), R.mipmap.icon_default_head_v3, imageView);
        } else {
            ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(image), imageView);
        }
        meetingRedIn = (TextView) findViewById(R.id.meeting_red_in);
        meetingRedOut = (TextView) findViewById(R.id.meeting_red_out);
        meetingMoneyIn = (TextView) findViewById(R.id.meeting_money_in);
        meetingMoneyOut = (TextView) findViewById(R.id.meeting_money_out);
    }

    /**
     * Fetches the user's received and sent red-packet counts and amounts and writes them into the
     * four header labels; a non-success response shows the server message instead.
     */
    private void getInAndOutAmount() {
        request(RequestBuilder.post()
                        .url("https://pay.company.example/service/user/findInAndOutAmount").useCookie("https://pay.company.example")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            MeetingRedTotal meetingRedTotal = response.convert(MeetingRedTotal.class);
                            meetingRedIn.setText("收到红包(" + meetingRedTotal.getCountIn() + "个)");
                            meetingRedOut.setText("发放红包(" + meetingRedTotal.getCountOut() + "个)");
                            String mIn = Utils.getMoneyString(meetingRedTotal.getTotalInAmount());
                            String mOut = Utils.getMoneyString(meetingRedTotal.getTotalOutAmount());
                            meetingMoneyIn.setText(mIn);
                            meetingMoneyOut.setText(mOut);
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Requests page meetingPageNo of the meeting list, 20 per page, and appends the result to
     * meetings. Load-more is switched off when the page has no next page, when the server reports
     * failure, or when the request itself fails.
     */
    private void getRedPackageRecord() {
        request(RequestBuilder.post()
                        .url("https://pay.company.example/service/user/findRedPackageRecord")
                        .useCookie("https://pay.company.example")
                        .addParameter("pageindex", meetingPageNo + "")
                        .addParameter("pagecount", "20")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        finishLoading();
                        recyclerView.setCanLoadMore(false);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        finishLoading();
                        if (response.isSuccess()) {
                            PageData pageData = response.convert(PageData.class);
                            // Appends rather than replaces because earlier pages are already
                            // shown; refresh() clears the list before page 1.
                            meetings.addAll(pageData.convertList(Meeting.class));
                            adapter.notifyDataSetChanged();
                            if (!pageData.isHasNextPage()) {
                                recyclerView.setCanLoadMore(false);
                            }
                        } else {
                            ToastUtil.show(response.getMsg());
                            recyclerView.setCanLoadMore(false);
                        }
                    }
                });

    }

    /**
     * Fetches one page of records for a meeting and appends them to meetingReds. way 0 is the
     * first page after a row is expanded: the outer adapter is notified so the row is rebound,
     * which makes the inner list visible and adds the footer. way 1 is a footer load-more: the
     * footer is removed once no next page remains, and only the inner adapter is notified.
     */
    private void getRedPackageRecordByMeetId(Long meetId, final int way, final InnerListView meetingRedList) {
        request(RequestBuilder.post()
                        .url("https://pay.company.example/service/user/findRedPackageRecordByMeetId").useCookie("https://pay.company.example")
                        .addParameter("pageindex", meetingRedPageNo + "")
                        .addParameter("pagecount", "20")
                        .addParameter("meetId", meetId + "")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        finishLoading();
                        if (way == 1) {
                            // Rolls back the increment made by the footer click, so tapping it
                            // again asks for the same page.
                            meetingRedPageNo--;
                        }
                    }

                    @Override
                    public void onSuccess(Response response) {
                        finishLoading();
                        if (response.isSuccess()) {
                            // Kept in a field so addLoadMoreFooterView() can check the next-page
                            // flag during the rebind.
                            meetingRedData = response.convert(PageData.class);
                            meetingReds.addAll(meetingRedData.convertList(MeetingRed.class));
                            // With zero total records nothing is notified, so after an expand the
                            // row is not rebound and its inner list stays hidden.
                            if (meetingRedData.getTotalCount() != 0) {
                                switch (way) {
                                    case 0:
                                        adapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        if (!meetingRedData.isHasNextPage()) {
                                            removeLoadMoreFooterView(meetingRedList);
                                        }
                                        meetingRedListAdapter.notifyDataSetChanged();
                                        break;
                                }
                            }
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Binds one meeting row at position: name, totals, the shared inner list, and a click handler
     * that toggles expansion.
     */
    private void getMeetingRedListRecord(final EasyViewHolder easyViewHolder, final int position) {
        final Meeting meeting = meetings.get(position);
        TextView textView = easyViewHolder.getTextView(R.id.meeting_name);
        String meetName = meeting.getMeetName();
        String meetName2 = meeting.getMeetName2();
        // The second name is shown whenever it is non-null, otherwise the first.
        if (meetName2 == null) {
            textView.setText(meetName);
        } else {
            textView.setText(meetName2);
        }
        easyViewHolder.getTextView(R.id.meeting_total_in).setText("收:" + Utils.getMoneyString(meeting.getTotalInAmount()));
        easyViewHolder.getTextView(R.id.meeting_total_out).setText("支" + Utils.getMoneyString(meeting.getTotalOutAmount()));
        final InnerListView meetingRedList = (InnerListView) easyViewHolder.getView(R.id.meeting_red_list);
        // Each row gets the same inner adapter; the visibility set below decides which row
        // actually shows it.
        meetingRedList.setAdapter(meetingRedListAdapter);
        // Example: with row 2 expanded, tapping row 5 sets currentItem to 5, rebinds row 2 so it
        // collapses, and requests row 5's records; tapping row 5 again sets currentItem to -1 and
        // hides its list.
        easyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous meeting's records are dropped before this meeting's are fetched.
                meetingReds.clear();
                meetingRedListAdapter.notifyDataSetChanged();
                meetingRedPageNo = 1;
                int previous = currentItem;
                // The tag round-trip yields position, which is compared with currentItem to decide
                // between expanding and collapsing.
                easyViewHolder.itemView.setTag(position);
                int temp = (int) easyViewHolder.itemView.getTag();
                if (temp == currentItem) {
                    currentItem = -1;
                } else {
                    currentItem = temp;
                }
                // Rebinds the previously expanded row so its list is hidden and its footer
                // removed.
                if (previous != -1 && previous != currentItem) {
                    adapter.notifyItemChanged(previous);
                }
                if (currentItem == position) {
                    // As with the name, the second id is used whenever it is non-null.
                    Long meetId = meeting.getMeetId();
                    Long meetId2 = meeting.getMeetId2();
                    if (meetId2 == null) {
                        getRedPackageRecordByMeetId(meetId, 0, meetingRedList);
                    } else {
                        getRedPackageRecordByMeetId(meetId2, 0, meetingRedList);
                    }
                } else {
                    // Collapsing hides the list directly, with no rebind.
                    meetingRedList.setVisibility(View.GONE);
                    removeLoadMoreFooterView(meetingRedList);
                }
            }
        });
        // Runs on every bind, so notifyDataSetChanged() and notifyItemChanged() reapply the
        // expansion state to recycled rows.
        if (currentItem == position) {
            meetingRedList.setVisibility(View.VISIBLE);
            addLoadMoreFooterView(meetingRedList, position);
        } else {
            meetingRedList.setVisibility(View.GONE);
            removeLoadMoreFooterView(meetingRedList);
        }
    }

    /**
     * Adds a load-more footer under the expanded row's list when the last record page reports a
     * next page, first removing any earlier footer so repeated binds don't stack them. The footer
     * view is stored as the list's tag for removeLoadMoreFooterView(). Nothing happens before the
     * first record page arrives.
     */
    private void addLoadMoreFooterView(final InnerListView meetingRedList, final int position) {
        if (meetingRedData == null) {
            return;
        }
        if (meetingRedData.isHasNextPage()) {
            removeLoadMoreFooterView(meetingRedList);
            View footerView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null);
            meetingRedList.addFooterView(footerView);
            meetingRedList.setTag(footerView);
            TextView loadMore = (TextView) footerView.findViewById(R.id.load_more);
            loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page number is incremented before the request; a failed request
                    // decrements it again.
                    meetingRedPageNo++;
                    // Reads the meeting at the position captured when the footer was added.
                    Long meetId = meetings.get(position).getMeetId();
                    Long meetId2 = meetings.get(position).getMeetId2();
                    if (meetId2 == null) {
                        getRedPackageRecordByMeetId(meetId, 1, meetingRedList);
                    } else {
                        getRedPackageRecordByMeetId(meetId2, 1, meetingRedList);
                    }
                }
            });
        }
    }

    /**
     * Removes the footer recorded in the list's tag; when the tag is null nothing is removed.
     */
    private void removeLoadMoreFooterView(InnerListView meetingRedList) {
        View footerView = (View) meetingRedList.getTag();
        if (footerView != null) {
            meetingRedList.removeFooterView(footerView);
        }
    }

    /**
     * ListView adapter over meetingReds; item ids are plain positions.
     */
    private class MeetingRedListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return meetingReds.size();
        }

        @Override
        public Object getItem(int position) {
            return meetingReds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder stored as the view's tag.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_meeting_red_detail, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.showMeetingRed(meetingReds, position);
            // The listener is replaced on each bind, so it uses the current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendTradeDetail(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Copies the record's order number, type, amount, time and description into the shared bundle
     * and opens TradeDetailFragment with them.
     */
    private void sendTradeDetail(int position) {
        String orderNumber = meetingReds.get(position).getOrderNumber();
        String tranType = meetingReds.get(position).getTranType();
        double amount = meetingReds.get(position).getAmount();
        String addTime = meetingReds.get(position).getAddTime();
        String description = meetingReds.get(position).getDescription();
        bundle.putString("orderNumber", orderNumber);
        bundle.putString("tranType", tranType);
        bundle.putDouble("amount", amount);
        bundle.putString("addTime", addTime);
        bundle.putString("description", description);
        JumpUtil.jump(getContext(), TradeDetailFragment.class.getName(), "交易详情", bundle);
    }

    /**
     * Caches the five child views of a record row.
     */
    private static class ViewHolder {
        private ImageView headImage;
        private TextView redName;
        private TextView redAmount;
        private TextView redBack;
        private TextView redTime;

        public ViewHolder(View view) {
            headImage = (ImageView) view.findViewById(R.id.user_head);
            redName = (TextView) view.findViewById(R.id.red_name);
            redAmount = (TextView) view.findViewById(R.id.red_amount);
            redBack = (TextView) view.findViewById(R.id.red_back);
            redTime = (TextView) view.findViewById(R.id.red_time);
        }

        /**
         * Fills a record row. For the two transaction types checked first, the counterpart's
         * avatar (toHeadImg) is shown; for any other type, the record's own headImg is shown.
         * Incoming amounts (amountFlow true) are green with a plus sign and outgoing ones red with
         * a minus. The refund line appears only when the return amount is above zero.
         */
        private void showMeetingRed(List<MeetingRed> meetingReds, int position) {
            String tranType = meetingReds.get(position).getTranType();
            if ("红包领取".equals(tranType) || "红包打赏".equals(tranType)) {
                String toHeadImg = meetingReds.get(position).getToHeadImg();
                ImageLoadUtils.loadCircleImage(headImage.getContext(), toHeadImg, headImage);
            } else {
                String headImg = meetingReds.get(position).getHeadImg();
                ImageLoadUtils.loadCircleImage(headImage.getContext(), headImg, headImage);
            }
            redName.setText(tranType);
            String moneyString = Utils.getMoneyString(meetingReds.get(position).getAmount());
            boolean amountFlow = meetingReds.get(position).isAmountFlow();
            if (amountFlow) {
                redAmount.setTextColor(Color.parseColor("#009900"));
                redAmount.setText("+" + moneyString);
            } else {
                redAmount.setTextColor(Color.parseColor("#ff1c1c"));
                redAmount.setText("-" + moneyString);
            }
            double returnAmount = meetingReds.get(position).getReturnAmount();
            if (returnAmount <= 0) {
                redBack.setVisibility(View.GONE);
            } else {
                redBack.setVisibility(View.VISIBLE);
                redBack.setText("退:" + Utils.getMoneyString(returnAmount));
            }
            redTime.setText(meetingReds.get(position).getAddTime());

        }
    }

    /**
     * Resets both page counters, empties both lists, re-enables load-more and fetches the first
     * meeting page; getNextPage() turns meetingPageNo from 0 into 1.
     */
    @Override
    public void refresh() {
        meetingPageNo = 0;
        meetingRedPageNo = 1;
        meetings.clear();
        meetingReds.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }


    @Override
    public void getNextPage() {
        // Any expanded row shows collapsed on the next rebind.
        currentItem = -1;
        meetingPageNo++;
        getRedPackageRecord();
    }

    @Override
    public void startLoading() {
        // The swipe spinner is shown only for the first meeting page.
        if (meetingPageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called after each request, on success or failure, to end the list view's loading state.
        recyclerView.complete();
    }
}
