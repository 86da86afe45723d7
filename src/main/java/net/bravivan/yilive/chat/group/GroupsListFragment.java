/*
 * Lists the user's groups in two expandable sections, created groups first and joined groups
 * second. Both come from one request made on each resume and on pull-to-refresh. refresh empties
 * all three lists before refreshData appends to them, so sections never pile up across reloads.
 * Tapping a group opens its chat, with the role set by which section the group was in, and a
 * toolbar button starts group creation by choosing members.
 */
package net.bravivan.yilive.chat.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.chat.ChatFragment;
import net.bravivan.yilive.chat.adapter.GroupsListAdapter;
import net.bravivan.yilive.chat.adapter.listener.OnRecyclerViewListener;
import net.bravivan.yilive.chat.bean.GroupBean;
import net.bravivan.yilive.chat.bean.GroupDescBean;
import net.bravivan.yilive.chat.bean.base.RecyclerViewData;
import net.bravivan.yilive.utils.ToastUtil;

public class GroupsListFragment extends BaseNotifyFragment implements PageLoadView, OnRecyclerViewListener.OnItemClickListener {

    protected boolean hidden;

    /**
     * Section list given to the adapter; each entry pairs a header bean with one of the two child
     * lists below.
     */
    private List<RecyclerViewData> mDatas;
    private List<GroupBean> mineDatas;
    private List<GroupBean> joinDatas;

    private GroupsListAdapter adapter;
    private RefreshableRecyclerView refreshView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        initViews();

    }

    private void init() {
        mineDatas = new ArrayList<>();
        joinDatas = new ArrayList<>();
        mDatas = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter receives mDatas itself, so refresh and refreshData change that list and then
        // tell the adapter to redraw.
        adapter = new GroupsListAdapter(getActivity(), mDatas);
        adapter.setOnItemClickListener(this);
        refreshView.getRecyclerView().setAdapter(adapter);
        refreshView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        getContainerActivity().addImageButton(R.drawable.icon_group_add, "创建", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the member chooser in its CHOOSE_NEW_MEMBER mode with an empty group id,
                // passing this fragment as the result target.
                ChooseMemberFragment.chooseMemners(GroupsListFragment.this, "", ChooseMemberFragment.CHOOSE_NEW_MEMBER);

            }
        });

    }

    @Override
    public void refresh() {
        // All three lists are cleared first because refreshData only appends; without this step,
        // each resume would add two more sections.
        mineDatas.clear();
        joinDatas.clear();
        mDatas.clear();
        refreshData();
    }

    @Override
    public void getNextPage() {

    }

    @Override
    public void startLoading() {
        // Turns on the swipe indicator so reloads started from onResume also show progress, not
        // only pull-to-refresh.
        refreshView.getSwipeRefreshLayout().setRefreshing(true);
        resetLoading();
    }

    @Override
    public void finishLoading() {
        refreshView.complete();
    }


    @Override
    public void onGroupItemClick(int groupViewType, int parentPosition, View view) {

    }

    @Override
    public void onChildItemClick(int groupViewType, int parentPosition, int position, View view) {

        // parentPosition picks the section and position picks the group within it.
        GroupBean bean = (GroupBean) mDatas.get(parentPosition).getChild(position);
        // the first section holds the groups created by the user
        int roleType = (parentPosition == 0 ? 1 : 2);
        ChatFragment.intialGroupChat(getActivity(), bean.getGroupid(), roleType, bean.getGroupName(), bean.getGrouphead());

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        // refresh runs before super.onResume, so every return to this screen reloads both
        // sections.
        refresh();
        super.onResume();
    }

    private void refreshData() {

        String url = "https://api.ytlive.cn/usergroup/findGroup";
        RequestBuilder builder = RequestBuilder.get().url(url);

        RequestListener listener = new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable error) {
                finishLoading();
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();

                if (response.isSuccess()) {
                    mineDatas.addAll(response.convertDataTypeToList("myGroup", GroupBean.class));
                    joinDatas.addAll(response.convertDataTypeToList("joinGroup", GroupBean.class));
                    // Both sections are added even when empty, each header carrying its child
                    // count; for example, 2 created and 0 joined groups give headers with counts 2
                    // and 0.
                    GroupDescBean bean1 = new GroupDescBean("我创建的群", mineDatas.size());
                    mDatas.add(new RecyclerViewData(bean1, mineDatas, false));
                    GroupDescBean bean2 = new GroupDescBean("我加入的群", joinDatas.size());
                    mDatas.add(new RecyclerViewData(bean2, joinDatas, false));
                    adapter.notifyRecyclerViewData();
                    // The created-groups section starts expanded.
                    adapter.setExpand(0);

                    if (mDatas.isEmpty()) {
                        loadingEmpty();
                    }

                } else {
                    // A failure response shows the server message and leaves the list empty, since
                    // refresh already cleared it.
                    ToastUtil.show(response.getMessage());
                }
            }
        };
        request(builder, listener);


    }


}
