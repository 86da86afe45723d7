/*
 * Shows one article in detail: its author, title, media content, like avatars and a paged comment
 * list. Loading starts in findViews with getDetail, whose success fills the header, starts media
 * through setContentViews and then loads comments through refresh and getNextPage. A single
 * TXLivePlayer plays either an MP4 video or an RTMP stream, and startPlay first fetches the play
 * URL when it has none. Comment, reply, delete and like actions post to the server and then reload
 * or patch the shared comments, favorites, count and dianzan state.
 */
package net.bravivan.yilive.local;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.AuthKey;
import net.bravivan.yilive.live.PreviewFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.local.comment.CommentListView;
import net.bravivan.yilive.local.comment.entity.CommentItem;
import net.bravivan.yilive.local.comment.entity.ReplayItem;
import net.bravivan.yilive.local.dialog.CommentDialog;
import net.bravivan.yilive.local.view.DynamicContentView;
import net.bravivan.yilive.main.local.LocalOptionDialog;
import net.bravivan.yilive.main.local.ReportFragment;
import net.bravivan.yilive.main.local.entity.Event;
import net.bravivan.yilive.main.local.entity.VideoInfo;
import net.bravivan.yilive.main.local.entity.VodInfo;
import net.bravivan.yilive.main.mine.personalDynamics.PersonalDynamicsFragment;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.ObservableNestedScrollView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * Screen for one article, opened through showDetail with an article id and an isEdit flag that
 * opens the comment editor as soon as the article loads.
 */
public class DynamicDetailFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener {

    private LinearLayout content;
    private LinearLayout empty;
    private ObservableNestedScrollView scrollView;
    private RecyclerView recyclerView;
    private ImageView ivIcon;
    private ImageView ivStar;
    private TextView sofaTv;
    private TextView tvName;
    private TextView tvLocate;
    private TextView tvTitle;
    private TextView tvStar;
    private TextView tvCount;
    private TextView tvTime;
    private LinearLayout starContainer;
    private LinearLayout linLocation;
    private View starOutContainer;
    /**
     * Content view built by DynamicContentView.createDynamicContent; the player callbacks,
     * startPlay and stopPlay cast it to the video or live subtype depending on event.getType().
     */
    private DynamicContentView DynamicContent;
    private View containerView;

    /**
     * Comment rows for the adapter: refresh clears it, each successful getNextPage appends a page,
     * and the delete actions remove entries locally.
     */
    private List<CommentItem> comments;
    /**
     * Users who liked the article; it is taken from event.getFavoriteSimple() and edited locally
     * by addToFavor and removeToFavor so the avatar row updates without a reload.
     */
    private List<Event.Favorite> favorites;
    private EasyAdapter adapter;
    private TXLivePlayer player;
    private VodInfo vodInfo;

    private String articleId;
    /**
     * Whether the current user has liked the article; it picks the like icon and decides if a tap
     * on the star cancels or adds a like.
     */
    private boolean dianzan = false;
    /**
     * Like count shown in tvStar and tvCount; it starts at the size of the favorites list and
     * moves by one after each successful like or cancel.
     */
    private int count = 0;
    /**
     * Play URL for the player; it stays empty until getVodUrl or getLiveInfo fills it, and while
     * it is empty startPlay requests it instead of playing.
     */
    private String mVideoUrl = "";
    /**
     * Last comment page requested; refresh resets it to 0 so the next request asks for page 1.
     */
    private int pageNo;

    /**
     * Article loaded by getDetail; it stays null until that request succeeds, which is why the
     * action button returns early while it is null.
     */
    private Event event;

    private boolean isEdit = false;

    /**
     * Passes the id and flag as the "articleId" and "isEdit" arguments that init reads back.
     */
    public static void showDetail(Context context, String articleId, boolean isEdit) {
        Bundle bundle = new Bundle();
        bundle.putString("articleId", articleId);
        bundle.putBoolean("isEdit", isEdit);
        JumpUtil.jump(context, DynamicDetailFragment.class.getName(), "动态详情", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews attaches the adapter that init creates
        // and then starts getDetail.
        init();
        setContentView(R.layout.fragment_local_dynamic);
        findViews();
        registerViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds a toolbar action that offers delete for the user's own article and report for any
        // other.
        getContainerActivity().addImageButton(R.mipmap.local_action, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (event == null) {
                    return;
                }
                LocalOptionDialog.newInstance(event.isIsmyself() ? "删除" : "举报", new LocalOptionDialog.OnOperateListener() {
                    @Override
                    public void onOperate(String operation) {
                        switch (operation) {
                            case "删除":
                                TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定删除这条动态吗？", "取消", "确定");
                                // deleteEvent runs only from clickNegativeButton; the
                                // clickPositiveButton callback is empty.
                                dialog.setOperator(new TwoButtonDialog.Operator() {
                                    @Override
                                    public void clickPositiveButton() {
                                    }

                                    @Override
                                    public void clickNegativeButton() {
                                        deleteEvent(articleId);
                                    }
                                });
                                dialog.show(getFragmentManager(), null);
                                break;
                            case "举报":
                                ReportFragment.report(getActivity(), articleId);
                                break;
                        }
                    }
                }).show(getFragmentManager(), null);
            }
        });
    }

    /**
     * Posts the delete request with a loading indicator; on success the hosting activity is
     * finished, otherwise the server message is shown.
     */
    private void deleteEvent(String articleId) {
        request(RequestBuilder.post().url("https://api.livehost.example/article/deletearticle").addParameter("articleId", articleId), new RequestListener() {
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
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });

    }

    /**
     * Reads the arguments and builds the comment adapter. When there are no arguments, articleId
     * stays null and isEdit stays false.
     */
    private void init() {
        comments = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null) {
            articleId = bundle.getString("articleId");
            isEdit = bundle.getBoolean("isEdit");
        }

        adapter = new EasyAdapter(getContext()) {

            // There is only one row type, and its value is the layout resource itself, which
            // getItemLayout hands back unchanged.
            @Override
            public int getItemViewType(int position) {
                return R.layout.item_local_comment;
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public int getItemCount() {
                return comments.size();
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                holder.getTextView(R.id.item_comment_name).setText(comments.get(position).getUserName());
                holder.getTextView(R.id.item_comment_time).setText(DateUtils.getFoucsString(comments.get(position).getAddTime()));
                ImageLoadUtils.loadCircleImage(getContext(), comments.get(position).getUserHead(), holder.getImageView(R.id.item_comment_head));
                holder.getTextView(R.id.item_comment_content).setText(comments.get(position).getContent());

                // The user id is parsed from the comment with Integer.valueOf, so an own comment
                // shows the delete icon and any other comment shows the reply icon.
                if (AppUser.getUser().getId() == Integer.valueOf(comments.get(position).getUserId())) {
                    holder.getImageView(R.id.item_comment_del).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.item_comment_add).setVisibility(View.GONE);
                } else {
                    holder.getImageView(R.id.item_comment_del).setVisibility(View.GONE);
                    holder.getImageView(R.id.item_comment_add).setVisibility(View.VISIBLE);
                }

                CommentListView listView = (CommentListView) holder.getView(R.id.item_comment_list);
                // The nested reply list gets its data only when the comment has replies.
                if (comments.get(position).getReplay() != null && comments.get(position).getReplay().size() > 0) {
                    listView.setDatas(comments.get(position).getReplay());
                    listView.notifyDataSetChanged();
                }
                listView.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int positions) {
                        // The clicked reply is looked up through the outer row position and the
                        // inner reply index.
                        final ReplayItem replayItem = comments.get(position).getReplay().get(positions);
                        // Tapping one of the user's own replies asks to delete it, and tapping
                        // anyone else's reply opens a reply aimed at that reply's id.
                        if (AppUser.getUser().getId() == Integer.valueOf(replayItem.getUserId())) {

                            TwoButtonDialog dialog = TwoButtonDialog.newInstance("是否删除评论?", "取消", "确定");
                            dialog.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {
                                }

                                @Override
                                public void clickNegativeButton() {
                                    // The reply is removed from the local list right after the
                                    // delete request is sent, without waiting for its result, and
                                    // the nested list is then redrawn.
                                    deleteComment(replayItem.getId());
                                    comments.get(position).getReplay().remove(positions);
                                    listView.setDatas(comments.get(position).getReplay());
                                    listView.notifyDataSetChanged();
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        } else {
                            CommentDialog.replyTo(getFragmentManager(), comments.get(position).getReplay().get(positions).getUserName(), new CommentDialog.Operator() {
                                @Override
                                public void finishInput(String content) {
                                    if (TextUtils.isEmpty(content)) {
                                        ToastUtil.show("输入不能为空");
                                    } else {
                                        // The reply's own id is sent as replyId, so the new
                                        // comment answers that reply rather than the top-level
                                        // comment.
                                        addComment(content, comments.get(position).getReplay().get(positions).getId());
                                    }
                                }
                            });
                        }
                    }
                });

                listView.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position) {
                    }
                });

                holder.getImageView(R.id.item_comment_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("是否删除评论?", "取消", "确定");
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                            }

                            @Override
                            public void clickNegativeButton() {
                                // The server delete is sent first; the local removal below does
                                // not depend on its result.
                                deleteComment(comments.get(position).getId());
                                // The comment leaves the list at once, and the adapter is
                                // notified right away.
                                comments.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                });

                holder.getImageView(R.id.item_comment_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommentDialog.replyTo(getFragmentManager(), comments.get(position).getUserName(), new CommentDialog.Operator() {
                            @Override
                            public void finishInput(String content) {
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtil.show("输入不能为空");
                                } else {
                                    // Replying to a top-level comment sends that comment's id as
                                    // replyId; a successful post reloads the whole list through
                                    // refresh.
                                    addComment(content, comments.get(position).getId());
                                }
                            }
                        });
                    }
                });

                holder.getView(R.id.item_rel_personal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the commenter's header area opens that user's personal dynamics
                        // page.
                        PersonalDynamicsFragment.goIn(getActivity(), comments.get(position).getUserId());
                    }
                });
            }
        };

    }

    /**
     * Binds the header views and the comment list, then starts loading the article through
     * getDetail.
     */
    @Override
    protected void findViews() {
        super.findViews();
        containerView = findView(R.id.container_view);
        tvTitle = (TextView) findView(R.id.fragment_dynamic_title);
        ivIcon = (ImageView) findView(R.id.fragment_dynamic_icon);
        sofaTv = (TextView) findView(R.id.fragment_tv_sofa);
        tvName = (TextView) findView(R.id.fragment_dynamic_name);
        tvTime = (TextView) findView(R.id.fragment_dynamic_time);
        tvLocate = (TextView) findView(R.id.fragment_dynamic_locate);
        tvStar = (TextView) findView(R.id.fragment_dynamic_star);
        tvCount = (TextView) findView(R.id.fragment_dynamic_count);
        content = (LinearLayout) findView(R.id.fragment_dynamic_content);
        ivStar = (ImageView) findView(R.id.fragment_detail_star);
        linLocation = (LinearLayout) findView(R.id.fragment_dynamic_lin_locate);
        starOutContainer = findView(R.id.fragment_dynamic_star_out_container);
        starContainer = (LinearLayout) findView(R.id.fragment_dynamic_star_container);
        recyclerView = (RecyclerView) findView(R.id.comment_list);
        empty = (LinearLayout) findView(R.id.fragment_comment_empty);
        scrollView = (ObservableNestedScrollView) findView(R.id.sale_scroll);
        sofaTv.setOnClickListener(this);
        findView(R.id.fragment_lin_star).setOnClickListener(this);
        findView(R.id.fragment_lin_share).setOnClickListener(this);
        findView(R.id.fragment_rel_personal).setOnClickListener(this);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off on the list so the outer ObservableNestedScrollView does
        // the scrolling, and reaching its end loads the next comment page.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        scrollView.setOnScrollListener(new ObservableNestedScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {
            }

            @Override
            public void onScrollToEnd() {
                getNextPage();
            }
        });

        getDetail();

    }

    @Override
    protected void registerViews() {
        super.registerViews();

        findView(R.id.fragment_dynamic_comment).setOnClickListener(this);

        // The player is created once, here; startPlay and stopPlay reuse it, and onDestroy stops
        // it.
        player = new TXLivePlayer(getActivity());
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                // Player begin and end events move the content view into or out of its playing
                // state. Type 3 goes with the video content view and type 2 with the live content
                // view, matching the branches in startPlay.
                switch (i) {
                    case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                        if (event.getType() == 3) {
                            if (DynamicContent != null && DynamicContent instanceof DynamicContentView.VideoDynamicContentView) {
                                DynamicContentView.VideoDynamicContentView contentView = (DynamicContentView.VideoDynamicContentView) DynamicContent;
                                contentView.startPlay();
                            }
                        } else if (event.getType() == 2) {
                            if (DynamicContent != null && DynamicContent instanceof DynamicContentView.LiveDynamicContentView) {
                                DynamicContentView.LiveDynamicContentView contentView = (DynamicContentView.LiveDynamicContentView) DynamicContent;
                                contentView.startPlay();
                            }
                        }
                        break;
                    case TXLiveConstants.PLAY_EVT_PLAY_END:
                        if (event.getType() == 3) {
                            if (DynamicContent != null && DynamicContent instanceof DynamicContentView.VideoDynamicContentView) {
                                DynamicContentView.VideoDynamicContentView contentView = (DynamicContentView.VideoDynamicContentView) DynamicContent;
                                contentView.endPlay();
                            }
                        } else if (event.getType() == 2) {
                            if (DynamicContent != null && DynamicContent instanceof DynamicContentView.LiveDynamicContentView) {
                                DynamicContentView.LiveDynamicContentView contentView = (DynamicContentView.LiveDynamicContentView) DynamicContent;
                                contentView.endPlay();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
    }


    /**
     * One click handler serves the comment button, the sofa text, the like row, the share row and
     * the author header.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_dynamic_comment:
            case R.id.fragment_tv_sofa:
                addComment();
                break;
            case R.id.fragment_lin_star:
                if (AppUser.isLogin()) {
                    // The avatar row is updated right away through addToFavor or removeToFavor,
                    // while the count and the icon change only when the like request succeeds.
                    if (dianzan) {
                        cancelDianzan(articleId);
                        removeToFavor();
                    } else {
                        dianzan(articleId);
                        addToFavor();
                    }
                } else {
                    LoginFragment.login(getContext(), true);
                }

                break;
            case R.id.fragment_lin_share:
                ShareDialog.shareLocalEvent(getFragmentManager(), articleId, event);
                break;
            case R.id.fragment_rel_personal:
                // Reads event without a null check, so it relies on the article already being
                // loaded.
                PersonalDynamicsFragment.goIn(getActivity(), event.getUserId());
                break;
        }
    }

    /**
     * A user who is not logged in is sent to login; otherwise a new top-level comment is edited,
     * and empty input is refused with a toast.
     */
    private void addComment() {
        if (AppUser.isLogin()) {
            CommentDialog.edit(getFragmentManager(), new CommentDialog.Operator() {
                @Override
                public void finishInput(String commentContent) {
                    if (TextUtils.isEmpty(commentContent)) {
                        ToastUtil.show("输入不能为空");
                    } else {
                        addComment(commentContent);
                    }
                }
            });
        } else {
            LoginFragment.login(getContext(), true);
        }
    }

    /**
     * The first-page request is issued before the list is cleared and load-more is re-enabled, and
     * its rows are appended in getNextPage's onSuccess.
     */
    @Override
    public void refresh() {
        pageNo = 0;
        getNextPage();
        scrollView.setCanLoadMore(true);
        comments.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getNextPage() {
        // Each call advances pageNo before sending; a failed request steps it back, so the next
        // scroll asks for the same page again.
        request(RequestBuilder.post().url("https://api.livehost.example/comment/list")
                .addParameter("pageNo", (++pageNo) + "").addParameter("pageSize", "20").addParameter("id", articleId), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                pageNo--;
            }

            @Override
            public void onSuccess(Response response) {
                // The indicator is hidden even though onStart does not show it here.
                hideLoading();

                if (response.isSuccess()) {
                    List<CommentItem> commentItems = response.convertDataToList(CommentItem.class);
                    // A short page means the end of the list. For example, 45 comments load as 20,
                    // 20 and 5, and the page of 5 turns off load-more.
                    if (commentItems.size() < 20) {
                        scrollView.setCanLoadMore(false);
                    }
                    comments.addAll(commentItems);
                    // The empty placeholder reflects the whole accumulated list, not just the page
                    // that arrived.
                    if (comments.isEmpty()) {
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void startLoading() {
        showLoading();
    }


    @Override
    public void finishLoading() {
        hideLoading();
    }


    /**
     * Fills the header from the loaded event and then starts the content view. Type 3 must first
     * fetch its video info, which builds the view later in getVodInfo; every other type builds it
     * now with no video info.
     */
    private void refreshView(final Event event) {
        ImageLoadUtils.loadCircleImage(getContext(), event.getUserHead(), ivIcon);
        tvName.setText(event.getUserName());
        tvTime.setText(DateUtils.getFoucsString(event.getAddTime()));
        // An empty address hides the whole location row instead of showing a blank label.
        if (!TextUtils.isEmpty(event.getAddress())) {
            tvLocate.setText(event.getAddress());
        } else {
            linLocation.setVisibility(View.GONE);
        }
        tvTitle.setText(event.getTitle());
        // Both labels start from the size of the favorites list, the same number that getDetail
        // stores in count.
        tvStar.setText(event.getFavoriteSimple().size() + "");
        tvCount.setText(event.getFavoriteSimple().size() + "");
        if (dianzan) {
            ivStar.setImageResource(R.mipmap.local_dianzan_yes);
        } else {
            ivStar.setImageResource(R.mipmap.local_dianzan_no);
        }
        if (event.getType() == 3) {
            getVodInfo(event.getMeetingGoodBase().get(0).getImageorvideo());
        } else {
            setContentViews(content, event, null);
        }

        // With isEdit set and a logged-in user, the comment editor opens as soon as the article is
        // shown.
        if (AppUser.isLogin() && isEdit) {
            CommentDialog.edit(getFragmentManager(), new CommentDialog.Operator() {
                @Override
                public void finishInput(String commentContent) {
                    if (TextUtils.isEmpty(commentContent)) {
                        ToastUtil.show("输入不能为空");
                    } else {
                        addComment(commentContent);
                    }
                }
            });
        }
    }

    /**
     * Replaces the layout's children with a content view built from the event and the optional
     * video info. When the factory returns null, the layout is left empty with no click handler
     * and playback is not started.
     */
    private void setContentViews(LinearLayout layout, Event event, VideoInfo videoInfo) {
        layout.removeAllViews();
        DynamicContent = DynamicContentView.createDynamicContent(layout.getContext(), event, videoInfo);
        if (DynamicContent != null) {
            layout.addView(DynamicContent.getView());
            // Playback begins as soon as the content view is attached, and later taps on the
            // layout go to clickPlay.
            controlPlay();
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPlay();
                }
            });
        }
    }

    /**
     * Asks the server for play info for a video id. The first entry supplies both vodInfo, used
     * for the video size, and the play URL, and startPlay is then called again now that the URL is
     * set.
     */
    private void getVodUrl(String videoId) {
        request(RequestBuilder.post().url("https://api.livehost.example/vod/getOpenPlayInfo").addParameter("videoId", videoId), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    List<VodInfo> vodInfos = response.convertDataToList(VodInfo.class);
                    if (vodInfos != null && !vodInfos.isEmpty()) {
                        vodInfo = vodInfos.get(0);
                        mVideoUrl = vodInfo.getPlayURL();
                        startPlay();
                    }
                }
            }
        });
    }

    /**
     * Automatic start after the content view is built. Type 3 toggles playback on a video content
     * view; type 2 starts playback only when the first meeting item's meeting type is 1, and other
     * meeting types stay idle.
     */
    private void controlPlay() {
        if (event.getType() == 3) {
            if (DynamicContent instanceof DynamicContentView.VideoDynamicContentView) {
                if (player.isPlaying()) {
                    stopPlay();
                } else {
                    startPlay();
                }
            }
        } else if (event.getType() == 2) {
            switch (event.getMeetingGoodBase().get(0).getMeetingType()) {
                case 1:
                    startPlay();
                    break;
            }
        }
    }

    /**
     * Tap handling. Type 3 toggles the player in place, while type 2 opens another screen chosen
     * by meeting type: 0 opens PreviewFragment, 1 calls VideoFragment.play and 2 calls
     * VideoFragment.replay, each with the first meeting item's id.
     */
    private void clickPlay() {
        if (event.getType() == 3) {
            if (DynamicContent instanceof DynamicContentView.VideoDynamicContentView) {
                if (player.isPlaying()) {
                    stopPlay();
                } else {
                    startPlay();
                }
            }
        } else if (event.getType() == 2) {
            if (DynamicContent instanceof DynamicContentView.LiveDynamicContentView) {
                switch (event.getMeetingGoodBase().get(0).getMeetingType()) {
                    case 0:
                        PreviewFragment.Companion.open(getContext(), event.getMeetingGoodBase().get(0).getMeetingGoodId());
                        break;
                    case 1:
                        VideoFragment.play(getContext(), "", event.getMeetingGoodBase().get(0).getMeetingGoodId());
                        break;
                    case 2:
                        VideoFragment.replay(getContext(), "", event.getMeetingGoodBase().get(0).getMeetingGoodId());
                        break;
                }
            }
        }
    }

    /**
     * Works in two passes. Without a URL it only requests one, through getVodUrl for type 3 or
     * getLiveInfo for type 2, and each of those calls startPlay again once the URL is set. With a
     * URL it binds the player to the content view's video surface and starts MP4 or RTMP playback.
     */
    private void startPlay() {
        try {
            // Returning early while playing keeps a second call from restarting the stream.
            if (player.isPlaying()) {
                return;
            }
            if (!TextUtils.isEmpty(mVideoUrl)) {
                if (event.getType() == 3) {
                    // This cast fails if the content view is not the video subtype; the
                    // surrounding catch prints the exception and nothing plays.
                    DynamicContentView.VideoDynamicContentView videoDynamicContentView = (DynamicContentView.VideoDynamicContentView) DynamicContent;
                    if (vodInfo != null) {
                        // The video size is applied only when getVodUrl has stored vodInfo.
                        videoDynamicContentView.setVideoSize(vodInfo);
                    }
                    player.setPlayerView(videoDynamicContentView.getVideoView());
                    player.startPlay(mVideoUrl, TXLivePlayer.PLAY_TYPE_VOD_MP4);
                } else if (event.getType() == 2) {
                    DynamicContentView.LiveDynamicContentView liveDynamicContentView = (DynamicContentView.LiveDynamicContentView) DynamicContent;
                    player.setPlayerView(liveDynamicContentView.getVideoView());
                    player.startPlay(mVideoUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                }
            } else {
                if (event.getType() == 3) {
                    getVodUrl(event.getMeetingGoodBase().get(0).getImageorvideo());
                } else if (event.getType() == 2) {
                    getLiveInfo(event.getMeetingGoodBase().get(0).getMeetingGoodId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the room for the given meeting id, sending "gust" as "true" when no user is logged in.
     * The returned play URL is stored and startPlay is called again; a failed response shows the
     * server message.
     */
    private void getLiveInfo(String meetingId) {
        request(RequestBuilder.post().url("https://api.livehost.example/live/joinroom").addParameter("meetingId", meetingId)
                .addParameter("gust", AppUser.isLogin() ? "false" : "true"), new RequestListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    AuthKey authString = response.convertDataToObject(AuthKey.class);
                    mVideoUrl = authString.getPlayUrl();
                    startPlay();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Stops the player and resets the content view, but only the video content view gets endPlay
     * here; a live content view is reset only through the player's end event.
     */
    private void stopPlay() {
        try {
            player.stopPlay(true);
            if (DynamicContent != null && DynamicContent instanceof DynamicContentView.VideoDynamicContentView) {
                DynamicContentView.VideoDynamicContentView contentView = (DynamicContentView.VideoDynamicContentView) DynamicContent;
                contentView.endPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The container stays hidden until the article arrives, so a half-filled page is never shown.
     */
    private void getDetail() {
        containerView.setVisibility(View.GONE);
        request(RequestBuilder.get().url("https://api.livehost.example/article/findarticle").addParameter("articleId", articleId), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                finishLoading();
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    event = response.convertDataToObject(Event.class);

                    // An article deleted by its user or by an admin closes the screen, just as a
                    // failed response does.
                    if (event.isUserdeleted() || event.isAdmindeleted()) {
                        ToastUtil.show("页面不见了~");
                        getActivity().finish();
                        return;
                    }

                    containerView.setVisibility(View.VISIBLE);

                    // dianzan and count must be set before refreshView, which reads dianzan to
                    // pick the icon. favorites must be assigned before showUserInfo, which draws
                    // from it. Comments load last through refresh.
                    dianzan = event.isIsthumbsup();
                    count = event.getFavoriteSimple().size();
                    refreshView(event);
                    favorites = event.getFavoriteSimple();
                    showUserInfo();
                    refresh();
                } else {
                    ToastUtil.show( "页面不见了~");
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Rebuilds the like avatar row with at most 6 avatars plus a "more" icon. With 8 likes,
     * avatars 0 to 5 are added; the child count reaches 6 at i = 5, the "more" icon is appended,
     * and the loop ends at i = 6. With exactly 6 likes the "more" icon is added as well, and with
     * 3 likes only the three avatars show.
     */
    private void showUserInfo() {
        if (favorites != null) {
            starContainer.removeAllViews();
            for (int i = 0; i < 6 && favorites.size() > i; i++) {
                starContainer.addView(getCircleImageView(favorites.get(i).getUserHead()));
                if (starContainer.getChildCount() >= 6) {
                    starContainer.addView(getCircleImageView("", R.mipmap.personal_dynamics_cicles_more));
                }
            }
        }
        // The outer row is hidden when nothing was added, which also covers a null favorites list.
        if (starContainer.getChildCount() == 0) {
            starOutContainer.setVisibility(View.GONE);
        } else {
            starOutContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Inserts the current user at the front of the favorites list from the stored user's id, head
     * and real name, then redraws the avatar row.
     */
    private void addToFavor() {
        Event.Favorite favorite = new Event.Favorite();
        favorite.setUserId(AppUser.getUser().getId() + "");
        favorite.setUserHead(AppUser.getUser().getHead() + "");
        favorite.setUserName(AppUser.getUser().getRealName() + "");
        favorites.add(0, favorite);
        showUserInfo();
    }

    /**
     * Removes only the first entry whose user id string matches the current user's id, then
     * redraws.
     */
    private void removeToFavor() {
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getUserId().equals(String.valueOf(AppUser.getUser().getId()))) {
                favorites.remove(i);
                break;
            }
        }
        showUserInfo();
    }

    /**
     * Shorthand for an avatar loaded from a URL; -1 is the marker meaning "no resource".
     */
    private ImageView getCircleImageView(String url) {
        return getCircleImageView(url, -1);
    }

    /**
     * Builds a 28dp square image with a 12dp right margin. A res of -1 loads the small version of
     * the URL as a circle, and any other value shows that drawable resource instead.
     */
    private ImageView getCircleImageView(String url, int res) {
        ImageView imageView = new ImageView(getActivity());
        int wh = ScreenUtil.dip2px(getActivity(), 28);
        int margin = ScreenUtil.dip2px(getActivity(), 12);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wh, wh);
        layoutParams.rightMargin = margin;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (res == -1) {
            ImageLoadUtils.loadCircleImage(getActivity(), Utils.getSmallImageUrl(url), imageView);
        } else {
            imageView.setImageResource(res);
        }
        return imageView;
    }

    /**
     * Sends the server delete and redraws the list on success. Callers have already removed the
     * item from the local list.
     */
    private void deleteComment(String commentId) {
        request(RequestBuilder.post().url("https://api.livehost.example/comment/delete").addParameter("id", commentId), new RequestListener() {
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
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Posts a top-level comment for the current article; on success refresh reloads the list from
     * page 1, so the new comment appears where the server places it.
     */
    private void addComment(String content) {
        request(RequestBuilder.post().url("https://api.livehost.example/comment/add").addParameter("articleId", articleId).addParameter("content", content), new RequestListener() {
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
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Same as the top-level post, but replyId ties the new comment to an existing comment or
     * reply.
     */
    private void addComment(String content, String replyId) {

        request(RequestBuilder.post().url("https://api.livehost.example/comment/add").addParameter("replyId", replyId).addParameter("articleId", articleId).addParameter("content", content), new RequestListener() {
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
                    refresh();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Posts a like. Only on success does the count go up by one, both labels update, and dianzan
     * turns true, which always selects the "yes" icon.
     */
    private void dianzan(String id) {
        request(RequestBuilder.post().url("https://api.livehost.example/favorite/add").addParameter("id", id), new RequestListener() {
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
                    count++;
                    tvStar.setText("" + count);
                    tvCount.setText("" + count);
                    dianzan = true;
                    if (dianzan) {
                        ivStar.setImageResource(R.mipmap.local_dianzan_yes);
                    } else {
                        ivStar.setImageResource(R.mipmap.local_dianzan_no);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Mirror of dianzan: on success the count goes down by one, dianzan turns false and the "no"
     * icon is shown.
     */
    private void cancelDianzan(String id) {
        request(RequestBuilder.post().url("https://api.livehost.example/favorite/cancel").addParameter("id", id), new RequestListener() {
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
                    count--;
                    tvStar.setText("" + count);
                    tvCount.setText("" + count);
                    dianzan = false;
                    if (dianzan) {
                        ivStar.setImageResource(R.mipmap.local_dianzan_yes);
                    } else {
                        ivStar.setImageResource(R.mipmap.local_dianzan_no);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Fetches video info for the given ids and builds the content view for each entry whose status
     * is "Normal". If several entries qualify, the view is rebuilt for each one and the last one
     * stays; if none qualify, the content area stays empty.
     */
    private void getVodInfo(String videoIds) {
        request(RequestBuilder.post().url("https://api.livehost.example/vod/getvideoInfo").addParameter("videoIds", videoIds), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    List<VideoInfo> videoInfos = response.convertDataToList(VideoInfo.class);
                    for (VideoInfo videoInfo : videoInfos) {
                        if ("Normal".equals(videoInfo.getStatus())) {
                            setContentViews(content, event, videoInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * Stops the player when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlay();
    }
}
