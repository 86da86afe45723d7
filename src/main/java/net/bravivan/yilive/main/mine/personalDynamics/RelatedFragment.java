/*
 * Shows a paged list of items related to the logged-in user, each with author avatar, name, time,
 * comment text, a view of the referenced content and a reply button. refresh resets the page
 * number, bumps generation, clears the list and loads page 1; getNextPage requests the next 20
 * items for the logged-in user, and scrolling to the end calls it again. Responses to requests
 * sent before the latest refresh are dropped by comparing generations. Replying opens
 * CommentDialog, posts the comment and, on success, reloads the whole list from page 1.
 */
package net.bravivan.yilive.main.mine.personalDynamics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.local.DynamicDetailFragment;
import net.bravivan.yilive.local.dialog.CommentDialog;
import net.bravivan.yilive.local.view.ReleatedContentView;
import net.bravivan.yilive.main.mine.entity.PersonalRelated;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class RelatedFragment extends BasePageLoadFragment implements PageLoadView {

    /**
     * Backs the adapter; refresh clears it and each successful page appends to it.
     */
    private List<PersonalRelated> datas;
    private EasyAdapter adapter;
    private RefreshableRecyclerView recyclerView;
    private View emptyView;
    private void init() {
        datas = new ArrayList<>();
        // Uses one view type, whose value is the item layout id itself, so getItemLayout can
        // return it unchanged.
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemViewType(int position) {
                return R.layout.item_releated;
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final PersonalRelated related = datas.get(position);
                //设置头像
                ImageLoadUtils.loadCircleImage(getContext(), related.getUserHead(), holder.getImageView(R.id.item_iv_related));
                //设置昵称
                holder.getTextView(R.id.item_tv_related_name).setText(related.getUserName());
                //设置时间
                holder.getTextView(R.id.item_tv_related_desc).setText(DateUtils.getFoucsString(related.getReplyTime()));
                //设置评论内容
                holder.getTextView(R.id.item_tv_related_content).setText(related.getComments());

                final LinearLayout container = (LinearLayout) holder.getView(R.id.item_lin_container);
                //设置被回复的内容
                setContentViews(container, related);

                // Items of type 3 hide the reply button; its listener is still attached but cannot
                // be tapped while hidden.
                if (related.getType() == 3) {
                    holder.getTextView(R.id.item_tv_related_reply).setVisibility(View.GONE);
                } else {
                    holder.getTextView(R.id.item_tv_related_reply).setVisibility(View.VISIBLE);
                }
                holder.getTextView(R.id.item_tv_related_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reply targets the item's reply and article ids; the dialog's text is
                        // posted through addComment.
                        CommentDialog.replyTo(getFragmentManager(), related.getUserName(), new CommentDialog.Operator() {
                            @Override
                            public void finishInput(String content) {
                                addComment(content, related.getReplyId(), related.getArticleId());
                            }
                        });
                    }
                });

                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DynamicDetailFragment.showDetail(getContext(), related.getArticleId(), false);
                    }
                });
            }
        };
    }

    /**
     * Start and failure are ignored, so a failed post shows nothing; on success the list reloads
     * from page 1 to include changes.
     */
    private void addComment(final String content, String replyId, String articleId) {
        request(RequestBuilder.post().url("https://api.service.example/comment/add")
                        .addParameter("replyId", replyId)
                        .addParameter("articleId", articleId)
                        .addParameter("content", content)
                , new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccess()) {
                            refresh();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * Holders are recycled, so the previous content view is removed first; if createReleated
     * returns null the container is left empty.
     */
    private void setContentViews(LinearLayout layout, PersonalRelated related) {
        layout.removeAllViews();
        ReleatedContentView view = ReleatedContentView.createReleated(layout.getContext(), related);
        if (view != null) {
            layout.addView(view.getView());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates.
        init();
        setContentView(R.layout.fragment_personal_dynamics_relateted);
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        // The view names refer to this fragment's own layout; scrolling to the end loads the next
        // page through getNextPage.
        recyclerView= findView(R.id.refreshable_recycler_view);
        emptyView=findView(R.id.personal_dynamics_released_empty);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.setEnabled();
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the first page once the view exists.
        refresh();
    }

    /**
     * Number of the last page requested; 0 before any request, so the first getNextPage asks for
     * page 1.
     */
    int pageNo;

    /**
     * Bumped by refresh so that responses to requests sent before it are ignored.
     */
    private int generation;

    @Override
    public void refresh() {
        // Bumping generation before clearing makes callbacks of earlier in-flight requests ignore
        // their results, so stale pages are never appended to the fresh list.
        pageNo = 0;
        generation++;
        recyclerView.setCanLoadMore(true);
        datas.clear();
        adapter.notifyDataSetChanged();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // pageNo is advanced before sending and rolled back on failure; if page 3 fails it returns
        // to 2, so the next load asks for page 3 again.
        pageNo++;
        final int requestGeneration = generation;
        request(RequestBuilder.get()
                        .url("https://api.service.example/article/findrelatetome")
                        .addParameter("userId", AppUser.getUser().getId() + "")
                        .addParameter("pageNo", pageNo + "")
                        .addParameter("pageSize", "20")
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        finishLoading();
                        // A failure from before the latest refresh must not roll back, since
                        // refresh already reset pageNo for the new sequence.
                        if (requestGeneration == generation) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onSuccess(Response response) {
                        // The loading state is cleared even for stale responses, before they are
                        // discarded.
                        finishLoading();
                        if (requestGeneration != generation) {
                            return;
                        }
                        if (response.isSuccess()) {
                            List<PersonalRelated> newDatas = response.convertDataToList(PersonalRelated.class);
                            datas.addAll(newDatas);
                            adapter.notifyDataSetChanged();
                            if (datas.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            // A page shorter than 20 marks the end, so 13 items stop load-more;
                            // after a full last page of 20 the next request returns 0 items and
                            // stops it.
                            if (newDatas.size() < 20) {
                                recyclerView.setCanLoadMore(false);
                            }
                        } else {
                            // A server-side failure rolls the page back without showing a message.
                            pageNo--;
                        }
                    }
                });
    }

    /**
     * Nothing is shown when a page request starts.
     */
    @Override
    public void startLoading() {

    }

    @Override
    public void finishLoading() {
        // Called after every page response, stale or not, to end the load state and enable the
        // list again.
        recyclerView.complete();
        recyclerView.setEnabled();
    }
}
