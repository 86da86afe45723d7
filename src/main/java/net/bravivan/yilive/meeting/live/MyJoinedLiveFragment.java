/*
 * Lists the live sessions the current user has joined, page by page, with a search box, replay
 * buttons and deletion of selected or all loaded entries. refresh resets paging and calls
 * getNextPage, whose reply appends to joinedLives, which the adapter built in init reads directly.
 * The isEdit flag and the selections map are shared by the adapter, the title buttons set up by
 * edit and finishEdit, and the remove helpers. A successful remove clears selections and
 * refreshes.
 */
package net.bravivan.yilive.meeting.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 我参与过的直播
 */
public class MyJoinedLiveFragment extends BaseNotifyFragment implements PageLoadView {

    /**
     * Number of the last page requested, 0 before any request. The first getNextPage therefore
     * asks for page 1, and startLoading and finishLoading compare it with 1 to decide on the
     * full-screen loader.
     */
    private int pageNo = 0;
    private EditText editText;
    private String name;
    private View removeButton;
    private RefreshableRecyclerView recyclerView;
    /**
     * Rows of every page loaded since the last refresh, in arrival order.
     */
    private List<JoinedLive> joinedLives;
    private RecyclerView.Adapter adapter;
    private boolean isEdit = false;
    /**
     * Maps a live id to its checked flag. Unchecking stores false instead of removing the key, so
     * readers must test the value, as isSelected and removeSelected do.
     */
    private HashMap<String, Boolean> selections;

    public static MyJoinedLiveFragment newInstance(boolean fromHome) {
        return new MyJoinedLiveFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init must build the adapter before findViews hands it to the list; otherwise a null
        // adapter would be attached.
        init();
        setContentView(R.layout.fragment_mine_joined_live);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Puts the clear and edit buttons in the title bar and leaves edit mode. It is skipped
        // without a container activity, since finishEdit calls it directly.
        if (getContainerActivity() != null) {
            finishEdit();
        }
        refresh();
    }

    private void init() {
        joinedLives = new ArrayList<>();
        selections = new HashMap<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemViewType(int position) {
                // Two view types let notifyDataSetChanged, after isEdit flips, rebind every row
                // with the edit layout (2) or the plain one (1).
                return isEdit ? 2 : 1;
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType == 2 ? R.layout.item_my_live_joined_edit : R.layout.item_my_live_joined;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final JoinedLive live = joinedLives.get(position);

                // The banner keeps a 7:4 width-to-height ratio of the screen width minus 10dp. For
                // example, 1080px wide with 10dp as 30px gives (1080 - 30) / 7 * 4 = 600px.
                int bigImageHeight = (int) ((ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 10)) / 7f * 4f);
                holder.getView(R.id.live_banner_layout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bigImageHeight));
                ImageLoadUtils.loadBannerImage(getContext(), Utils.getBigImageUrl(live.getBackground()), holder.getImageView(R.id.live_banner));
                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(live.getHead()), holder.getImageView(R.id.live_company_head));
                holder.getTextView(R.id.live_name).setText(live.getName());
                holder.getTextView(R.id.live_circle_name).setText(live.getCircleName());

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.live_review:
                                VideoFragment.replay(getContext(), live.getName(), live.getId());
                                break;
                        }
                    }
                };
                holder.getView(R.id.live_review).setVisibility(live.isRepalyable() ? View.VISIBLE : View.GONE);
                holder.getView(R.id.live_review).setOnClickListener(onClickListener);
                if (isEdit) {
                    // Only the edit layout has the selection icon. Tapping it toggles the id, and
                    // the full rebind redraws the icon.
                    holder.getImageView(R.id.live_select).setImageResource(isSelected(live.id) ? R.mipmap.choice_pre : R.mipmap.choice_nor);
                    holder.getImageView(R.id.live_select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            select(live.getId());
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return joinedLives.size();
            }
        };
    }

    @Override
    protected void findViews() {
        editText = (EditText) findView(R.id.my_joined_live_search);
        removeButton = findView(R.id.my_joined_live_remove);
        recyclerView = (RefreshableRecyclerView) findView(R.id.my_joined_live_list);

        // A transparent 8dp divider spaces the cards. Swiping down restarts from page 1, and
        // reaching the end requests the next page.
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(getResources().getColor(android.R.color.transparent), ScreenUtil.dip2px(getActivity(), 8)));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action runs a query. It closes the keyboard, takes
                // the box text as the filter, reloads from page 1 and returns true to consume the
                // action. Other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.closeInputMethod(getActivity(), editText);
                    name = editText.getText().toString();
                    refresh();
                    handled = true;
                }
                return handled;
            }
        });
        // Shown only in edit mode. With nothing loaded it only shows a toast; otherwise
        // removeSelected runs from the dialog's clickNegativeButton.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (joinedLives.isEmpty()) {
                    ToastUtil.show("无参与直播记录");
                } else {
                    final TwoButtonDialog dialog = TwoButtonDialog.newInstance("删除观看过的直播", "取消", "确定");
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {

                        }

                        @Override
                        public void clickNegativeButton() {
                            removeSelected();
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * Replaces the title buttons with a single done button, shows the remove button and rebinds
     * rows with the selectable layout. selections is empty here, since finishEdit cleared it and
     * rows cannot be selected outside edit mode.
     */
    private void edit() {
        getContainerActivity().getActionLayout().removeAllViews();
        getContainerActivity().addTextButton("完成", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishEdit();
            }
        });
        removeButton.setVisibility(View.VISIBLE);
        isEdit = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * The action layout is emptied first so repeated calls do not stack buttons. The method then
     * adds clear-all (with confirmation) and edit, hides the remove button, drops every selection
     * and rebinds rows with the plain layout.
     */
    private void finishEdit() {
        getContainerActivity().getActionLayout().removeAllViews();
        getContainerActivity().addTextButton("清空", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (joinedLives.isEmpty()) {
                    ToastUtil.show("无参与直播记录");
                } else {
                    final TwoButtonDialog dialog = TwoButtonDialog.newInstance("清空所有观看过的直播", "取消", "确定");
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {

                        }

                        @Override
                        public void clickNegativeButton() {
                            removeAll();
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            }
        });
        getContainerActivity().addTextButton("编辑", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit();
            }
        });
        removeButton.setVisibility(View.GONE);
        isEdit = false;
        selections.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips the flag for one id, treating an unknown id as unchecked, then rebinds all rows so the
     * icon updates.
     */
    private void select(String liveId) {
        selections.put(liveId, !isSelected(liveId));
        adapter.notifyDataSetChanged();
    }

    /**
     * The containsKey check stops get from returning null for an unknown id, which unboxing to
     * boolean would turn into a NullPointerException.
     */
    private boolean isSelected(String liveId) {
        return selections.containsKey(liveId) && selections.get(liveId);
    }

    /**
     * Joins only the ids of loaded rows, comma-separated with no trailing comma: ids a, b and c
     * give "a,b,c". Entries on pages not yet loaded are left out.
     */
    private void removeAll() {
        String ids = "";
        for (JoinedLive joinedLive : joinedLives) {
            if (!TextUtils.isEmpty(ids)) {
                ids += ",";
            }
            ids += joinedLive.getId();
        }
        remove(ids);
    }

    /**
     * Joins the ids the same way as removeAll, but only the checked ones, in the HashMap's
     * iteration order. If nothing is checked, a toast asks the user to tick items and no request
     * is sent.
     */
    private void removeSelected() {
        String ids = "";
        for (String id : selections.keySet()) {
            if (selections.get(id)) {
                if (!TextUtils.isEmpty(ids)) {
                    ids += ",";
                }
                ids += id;
            }
        }
        if (TextUtils.isEmpty(ids)) {
            ToastUtil.show("请勾选");
        } else {
            remove(ids);
        }
    }

    @Override
    public void refresh() {
        // Notifies the adapter right after clearing so no row reads a removed item. Load-more is
        // re-enabled because an earlier last page or failure turned it off.
        pageNo = 0;
        joinedLives.clear();
        recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // The counter is advanced before the request, so the page sent and requestedPage agree.
        // After a refresh pageNo is 0, so this asks for page 1.
        pageNo++;
        // Captured per request so its callbacks can tell whether a refresh has since reset the
        // counter. For example, page 3 is pending when refresh sets pageNo to 1; the page-3 reply
        // sees 3 > 1 and is dropped rather than appended to the new list.
        final int requestedPage = pageNo;
        // Page size is fixed at 20 and status at 2. name carries the search filter and is null
        // until a search.
        RequestBuilder requestBuilder = RequestBuilder.get()
                .url("https://api.live-app.example/meeting/joined")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20")
                .addParameter("userId", AppUser.getUser().getId() + "")
                .addParameter("status", "2")
                .addParameter("name", name);
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            // A failure turns load-more off until the next refresh re-enables it.
            @Override
            public void onFail(Throwable e) {
                // A page past the counter was asked for before a refresh reset it.
                if (requestedPage > pageNo) {
                    return;
                }
                finishLoading();
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response result) {
                if (requestedPage > pageNo) {
                    return;
                }
                finishLoading();
                if (result.isSuccess()) {
                    PageData data = result.convertDataToObject(PageData.class);
                    List<JoinedLive> liveList = data.convertData(JoinedLive.class);
                    joinedLives.addAll(liveList);
                    adapter.notifyDataSetChanged();
                    // A page shorter than the 20 requested is treated as the last one and stops
                    // further load-more calls.
                    if (liveList.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // The empty view appears only when nothing at all has been loaded, i.e. no
                    // joined lives or no match for the search.
                    if (joinedLives.isEmpty()) {
                        loadingEmpty("您还没有观看过直播");
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // The full-screen loader is used only for the first page; later pages rely on the list's
        // load-more indicator. pageNo is read when the callback runs, not the captured
        // requestedPage.
        if (pageNo == 1) {
            showLoading();
        }
    }

    @Override
    public void finishLoading() {
        if (pageNo == 1) {
            hideLoading();
        }
        // complete() ends the swipe-refresh or load-more state whatever the page.
        recyclerView.complete();
    }

    /**
     * Sends the comma-joined ids as meetingIds. On success it clears selections and reloads from
     * page 1, staying in edit mode if it was on. On failure or a server error it only shows a
     * toast, keeping the list and selections.
     */
    private void remove(String meetingId) {
        request(RequestBuilder.get().url("https://api.live-app.example/meeting/deletejoined").addParameter("meetingIds", meetingId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("删除失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("删除成功");
                    selections.clear();
                    refresh();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * One row of the joined list, built from each page's data by convertData in getNextPage. The
     * adapter uses its id, name, circle name, images and replay flag.
     */
    public static class JoinedLive {

        private String description;
        private int estate;
        private String id;
        private int status;
        private String head;
        private String background;
        private String name;
        private long beginTime;
        private String circleName;
        private boolean repalyable;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCircleName() {
            return circleName;
        }

        public String getHead() {
            return head;
        }

        public String getBackground() {
            return background;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public int getStatus() {
            return status;
        }

        public boolean isRepalyable() {
            return repalyable;
        }

        public String getDescription() {
            return description;
        }

        public int getEstate() {
            return estate;
        }
    }

}
