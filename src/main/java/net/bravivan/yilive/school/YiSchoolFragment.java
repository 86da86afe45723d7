/*
 * Builds the school home screen: a banner carousel, a block of question-area entrances, a paged
 * hot-problem list and a grid of training videos, all filled from one index request. On create,
 * init() builds the sizes, lists and adapters before the layout is set, and findViews() then wires
 * them into the views. onViewCreated() and pull-to-refresh both call refresh(), which clears the
 * lists and fetches the index again. Every click handler reuses one shared Bundle to pass ids to
 * the screen it opens through JumpUtil, so keys from an earlier jump stay in it until they are
 * overwritten or removed.
 */
package net.bravivan.yilive.school;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.assitant.AssistantFragment;
import net.bravivan.yilive.school.entity.School;
import net.bravivan.yilive.school.problem.ProblemColumnFragment;
import net.bravivan.yilive.school.problem.ProblemWebFragment;
import net.bravivan.yilive.school.problem.UserProblemFragment;
import net.bravivan.yilive.school.search.ProblemSearchFragment;
import net.bravivan.yilive.school.video.VideoPlayerFragment;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class YiSchoolFragment extends BaseNotifyFragment implements View.OnClickListener, OnBannerListener {

    /**
     * Detail page base URL; a problem id is appended directly, so id 57 gives
     * "...textDetail.html?id=57".
     */
    private static final String URL_PROBLEM = "http://m.school-app.example/component/circleSchool/textDetail.html?id=";

    private SwipeRefreshLayout swipeRefreshLayout;
    private Banner banner;
    private LinearLayout answerLayout, answerMainLayout, memberUserLayout, managerUserLayout;
    private TagFlowLayout answerSubLayout;
    private TextView answerFirstTitle, answerSecondTitle, answerFirstContent, answerSecondContent;
    private LinearLayout hotProblemLayout, hotProblemChangeView;
    private RecyclerView hotProblemRecyclerView;
    private LinearLayout trainVideoLayout;
    private RecyclerView trainVideoRecyclerView;

    /**
     * One Bundle shared by every jump for the fragment's lifetime; keys put by one jump ("id",
     * "videoId", "videoImage") are still present on later jumps.
     */
    private Bundle data;
    private LayoutInflater mInflater;
    private LinearLayout.LayoutParams bannerLayoutParams;
    private RelativeLayout.LayoutParams videoLayoutParams;
    private RecyclerView.Adapter hotProblemAdapter, trainVideoAdapter;

    private School school;
    private List<School.Banner> bannerList;
    private List<School.MainEntrance> mainEntrances;
    private List<School.SubEntrance> subEntrances;
    private School.Problem hotProblem;
    private List<School.Problem.Data> hotProblemItemList;
    private List<School.Video> trainVideoList;

    /**
     * Page of hot problems most recently requested by the change button; starts at 1 and cycles in
     * onClick.
     */
    private int problemPageNum = 1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run before setContentView/findViews because initViews() reads
        // bannerLayoutParams and both adapters created there; reversing the order would set null
        // layout params and null adapters.
        init();
        setContentView(R.layout.fragment_yi_circle_school);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts once the view exists, so the refresh spinner and the views in the
        // request callbacks are already bound.
        refresh();
    }

    private void init() {
        // The title-bar buttons are told apart later in onClick's default branch by these tags.
        data = new Bundle();
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.addImageButton(R.mipmap.sale_search, "search", this);
            containerActivity.addImageButton(R.mipmap.mine_share_question, "question", this);
        }
        initSize();
        mInflater = LayoutInflater.from(getContext());
        bannerList = new ArrayList<>();
        hotProblemItemList = new ArrayList<>();
        // The adapter reads the hotProblemItemList field on every bind and count, not a copy, so
        // when showHotProblemData assigns a new list to the field, notifyDataSetChanged is enough
        // to show it.
        hotProblemAdapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                TextView problemTitle = holder.getTextView(R.id.problem_title);
                TextView problemContent = holder.getTextView(R.id.problem_content);
                ImageView problemImage = holder.getImageView(R.id.problem_image);
                problemTitle.setText(hotProblemItemList.get(position).getName());
                problemContent.setText(hotProblemItemList.get(position).getSketch());
                ImageLoadUtils.loadRoundImage(getContext(), Utils.getMiddleImageUrl(hotProblemItemList.get(position).getCoverImg()), problemImage, 4);
                // The listener captures the position of this bind; it stays correct because the
                // list only changes together with notifyDataSetChanged, which rebinds every row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hotProblemJump(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return hotProblemItemList.size();
            }

            // The view type returned below is the layout resource id itself, so it maps straight
            // to the layout to inflate.
            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public int getItemViewType(int position) {
                return R.layout.item_hot_problem;
            }
        };
        trainVideoList = new ArrayList<>();
        // Like the hot-problem adapter, this reads the trainVideoList field live, so
        // showTrainVideoData only needs to reassign the field and notify.
        trainVideoAdapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                TextView videoTitle = holder.getTextView(R.id.video_content);
                ImageView videoAlbum = holder.getImageView(R.id.video_album);
                // Every cover gets the 16:9 size computed in initSize so the two grid columns line
                // up.
                videoAlbum.setLayoutParams(videoLayoutParams);
                videoTitle.setText(trainVideoList.get(position).getName());
                ImageLoadUtils.loadRoundImage(getContext(), Utils.getMiddleImageUrl(trainVideoList.get(position).getCoverImg()), videoAlbum, 4);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoJump(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return trainVideoList.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public int getItemViewType(int position) {
                return R.layout.item_train_video;
            }
        };
    }

    /**
     * Sizes are derived from the screen width: the banner is a 3:1 strip, e.g. a 1080 px wide
     * screen gives 1080 x 360.
     */
    private void initSize() {
        int bannerWidth = ScreenUtil.getScreenWidth(getActivity());
        int bannerHeight = (int) (bannerWidth / 3f);
        bannerLayoutParams = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
        // Two video columns share the width left after 32 dp of spacing; if 32 dp is 96 px, (1080
        // - 96) / 2 = 492 px wide and 492 / 16 * 9 = 276.75, truncated to 276 px high.
        int videoWidth = (bannerWidth - ScreenUtil.dip2px(getActivity(), 16 + 16)) / 2;
        int videoHeight = (int) (videoWidth / 16f * 9);
        videoLayoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
    }

    @Override
    protected void findViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.school_refresh);
        banner = (Banner) findView(R.id.school_banner);
        answerLayout = (LinearLayout) findView(R.id.answer_layout);
        answerMainLayout = (LinearLayout) findView(R.id.answer_main);
        memberUserLayout = (LinearLayout) findView(R.id.member_user);
        managerUserLayout = (LinearLayout) findView(R.id.manager_user);
        answerSubLayout = (TagFlowLayout) findView(R.id.answer_sub);
        answerFirstTitle = (TextView) findView(R.id.answer_first_title);
        answerSecondTitle = (TextView) findView(R.id.answer_second_title);
        answerFirstContent = (TextView) findView(R.id.answer_first_content);
        answerSecondContent = (TextView) findView(R.id.answer_second_content);
        hotProblemLayout = (LinearLayout) findView(R.id.hot_problem_layout);
        hotProblemRecyclerView = (RecyclerView) findView(R.id.hot_problem_recyclerView);
        hotProblemChangeView = (LinearLayout) findView(R.id.hot_problem_change);
        trainVideoLayout = (LinearLayout) findView(R.id.train_video_layout);
        trainVideoRecyclerView = (RecyclerView) findView(R.id.train_video_recyclerView);
        // Views must be found before initViews and registerViews run, since both dereference the
        // fields assigned above.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(255, 102, 0), Color.rgb(112, 219, 255), Color.rgb(148, 255, 112));
        banner.setLayoutParams(bannerLayoutParams);
        hotProblemRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        hotProblemRecyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#ededed"), 1));
        hotProblemRecyclerView.setAnimation(null);
        hotProblemRecyclerView.setHasFixedSize(true);
        // The lists do not take part in nested scrolling themselves; with fixed size and no
        // animation they simply lay out all their rows.
        hotProblemRecyclerView.setNestedScrollingEnabled(false);
        hotProblemRecyclerView.setAdapter(hotProblemAdapter);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        trainVideoRecyclerView.setLayoutManager(manager);
        trainVideoRecyclerView.setAnimation(null);
        trainVideoRecyclerView.setHasFixedSize(true);
        trainVideoRecyclerView.setNestedScrollingEnabled(false);
        trainVideoRecyclerView.setAdapter(trainVideoAdapter);
    }

    @Override
    protected void registerViews() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The change button and both main-entrance cards share this fragment's onClick, which
        // branches on the view id.
        hotProblemChangeView.setOnClickListener(this);
        answerSubLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                subEntranceJump(position);
                return true;
            }
        });
        memberUserLayout.setOnClickListener(this);
        managerUserLayout.setOnClickListener(this);
    }

    public void refresh() {
        // Clearing first empties whatever list objects the adapters currently hold, so stale rows
        // disappear while the new index request is in flight.
        hotProblemItemList.clear();
        trainVideoList.clear();
        hotProblemAdapter.notifyDataSetChanged();
        trainVideoAdapter.notifyDataSetChanged();
        getSchoolData();
    }

    private void getSchoolData() {
        // A single index request supplies the banner, entrances, first page of hot problems and
        // videos.
        request(RequestBuilder.get()
                .url("https://api.school-app.example/college/index"), new RequestListener() {
            @Override
            public void onStart() {
                // This runs for the first load too, so the spinner shows even without a pull
                // gesture.
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFail(Throwable error) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Response response) {
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccess()) {
                    // The four show methods below each read from this freshly assigned school
                    // object, so they must run after it is set.
                    school = response.convertDataToObject(School.class);
                    showBannerData();
                    showAnswerData();
                    showHotProblemData(false);
                    showTrainVideoData();
                } else {
                    // A non-success response keeps the banner and answer sections already on screen
                    // and only shows the server message.
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 意院banner
     */
    private void showBannerData() {
        // The list field is replaced, not filled, so OnBannerClick and bannerJump index into the
        // same list the carousel shows.
        bannerList = school.getBanner();
        if (bannerList.isEmpty()) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            // The carousel is given School.Banner objects, not URLs; GlideImageLoader relies on
            // that when it casts the path.
            banner.setImageLoader(new GlideImageLoader());
            banner.setImages(bannerList);
            banner.setOnBannerListener(this);
            banner.start();
        }
    }

    /**
     * 意院Banner点击后先请求校验，成功再跳转
     */
    private void schoolBanner(final int position, int id) {
        // The banner's own id is checked with the server first; only a success response leads to
        // bannerJump, while a failure or non-success response just hides the loading view and
        // opens nothing.
        request(RequestBuilder.get().url("https://api.school-app.example/college/banner/findById").addParameter("id", "" + id), new RequestListener() {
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
                    // position is resolved against bannerList when the response arrives, not when
                    // the banner was tapped.
                    bannerJump(position);
                }
            }
        });
    }

    /**
     * 意院Banner点击跳转
     */
    private void bannerJump(int position) {
        // The jump target is the banner's parent id, not the id validated in schoolBanner; the
        // type picks the screen, e.g. type 1 with parent id 57 opens URL_PROBLEM + 57. Types other
        // than 1 to 3 open nothing.
        int bannerId = bannerList.get(position).getParentId();
        int bannerType = bannerList.get(position).getType();
        String bannerTitle = bannerList.get(position).getName();
        String url;
        switch (bannerType) {
            case 1:
                url = URL_PROBLEM + bannerId;
                ProblemWebFragment.openUrl(getContext(), "问题详情", url, bannerId);
                break;
            case 2:
                // Column pages read "id" from the shared Bundle, and the banner's name becomes the
                // page title.
                data.putInt("id", bannerId);
                JumpUtil.jump(getContext(), ProblemColumnFragment.class.getName(), bannerTitle, data);
                break;
            case 3:
                data.putInt("videoId", bannerId);
                // A previous videoJump may have left a cover image in the shared Bundle; removing
                // it keeps the player from showing an unrelated cover for this video.
                data.remove("videoImage");
                JumpUtil.jump(getContext(), VideoPlayerFragment.class.getName(), "视频详情", data);
                break;
        }
    }

    /**
     * 问达模块显示数据
     */
    private void showAnswerData() {
        // 装有专区数据
        mainEntrances = school.getMainEntrance();
        // 装有类型或问题数据
        subEntrances = school.getSubEntrance();
        // The whole section hides only when both kinds of entrance are empty; otherwise each part
        // is shown or hidden on its own.
        if (mainEntrances.isEmpty() && subEntrances.isEmpty()) {
            answerLayout.setVisibility(View.GONE);
        } else {
            answerLayout.setVisibility(View.VISIBLE);
            if (mainEntrances.isEmpty()) {
                answerMainLayout.setVisibility(View.GONE);
            } else {
                answerMainLayout.setVisibility(View.VISIBLE);
                // One entrance shows only the first card; two entrances show both cards. Any other
                // count leaves the cards' texts and the second card's visibility as the previous
                // load left them.
                switch (mainEntrances.size()) {
                    case 1:
                        managerUserLayout.setVisibility(View.GONE);
                        String memberTitle = mainEntrances.get(0).getEntrance();
                        String memberContent = mainEntrances.get(0).getSecondaryName();
                        answerFirstTitle.setText(memberTitle);
                        answerFirstContent.setText(memberContent);
                        break;
                    case 2:
                        managerUserLayout.setVisibility(View.VISIBLE);
                        String firstTitle = mainEntrances.get(0).getEntrance();
                        String firstContent = mainEntrances.get(0).getSecondaryName();
                        String secondTitle = mainEntrances.get(1).getEntrance();
                        String secondContent = mainEntrances.get(1).getSecondaryName();
                        answerFirstTitle.setText(firstTitle);
                        answerFirstContent.setText(firstContent);
                        answerSecondTitle.setText(secondTitle);
                        answerSecondContent.setText(secondContent);
                        break;
                }
            }
            if (subEntrances.isEmpty()) {
                answerSubLayout.setVisibility(View.GONE);
            } else {
                answerSubLayout.setVisibility(View.VISIBLE);
                answerSubLayout.setAdapter(new TagAdapter<School.SubEntrance>(subEntrances) {

                    @Override
                    public View getView(FlowLayout parent, int position, School.SubEntrance subEntrance) {
                        // Each tag is inflated from item_label with no parent and styled here, so
                        // the text size and colour apply to every tag regardless of the layout
                        // file.
                        TextView tv = (TextView) mInflater.inflate(R.layout.item_label, null);
                        tv.setTextSize(13);
                        tv.setTextColor(Color.parseColor("#888888"));
                        tv.setText(subEntrance.getEntrance());
                        return tv;
                    }

                });
            }
        }
    }

    /**
     * 问达模块点击跳转
     */
    private void memberUserJump() {
        // This card always maps to the first main entrance; the page title is its name plus "专区".
        int memberId = mainEntrances.get(0).getId();
        String memberTitle = mainEntrances.get(0).getEntrance() + "专区";
        data.putInt("id", memberId);
        JumpUtil.jump(getContext(), UserProblemFragment.class.getName(), memberTitle, data);
    }

    private void managerUserJump() {
        // Reads the second entrance, which exists whenever the card is shown, since showAnswerData
        // makes it visible only when there are exactly two entrances.
        int managerId = mainEntrances.get(1).getId();
        String managerTitle = mainEntrances.get(1).getEntrance() + "专区";
        data.putInt("id", managerId);
        JumpUtil.jump(getContext(), UserProblemFragment.class.getName(), managerTitle, data);
    }

    private void subEntranceJump(int position) {
        int classifyId = subEntrances.get(position).getClassifyId();
        int problemId = subEntrances.get(position).getProblemId();
        String subTitle = subEntrances.get(position).getEntrance();
        // A class id of 0 marks an entrance that points at a single problem, which opens in the
        // web detail page; any other value opens that problem column titled with the entrance
        // name.
        if (classifyId == 0) {
            String url = URL_PROBLEM + problemId;
            ProblemWebFragment.openUrl(getContext(), "问题详情", url, problemId);
        } else {
            data.putInt("id", classifyId);
            JumpUtil.jump(getContext(), ProblemColumnFragment.class.getName(), subTitle, data);
        }
    }

    /**
     * 热门问题显示数据
     */
    private void showHotProblemData(boolean change) {
        // A full reload (change == false) takes the first page from the index and shows the change
        // button only when there is more than one page; a page switch keeps the button as it is
        // and uses the hotProblem already replaced by problemChange.
        if (!change) {
            hotProblem = school.getProblem();
            if (hotProblem.getTotalPageCount() > 1) {
                hotProblemChangeView.setVisibility(View.VISIBLE);
            } else {
                hotProblemChangeView.setVisibility(View.GONE);
            }
        }
        // Reassigning the field is what the adapter sees; when the new page is empty the section
        // is hidden without notifying.
        hotProblemItemList = hotProblem.getData();
        if (hotProblemItemList.isEmpty()) {
            hotProblemLayout.setVisibility(View.GONE);
        } else {
            hotProblemLayout.setVisibility(View.VISIBLE);
            hotProblemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 热门问题换一批
     */
    private void problemChange(int pageNum) {
        // Fetches one page of hot problems by number; the loading view covers the request and is
        // hidden on both success and failure.
        request(RequestBuilder.get()
                .url("https://api.school-app.example/problem/findHotProblem")
                .addParameter("pageNum", "" + pageNum), new RequestListener() {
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
                    // The new page object also carries the total page count that onClick reads on
                    // the next tap.
                    hotProblem = response.convertDataToObject(School.Problem.class);
                    showHotProblemData(true);
                }
            }
        });
    }

    /**
     * 热门问题点击跳转
     */
    private void hotProblemJump(int position) {
        // Problem detail pages are opened by the item's id appended to URL_PROBLEM.
        int itemProblemId = hotProblemItemList.get(position).getId();
        String url = URL_PROBLEM + itemProblemId;
        ProblemWebFragment.openUrl(getContext(), "问题详情", url, itemProblemId);
    }

    /**
     * 意院推荐视频显示数据
     */
    private void showTrainVideoData() {
        // Same pattern as the hot list: replace the field, then hide the section when empty or
        // notify the adapter.
        trainVideoList = school.getVideo();
        if (trainVideoList.isEmpty()) {
            trainVideoLayout.setVisibility(View.GONE);
        } else {
            trainVideoLayout.setVisibility(View.VISIBLE);
            trainVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 意院推荐视频点击跳转
     */
    private void videoJump(int position) {
        int videoId = trainVideoList.get(position).getId();
        String videoImage = trainVideoList.get(position).getCoverImg();
        // Both keys go into the shared Bundle; "videoImage" lingers until bannerJump removes it or
        // the next video tap overwrites it.
        data.putInt("videoId", videoId);
        data.putString("videoImage", videoImage);
        JumpUtil.jump(getContext(), VideoPlayerFragment.class.getName(), "视频详情", data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hot_problem_change:
                // Pages cycle and wrap to 1 after the last, e.g. with 3 pages the taps request 2,
                // 3, 1, 2; the counter is advanced before the request, so a failed request still
                // moves it on.
                int totalPage = hotProblem.getTotalPageCount();
                if (problemPageNum >= totalPage) {
                    problemPageNum = 1;
                } else {
                    problemPageNum++;
                }
                problemChange(problemPageNum);
                break;
            case R.id.member_user:
                memberUserJump();
                break;
            case R.id.manager_user:
                managerUserJump();
                break;
            default:
                // 标题栏按钮通过tag区分
                String tag = (String) view.getTag();
                // Only title-bar buttons added in init reach this branch, and each carries a
                // String tag; "question" needs a logged-in user and otherwise starts the visitor
                // login.
                switch (tag) {
                    case "question":
                        if (AppUser.isLogin()) {
                            JumpUtil.jump(getContext(), AssistantFragment.class.getName(), "提问反馈");
                        } else {
                            LoginFragment.loginVisitor(getActivity());
                        }
                        break;
                    case "search":
                        JumpUtil.jump(getContext(), ProblemSearchFragment.class.getName(), "问题搜索");
                        break;
                }
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // The banner's own id is sent for validation; the position is passed along so the jump can
        // read the same entry afterwards.
        int bannerId = bannerList.get(position).getId();
        schoolBanner(position, bannerId);
    }

    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The path is the School.Banner given to setImages, whose cover is turned into a
            // large-image URL and trimmed of surrounding whitespace before loading.
            ImageLoadUtils.loadImage(context, Utils.getBigImageUrl(((School.Banner) path).getCoverImage()).trim(), imageView);
        }
    }
}
