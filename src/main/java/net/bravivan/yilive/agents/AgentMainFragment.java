/*
 * Home screen for either an agent or a sales consultant, chosen once from the current user when
 * the fragment is created. A header shows a summary fetched from the agent index request each time
 * the fragment resumes. Below it, a list of the user's members loads 20 per page; the page number,
 * the filter conditions from FilterController and the search keyword are all added to each list
 * request. refresh clears everything and asks for page 1, and load-more calls getNextPage for the
 * following page. Header taps open the account, invite code and share screens, and a toolbar
 * button loads the school question columns before opening them.
 */
package net.bravivan.yilive.agents;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.agents.filter.FilterController;
import net.bravivan.yilive.agents.model.AgentIndex;
import net.bravivan.yilive.agents.model.User;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.dialog.TwoButtonDialogWithRemind;
import net.bravivan.yilive.money.AccountFragment;
import net.bravivan.yilive.school.entity.ProblemColumn;
import net.bravivan.yilive.school.problem.ProblemColumnFragment;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 运营商、业务、顾问主页
 *
 */
public class AgentMainFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView, FilterController.Callback {

    /**
     * Set in init from the logged-in user. It picks the list endpoint, the relation badge versus a
     * hidden badge, the settings versus call button on each row, and which share and help page is
     * used.
     */
    private boolean isAgents = true;
    private TextView totalEarnTextView;
    private TextView inviteCodeTextView;
    private TextView userCountTextView;
    private EditText searchEditText;
    private View emptyView;
    private RefreshableRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Stays null until refreshAgent succeeds; share does nothing while it is null, but the invite
     * code screen is opened with it regardless.
     */
    private AgentIndex agentIndex;
    /**
     * Backing list for the adapter; getNextPage appends pages to it, and only refresh empties it.
     */
    private List<User> userList;

    /**
     * Number of the last page requested. It is 0 after refresh, so the next request asks for
     * pageNo 1.
     */
    private int page = 0;
    /**
     * Set only when the keyboard's search action fires; while it is null or empty, no keyword
     * parameter is sent.
     */
    private String searchValue;
    /**
     * Replaced as a whole by onChangeConditions; each entry becomes one request parameter.
     */
    private HashMap<String, String> filterConditions;

    private AppBarLayout appBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates.
        init();
        setContentView(R.layout.fragment_agents_main);
        findViews();
        // Runs after findViews because refresh uses emptyView and recyclerView.
        refresh();
    }

    private void init() {
        isAgents = AppUser.getUser().isAgent();
        userList = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_yys_user;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Rows come straight from userList, so the list must be changed only together with
                // a notifyDataSetChanged call.
                User user = userList.get(position);
                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(user.getHead()), holder.getImageView(R.id.agent_user_head));
                // Agents always get the agent badge and show the company name only for
                // enterprises. Other users get an enterprise, personal or no-verification badge,
                // with their company, real or nick name to match.
                if (user.isAgent()) {
                    holder.getImageView(R.id.agent_user_certification).setImageResource(R.mipmap.yys_verify_agent);
                    if (user.isEnterprise()) {
                        holder.getTextView(R.id.agent_user_name).setText(user.getCompanyName());
                    } else {
                        holder.getTextView(R.id.agent_user_name).setText(user.getRealName());
                    }
                } else {
                    if (user.isEnterprise()) {
                        holder.getImageView(R.id.agent_user_certification).setImageResource(R.mipmap.yys_verify_company);
                        holder.getTextView(R.id.agent_user_name).setText(user.getCompanyName());
                    } else if (user.isPersonal()) {
                        holder.getImageView(R.id.agent_user_certification).setImageResource(R.mipmap.yys_verify_personal);
                        holder.getTextView(R.id.agent_user_name).setText(user.getRealName());
                    } else {
                        holder.getImageView(R.id.agent_user_certification).setImageResource(R.mipmap.yys_verify_none);
                        holder.getTextView(R.id.agent_user_name).setText(user.getNickName());
                    }
                }
                // isAgents is fixed for the life of the fragment, so every row takes the same
                // branch even when views are recycled.
                if (isAgents) {
                    holder.getImageView(R.id.agent_user_relation).setImageResource(user.isDirectly() ? R.mipmap.yys_relation_zhijie : R.mipmap.yys_relation_jianjie);
                } else {
                    holder.getImageView(R.id.agent_user_relation).setVisibility(View.GONE);
                }
                // DateUtils formats the register date as a year, month and day pattern with
                // Chinese unit characters.
                holder.getTextView(R.id.agent_user_time).setText("入驻时间：" + DateUtils.date2String(user.getRegisterDate(), "yyyy年MM月dd日"));
                if (isAgents) {
                    holder.getView(R.id.agent_user_setting).setVisibility(View.VISIBLE);
                    // The User travels in the view tag so that onClick can open its detail screen
                    // without a position lookup.
                    holder.getView(R.id.agent_user_setting).setTag(user);
                    holder.getView(R.id.agent_user_setting).setOnClickListener(AgentMainFragment.this);
                } else {
                    holder.getView(R.id.agent_user_call).setVisibility(View.VISIBLE);
                    // Here the tag carries only the phone number, which onClick reads back as a
                    // String.
                    holder.getView(R.id.agent_user_call).setTag(user.getPhone());
                    holder.getView(R.id.agent_user_call).setOnClickListener(AgentMainFragment.this);
                }
            }

            @Override
            public int getItemCount() {
                return userList.size();
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The toolbar buttons are added only when the host is a ContainerActivity; in any other
        // host, this method adds nothing.
        final ContainerActivity activity = getContainerActivity();

        if (activity != null) {
            activity.addImageButton(R.mipmap.local_yxt, "学堂", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getOperateProblemColumnData();
                }
            }, 6);
            activity.addImageButton(R.mipmap.mine_share_question, "说明", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The help page title and address follow the same agent or consultant choice
                    // as the rest of the screen.
                    if (isAgents) {
                        WebViewFragment.openUrl(activity, "运营商管理说明", "https://api.service.example/web/html/operatorInstructions.html", false);
                    } else {
                        WebViewFragment.openUrl(activity, "业务顾问管理说明", "https://api.service.example/web/html/businessConsultant.html", false);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the header is fetched again whenever the
        // user comes back to this screen.
        refreshAgent();
    }

    @Override
    protected void findViews() {
        appBar = (AppBarLayout) findView(R.id.app_bar);
        totalEarnTextView = (TextView) findView(R.id.agent_total_earn);
        inviteCodeTextView = (TextView) findView(R.id.agent_invite_code_value);
        userCountTextView = (TextView) findView(R.id.agent_my_user_count);
        searchEditText = (EditText) findView(R.id.agent_user_search);
        // The controller is not kept in a field; it reports back through onChangeConditions and
        // onShowFilter on this fragment.
        new FilterController(getFragmentManager(), findView(R.id.agents_container_view), this);
        emptyView = findView(R.id.agent_content_empty);
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setAdapter(adapter);

        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), 1));

        registerViews();
    }

    @Override
    protected void registerViews() {
        findView(R.id.agent_main_header).setOnClickListener(this);
        findView(R.id.agent_share).setOnClickListener(this);
        findView(R.id.agent_invite_code).setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action starts a query; other editor actions return false and are
                // left to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.closeInputMethod(getActivity(), searchEditText);
                    searchValue = searchEditText.getText().toString();
                    refresh();
                    return true;
                }
                return false;
            }
        });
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
    }

    @Override
    public void getNextPage() {
        // The page is incremented before the request is built, so after refresh the first call
        // asks for page 1.
        page++;
        RequestBuilder requestBuilder;
        if (isAgents) {
            requestBuilder = RequestBuilder.get().url("https://api.service.example/agent/users").addParameter("pageNo", "" + page).addParameter("pageSize", "20");
        } else {
            requestBuilder = RequestBuilder.get().url("https://api.service.example/agent/salemanusers").addParameter("pageNo", "" + page).addParameter("pageSize", "20");
        }
        // Filter entries and the keyword are added on top of paging, so each page of a filtered
        // search repeats the same conditions.
        if (filterConditions != null && !filterConditions.isEmpty()) {
            for (String key : filterConditions.keySet()) {
                requestBuilder.addParameter(key, filterConditions.get(key));
            }
        }
        if (!TextUtils.isEmpty(searchValue)) {
            requestBuilder.addParameter("keyword", searchValue);
        }
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // Undoes the increment, so the next load-more asks for the same page again.
                page--;
                finishLoading();
            }

            @Override
            public void onSuccess(Response result) {
                finishLoading();
                if (result.isSuccess()) {
                    List<User> list = result.convertDataToList(User.class);
                    userList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // A page shorter than 20 is taken as the last one. Example: with 45 users,
                    // pages 1 and 2 return 20 each, page 3 returns 5, and load-more is then
                    // switched off.
                    if (list.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
                // The empty view is only ever shown here; refresh is what hides it again.
                if (userList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // The pull-to-refresh spinner is shown only for the first page.
        if (page == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }

    @Override
    public void refresh() {
        // Order matters here: the page is reset so that getNextPage asks for page 1, and the list
        // is cleared and the adapter notified before the new request, so stale rows vanish.
        page = 0;
        userList.clear();
        adapter.notifyDataSetChanged();
        resetLoading();
        recyclerView.clear();
        // Load-more is switched on again because an earlier short page may have turned it off.
        recyclerView.setCanLoadMore(true);
        emptyView.setVisibility(View.GONE);
        getNextPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agent_main_header:
                AccountFragment.open(getActivity(), "结算账户", "现金账户", true);
                break;
            case R.id.agent_share:
                share();
                break;
            case R.id.agent_invite_code:
                MyInviteCodeFragment.open(getActivity(), agentIndex);
                break;
            case R.id.agent_user_call:
                // The phone number was stored in the tag by onBindViewHolder.
                final String phone = (String) v.getTag();
                TwoButtonDialog dialog = TwoButtonDialog.newInstance(phone, "取消", "呼叫");
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    // Dialing happens in clickNegativeButton; clickPositiveButton does nothing.
                    @Override
                    public void clickPositiveButton() {

                    }

                    @Override
                    public void clickNegativeButton() {
                        Utils.call(getActivity(), phone);
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
            case R.id.agent_user_setting:
                User user = (User) v.getTag();
                AgentUserInfoFragment.showAgentUserInfo(getActivity(), user);
                break;
        }
    }

    @Override
    public void onChangeConditions(HashMap<String, String> params) {
        // A null or empty map sends no filter parameters; any change reloads the list from page 1.
        filterConditions = params;
        refresh();
    }

    @Override
    public void onShowFilter() {
        // Collapses the app bar when the filter opens.
        appBar.setExpanded(false);
    }

    private void share() {
        // Nothing is shared until refreshAgent has loaded agentIndex; after that, the agent or
        // business share variant follows isAgents.
        if (agentIndex != null) {
            if (isAgents) {
                ShareDialog.shareAgent(getFragmentManager(), agentIndex.getAgentName(), agentIndex.getUrl());
            } else {
                ShareDialog.shareBusiness(getFragmentManager(), agentIndex.getAgentName(), agentIndex.getUrl());
            }
        }
    }

    public void refreshAgent() {
        request(RequestBuilder.get().url("https://api.service.example/agent/index"), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    agentIndex = result.convertDataToObject(AgentIndex.class);
                    totalEarnTextView.setText(Utils.getMoneyString(agentIndex.getEarnings()));
                    inviteCodeTextView.setText(agentIndex.getCode());
                    // If both counts are numbers, Java adds them before appending the suffix, so 3
                    // direct and 5 indirect users give 8人.
                    userCountTextView.setText(agentIndex.getDirect() + agentIndex.getIndirect() + "人");
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /*
  * 获取学堂问题栏目数据
  * */
    private void getOperateProblemColumnData() {
        request(RequestBuilder.get().url("https://api.service.example/question/Operate"), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    List<ProblemColumn> problemColumnList = result.convertDataToList(ProblemColumn.class);
                    // The parsed columns are turned back into a JSON string so that they can
                    // travel to the next screen as a Bundle string.
                    String yysJson = GsonUtil.newGson().toJson(problemColumnList);
                    goToSchoolDialog(yysJson);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /*
    * 学堂提示对话框
    * */
    private void goToSchoolDialog(final String yysJson) {
        // The "yys" preference, 0 when unset, picks the path: 0 shows the reminder dialog, 1 jumps
        // straight to the column screen, and any other value does nothing.
        final int isShowDialog = SharedPreferenceUtil.getIntContent(getContext(), "yys", 0);
        switch (isShowDialog) {
            case 0:
                TwoButtonDialogWithRemind dialogWithRemind = TwoButtonDialogWithRemind.newInstance("运营商");
                dialogWithRemind.setOperator(new TwoButtonDialogWithRemind.Operator() {
                    @Override
                    public void clickPositiveButton() {
                    }

                    @Override
                    public void clickNegativeButton() {
                        // The jump happens in clickNegativeButton, with the same type and JSON
                        // extras as the direct path in case 1.
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        bundle.putString("yysJson", yysJson);
                        JumpUtil.jump(getContext(), ProblemColumnFragment.class.getName(), "运营商", bundle);
                    }
                });
                dialogWithRemind.show(getFragmentManager(), null);

                break;
            case 1:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putString("yysJson", yysJson);
                JumpUtil.jump(getContext(), ProblemColumnFragment.class.getName(), "运营商", bundle);
                break;
            default:
                break;
        }
    }
}
