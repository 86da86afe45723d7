/*
 * Drives a search screen: before a search it shows server-provided hot keywords and locally stored
 * past keywords as tappable tag lists, and after a search it shows matching videos in a two-column
 * grid and matching problems in a list. A search starts from the keyboard's search action or a tag
 * tap, and both paths go through searchProblem, which records the keyword and requests the
 * results. Result lists live in fields that the adapters read on every count and bind, so a new
 * search swaps in new data and notifies the adapters. Past keywords are kept as one comma-joined
 * preference string, mirrored newest-first in historyDataList.
 */
package net.bravivan.yilive.school.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.school.entity.HotSearch;
import net.bravivan.yilive.school.entity.SearchResult;
import net.bravivan.yilive.school.problem.ProblemWebFragment;
import net.bravivan.yilive.school.video.VideoPlayerFragment;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class ProblemSearchFragment extends BaseNotifyFragment implements View.OnClickListener, TextView.OnEditorActionListener
        , TagFlowLayout.OnTagClickListener {

    private TextView cancelBtn;
    private EditText problemEditText;

    private LinearLayout hotSearchLayout;
    private LinearLayout searchHistoryLayout;

    private TagFlowLayout hotSearchTag;
    private ImageView historySearchClearBtn;
    private TagFlowLayout historySearchTag;

    private ScrollView searchResultLayout;
    private LinearLayout searchVideosLayout;
    private LinearLayout searchProblemsLayout;
    private TextView expandStateTextView;
    private RecyclerView videosResultRecyclerView;
    private RecyclerView problemsResultRecyclerView;
    private LinearLayout searchNoDataLayout;

    /**
     * Backing lists handed to the two TagAdapters at construction, so they are filled in place and
     * never reassigned.
     */
    private List<HotSearch> hotSearchDataList;
    private List<String> historyDataList;

    private TagAdapter hotSearchAdapter;
    private TagAdapter historyAdapter;
    private RecyclerView.Adapter videosResultAdapter;
    private RecyclerView.Adapter problemsResultAdapter;

    /**
     * One params object, computed once, is applied to every video cover so all covers share the
     * same 16:9 size.
     */
    private RelativeLayout.LayoutParams videosResultLayoutParams;

    /**
     * Replaced by each successful search; the adapters read these fields, not a captured list, so
     * the replacement is what they display.
     */
    private List<SearchResult.SearchVideo> searchVideoList;
    private List<SearchResult.SearchProblem> searchProblemList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //界面内容整体上移
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // init must run before setContentView and findViews, because initViews attaches adapters
        // that init creates.
        init();
        hideNavigationBar();
        setContentView(R.layout.fragment_problems_search);
        findViews();
    }

    private void init() {
        hotSearchDataList = new ArrayList<>();
        historyDataList = new ArrayList<>();
        searchVideoList =  new ArrayList<>();
        searchProblemList = new ArrayList<>();
        // initSize runs first because the video binder applies videosResultLayoutParams.
        initSize();
        initAdapter();
    }

    private void initSize() {
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        int padding = ScreenUtil.dip2px(getActivity(), 32);
        // Two columns share the width left after 32dp of padding; for example a 1080px screen with
        // 32dp as 96px gives (1080-96)/2 = 492px wide and 492/16*9 = 276px high after truncation.
        int videoWidth = (screenWidth - padding) / 2;
        int videoHeight = (int) (videoWidth / 16f * 9);
        videosResultLayoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
    }

    private void initAdapter() {
        hotSearchAdapter = new TagAdapter<HotSearch>(hotSearchDataList) {

            @Override
            public View getView(FlowLayout parent, int position, HotSearch hotSearch) {
                TextView label = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_label, null);
                label.setText(hotSearch.getName());

                return label;
            }
        };

        historyAdapter = new TagAdapter<String>(historyDataList) {

            @Override
            public View getView(FlowLayout parent, int position, String hotSearch) {
                TextView label = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_label, null);
                label.setText(hotSearch);
                return label;
            }
        };

        videosResultAdapter = new EasyAdapter(getContext()) {

            @Override
            public int getItemViewType(int position) {
                return R.layout.item_train_video;
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                TextView content = holder.getTextView(R.id.video_content);
                ImageView album = holder.getImageView(R.id.video_album);
                album.setLayoutParams(videosResultLayoutParams);
                content.setText(searchVideoList.get(position).getName());

                ImageLoadUtils.loadRoundImage(getContext(), searchVideoList.get(position).getCoverImg(), album, 4);

                // The plain tag marks the row kind for onClick's default branch, and the keyed tag
                // carries the row index for looking up the clicked video.
                holder.itemView.setOnClickListener(ProblemSearchFragment.this);
                holder.itemView.setTag("video_tag");
                holder.itemView.setTag(R.id.search_video_list, position);
            }

            @Override
            public int getItemCount() {
                // The count depends on the toggle label: in the collapsed state at most two videos
                // (one grid row) show, and in the expanded state or with an empty label all of
                // them show.
                String expandState = expandStateTextView.getText().toString();
                if (!TextUtils.isEmpty(expandState)) {
                    switch (expandState) {
                        case "展开":
                            return Math.min(2, searchVideoList.size());
                        case "收起":
                            return searchVideoList.size();
                    }
                }
                return searchVideoList.size();
            }
        };

        problemsResultAdapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemViewType(int position) {

                return R.layout.item_common_problem_detail;
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                TextView questionContent = holder.getTextView(R.id.problem_detail_title);
                questionContent.setText(searchProblemList.get(position).getName());

                // Same tagging scheme as the video rows, so onClick can tell the two kinds apart
                // and find the problem by index.
                holder.itemView.setOnClickListener(ProblemSearchFragment.this);
                holder.itemView.setTag("problem_tag");
                holder.itemView.setTag(R.id.search_problem_list, position);
            }

            @Override
            public int getItemCount() {
                return searchProblemList.size();
            }
        };
    }

    @Override
    protected void findViews() {
        cancelBtn = (TextView) findViewById(R.id.problem_search_cancel);
        problemEditText = (EditText) findViewById(R.id.problem_search_input);

        hotSearchLayout = (LinearLayout) findViewById(R.id.problem_hot_search);
        searchHistoryLayout = (LinearLayout) findViewById(R.id.problem_search_history);

        hotSearchTag = (TagFlowLayout) findViewById(R.id.problem_hot_search_tag);
        historySearchClearBtn = (ImageView) findViewById(R.id.problem_search_history_clear);
        historySearchTag = (TagFlowLayout) findViewById(R.id.problem_search_history_list);
        searchResultLayout = (ScrollView) findViewById(R.id.search_result_layout);
        searchVideosLayout = (LinearLayout) findViewById(R.id.search_videos_layout);
        searchProblemsLayout = (LinearLayout) findViewById(R.id.search_problems_layout);
        expandStateTextView = (TextView) findView(R.id.video_expand_state);
        videosResultRecyclerView = (RecyclerView) findViewById(R.id.search_videos_result);
        problemsResultRecyclerView = (RecyclerView) findViewById(R.id.search_problems_result);
        searchNoDataLayout = (LinearLayout) findViewById(R.id.search_problem_no_data);

        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        hotSearchTag.setAdapter(hotSearchAdapter);
        historySearchTag.setAdapter(historyAdapter);
        // Starts the hot-keyword request now; the section is shown only once data arrives.
        showHotSearchData();
        showHistoryData();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);
        videosResultRecyclerView.setLayoutManager(gridLayoutManager);
        // Nested scrolling is off because the grid sits inside a ScrollView that does the
        // scrolling.
        videosResultRecyclerView.setHasFixedSize(true);
        videosResultRecyclerView.setNestedScrollingEnabled(false);
        videosResultRecyclerView.setAdapter(videosResultAdapter);

        problemsResultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        problemsResultRecyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#ededed"), 1));
        problemsResultRecyclerView.setAdapter(problemsResultAdapter);
    }

    @Override
    protected void registerViews() {
        cancelBtn.setOnClickListener(this);
        problemEditText.setOnEditorActionListener(this);
        problemEditText.setOnClickListener(this);
        historySearchClearBtn.setOnClickListener(this);
        hotSearchTag.setOnTagClickListener(this);
        // These string tags let onTagClick tell which flow layout a tapped tag came from.
        hotSearchTag.setTag("hotSearch");
        historySearchTag.setOnTagClickListener(this);
        historySearchTag.setTag("historySearch");
        expandStateTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.problem_search_cancel:
                getActivity().finish();
                break;

            case R.id.problem_search_input:
                // Tapping the input returns to the pre-search state: results hidden, and the hot
                // and history sections shown again if they have data.
                hideSearchResult();
                showHotSearchAndHistory();
                break;

            case R.id.problem_search_history_clear:
                clearHistoryData();
                break;

            case R.id.video_expand_state:
                // Flips the label between its two states, and the notify below makes the adapter
                // recount, so the grid grows to all videos or shrinks to two.
                String expandState = expandStateTextView.getText().toString();
                if (!TextUtils.isEmpty(expandState)) {
                    switch (expandState) {
                        case "展开":
                            expandStateTextView.setText("收起");
                            break;
                        case "收起":
                            expandStateTextView.setText("展开");
                            break;
                    }
                }
                videosResultAdapter.notifyDataSetChanged();
                break;

            default:
                // Result rows have no id handled above, so they land here and are told apart by
                // the string tag set in their binders.
                String tag = (String) v.getTag();
                switch (tag) {
                    case "video_tag":
                        int index = (int) v.getTag(R.id.search_video_list);
                        // The index comes from the row's keyed tag and reads the current
                        // searchVideoList.
                        int videoId = searchVideoList.get(index).getId();
                        String videoImage = searchVideoList.get(index).getCoverImg();
                        Bundle bundle = new Bundle();
                        bundle.putInt("videoId", videoId);
                        bundle.putString("videoImage", videoImage);
                        JumpUtil.jump(getContext(), VideoPlayerFragment.class.getName(), "视频详情", bundle);
                        break;

                    case "problem_tag":
                        int position = (int) v.getTag(R.id.search_problem_list);
                        int problemId = searchProblemList.get(position).getId();
                        // The detail page address is built from the problem id and opened in a web
                        // page.
                        String problemUrl = "http://m.app.example/component/circleSchool/textDetail.html?id=" + problemId;
                        ProblemWebFragment.openUrl(getContext(), "问题详情", problemUrl, problemId);
                        break;
                }
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search; returning false for other actions
        // leaves them to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchKey = problemEditText.getText().toString();
            searchProblem(searchKey);
            return true;
        }
        return false;
    }

    private void searchProblem(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("请输入你想搜索的问题");
        } else {
            // Writing the keyword back fills the box when a search starts from a tag, and moving
            // the cursor to the end keeps typing after it.
            problemEditText.setText(text);
            int length = problemEditText.getText().length();
            problemEditText.setSelection(length);
            hideInputMethod();
            hideHotSearchAndHistory();
            // The keyword goes into history before the request, so it is recorded whether or not
            // the search succeeds.
            addHistoryData(text);
            showSearchResult(text);
        }
    }

    private void showSearchResult(String text) {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.app.example/keyword/search")
                .addParameter("name", text);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    SearchResult searchResult = response.convertDataToObject(SearchResult.class);
                    // Both lists are replaced wholesale; the adapters pick them up through their
                    // field reads after the notify calls below.
                    searchVideoList = searchResult.getSearchVideo();
                    searchProblemList = searchResult.getSearchProblem();
                    int videoCount = searchVideoList.size();
                    int problemCount = searchProblemList.size();

                    // With no hits at all the result area is hidden and the no-data view is shown.
                    if (videoCount == 0 && problemCount == 0) {
                        searchResultLayout.setVisibility(View.GONE);
                        searchNoDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        searchNoDataLayout.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                        if (videoCount > 0) {
                            searchVideosLayout.setVisibility(View.VISIBLE);
                            // The toggle only appears with more than two videos, and each new
                            // search resets it to the collapsed state. With two or fewer, either
                            // label yields the full count, so a label left over from an earlier
                            // search changes nothing.
                            if (videoCount > 2) {
                                expandStateTextView.setVisibility(View.VISIBLE);
                                expandStateTextView.setText("展开");
                            } else {
                                expandStateTextView.setVisibility(View.GONE);
                            }
                            videosResultAdapter.notifyDataSetChanged();
                        } else {
                            searchVideosLayout.setVisibility(View.GONE);
                        }

                        if (problemCount > 0) {
                            searchProblemsLayout.setVisibility(View.VISIBLE);
                            problemsResultAdapter.notifyDataSetChanged();
                        } else {
                            searchProblemsLayout.setVisibility(View.GONE);
                        }

                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void hideSearchResult() {
        searchResultLayout.setVisibility(View.GONE);
        searchNoDataLayout.setVisibility(View.GONE);
    }

    private void hideInputMethod() {
        Utils.closeInputMethod(problemEditText.getContext(), problemEditText);
        problemEditText.clearFocus();
    }

    private void showHotSearchAndHistory() {
        if (hotSearchDataList.size() > 0) {
            hotSearchLayout.setVisibility(View.VISIBLE);
        } else {
            hotSearchLayout.setVisibility(View.GONE);
        }

        if (historyDataList.size() > 0) {
            searchHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            searchHistoryLayout.setVisibility(View.GONE);
        }
    }

    private void hideHotSearchAndHistory() {
        hotSearchLayout.setVisibility(View.GONE);
        searchHistoryLayout.setVisibility(View.GONE);
    }


    private void showHotSearchData() {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.app.example/keyword/list");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // addAll appends in place because hotSearchAdapter holds this exact list.
                    hotSearchDataList.addAll(response.convertDataToList(HotSearch.class));
                    if (hotSearchDataList.size() > 0) {
                        hotSearchLayout.setVisibility(View.VISIBLE);
                        hotSearchAdapter.notifyDataChanged();
                    } else {
                        hotSearchLayout.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void showHistoryData() {
        getHistoryData();
        if (historyDataList.size() > 0) {
            searchHistoryLayout.setVisibility(View.VISIBLE);
            historyAdapter.notifyDataChanged();
        } else {
            searchHistoryLayout.setVisibility(View.GONE);
        }
    }

    private void getHistoryData() {
        // History is stored as one comma-joined string, newest first; an empty or missing value
        // leaves the list empty.
        String historyText = SharedPreferenceUtil.getStringContent(getContext(), "keyOfHistory", "");
        if (!TextUtils.isEmpty(historyText)) {
            String[] historyArray = historyText.split(",");
            for (String item : historyArray) {
                historyDataList.add(item);
            }
        }
    }

    private void addHistoryData(String text) {
        String historyText = SharedPreferenceUtil.getStringContent(getContext(), "keyOfHistory", "");
        // The check runs against the list of entries. A key already found there is not
        // added again.
        if (historyDataList.contains(text)) {
            return;
        }
        // The cap is ten entries: with ten already present, the oldest is dropped from both the
        // list and the stored string before the new keyword is added.
        if (historyDataList.size() > 9) {
            historyDataList.remove(historyDataList.size() - 1);
            // For example, stored "a,b,...,j," splits to ten items; the rebuild writes the new
            // keyword, then a to i, each followed by a comma, dropping j to match the list
            // removal.
            String[] historyArray = historyText.split(",");
            StringBuilder sb = new StringBuilder(text + ",");
            for (int i = 0; i < historyArray.length - 1; i++) {
                sb.append(historyArray[i] + ",");
            }
            historyText = sb.toString();
            SharedPreferenceUtil.saveStringContent(getContext(), "keyOfHistory", historyText);
        } else {
            // Below the cap the keyword is simply put in front; from an empty store this gives
            // "text,", and split drops the trailing empty piece when read back.
            historyText = text + "," + historyText;
            SharedPreferenceUtil.saveStringContent(getContext(), "keyOfHistory", historyText);
        }
        // The list is prepended to match the stored order, so the newest keyword shows first.
        historyDataList.add(0, text);
        historyAdapter.notifyDataChanged();
    }

    private void clearHistoryData() {
        // With no history there is nothing to confirm, so no dialog is shown.
        if (historyDataList.size() > 0) {

            TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认清空历史搜索", "取消", "确认");
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickNegativeButton() {
                    // Removes the stored string and empties the list, so the next getHistoryData
                    // reads nothing and the section stays hidden.
                    SharedPreferenceUtil.removeContent(getContext(), "keyOfHistory");
                    historyDataList.clear();
                    historyAdapter.notifyDataChanged();
                    searchHistoryLayout.setVisibility(View.GONE);
                }

                @Override
                public void clickPositiveButton() {

                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // The flow layout's string tag from registerViews picks which data list the tapped
        // position indexes into.
        String tag = (String) parent.getTag();
        switch (tag) {
            case "hotSearch":
                String hotKey = hotSearchDataList.get(position).getName();
                // Tag taps reuse searchProblem, so they fill the input, record history and fetch
                // results just like a typed search.
                searchProblem(hotKey);
                return true;

            case "historySearch":
                String historyKey = historyDataList.get(position);
                searchProblem(historyKey);
                return true;
        }
        return false;
    }
}
