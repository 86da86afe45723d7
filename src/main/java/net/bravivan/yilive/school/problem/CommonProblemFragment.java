/*
 * Shows a vertical list of classifications, each row holding a title and an expandable inner list
 * of that classification's problems. getUserProblemList empties the list, fetches classifications
 * for an id from the server and swaps in the result. Tapping a row collapses or expands its inner
 * list. Expanding adds a footer that opens ProblemColumnFragment for that classification. Tapping
 * a problem opens its detail page through ProblemWebFragment. Both adapters read the
 * threeClassifyList field on each call, so replacing that field and notifying is enough to redraw.
 */
package net.bravivan.yilive.school.problem;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.InnerListView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.school.entity.ThreeClassify;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

@SuppressLint("ALL")
public class CommonProblemFragment extends BaseNotifyFragment {

    /**
     * Swapped for a new list on each successful load; the RecyclerView adapter reads this field
     * anew on every call, not a captured copy.
     */
    private List<ThreeClassify> threeClassifyList;
    private RecyclerView.Adapter adapter;

    /**
     * Takes no arguments; nothing shows until getUserProblemList is called.
     */
    public static CommonProblemFragment newInstance() {
        CommonProblemFragment fragment = new CommonProblemFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);
        // init must run first: it builds the adapter that findViews hands to the RecyclerView,
        // which would otherwise get null.
        init();
        findViews();
    }

    @Override
    protected void findViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#ededed"), 1));
        recyclerView.setAdapter(adapter);
    }

    private void init() {
        threeClassifyList = new ArrayList<>();
        initAdapter();
    }

    private void initAdapter() {
        // getItemViewType returns the layout id and getItemLayout uses that value unchanged as the
        // layout, so every row inflates item_common_problem.
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public int getItemViewType(int position) {
                return R.layout.item_common_problem;
            }

            @Override
            public int getItemCount() {
                return threeClassifyList.size();
            }

            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, final int position) {
                ThreeClassify threeClassify = threeClassifyList.get(position);
                final List<ThreeClassify.Problem> problems = threeClassify.getProblem();
                viewHolder.getTextView(R.id.problem_item_title).setText(threeClassify.getClassify().getName());
                final InnerListView problemItemList = (InnerListView) viewHolder.getView(R.id.problem_item_list);
                problemItemList.setAdapter(new ProblemItemListAdapter(problems));
                problemItemList.setVisibility(View.VISIBLE);
                // Removing first matters because a recycled row may still carry the footer of its
                // last item; without it the footers would stack.
                removeLoadMoreFooterView(problemItemList);
                addLoadMoreFooterView(problemItemList, position, problems);
                final ImageView hideOrShowProblemItemIcon = viewHolder.getImageView(R.id.problem_icon_state);
                hideOrShowProblemItemIcon.setImageResource(R.mipmap.school_problem_open);
                // The whole row is the toggle; the position and problems captured here belong to
                // this bind.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideOrShowProblemItemList(problemItemList, hideOrShowProblemItemIcon, position, problems);
                    }
                });
            }

        };
    }

    /**
     * Decides from the inner list's current visibility: a visible list is hidden with its footer
     * removed, a hidden one is shown with a freshly inflated footer added.
     */
    private void hideOrShowProblemItemList(InnerListView problemItemList, ImageView hideOrShowProblemItemIcon, int position, List<ThreeClassify.Problem> problems) {
        if (problemItemList.getVisibility() == View.VISIBLE) {
            hideOrShowProblemItemIcon.setImageResource(R.mipmap.school_problem_close);
            problemItemList.setVisibility(View.GONE);
            removeLoadMoreFooterView(problemItemList);
        } else {
            hideOrShowProblemItemIcon.setImageResource(R.mipmap.school_problem_open);
            problemItemList.setVisibility(View.VISIBLE);
            addLoadMoreFooterView(problemItemList, position, problems);
        }
    }

    private void addLoadMoreFooterView(InnerListView problemItemList, final int position, List<ThreeClassify.Problem> problems) {
        // An empty problem list gets no footer, so the row shows only its title.
        if (problems.size() > 0) {
            View loadMoreFooter = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null);
            problemItemList.addFooterView(loadMoreFooter);
            // remembered so the footer can be removed again
            problemItemList.setTag(loadMoreFooter);
            TextView loadMoreTextView = (TextView) loadMoreFooter.findViewById(R.id.load_more);
            loadMoreTextView.setText("查看更多");
            loadMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the classification at click time using the position captured at
                    // bind. For example, with position 2 the third classification's id and name
                    // are passed. Since the bundle carries only "id" and no "type",
                    // ProblemColumnFragment falls into its default branch and fetches problems by
                    // that id.
                    int id = threeClassifyList.get(position).getClassify().getId();
                    String title = threeClassifyList.get(position).getClassify().getName();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    JumpUtil.jump(getContext(), ProblemColumnFragment.class.getName(), title, bundle);
                }
            });
        }
    }

    /**
     * Removes the footer stored in the tag by addLoadMoreFooterView; a list that never got a
     * footer has a null tag and is left alone.
     */
    private void removeLoadMoreFooterView(InnerListView problemItemList) {
        View tag = (View) problemItemList.getTag();
        if (tag != null) {
            problemItemList.removeFooterView(tag);
        }
    }

    /**
     * Rows are cleared and the adapter notified before the request, so old classifications vanish
     * while loading. On failure, or when the server reports an error and a toast shows its
     * message, the list stays empty.
     */
    public void getUserProblemList(int id) {
        if (threeClassifyList != null && !threeClassifyList.isEmpty()) {
            threeClassifyList.clear();
            adapter.notifyDataSetChanged();
        }

        // The id is sent as its decimal string, since id + "" turns 12 into "12".
        request(RequestBuilder.get().url("https://api.app.example/question/findThreeClassify")
                .addParameter("id", id + ""), new RequestListener() {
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
                    // Assigns a new list object rather than filling the cleared one; the adapter
                    // sees it because getItemCount and onBindViewHolder read the field.
                    threeClassifyList = response.convertDataToList(ThreeClassify.class);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * ListView adapter over one classification's problems; each item's id is just its position.
     */
    private class ProblemItemListAdapter extends BaseAdapter {

        private List<ThreeClassify.Problem> problems;

        private ProblemItemListAdapter(List<ThreeClassify.Problem> problems) {
            this.problems = problems;
        }

        @Override
        public int getCount() {
            return problems.size();
        }

        @Override
        public Object getItem(int position) {
            return problems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new view gets a ViewHolder stored in its tag; a recycled view reuses the holder
            // from that tag rather than looking up the title view again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_common_problem_detail, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.showClassifyList(problems, position);
            // The listener is set again on every call so a recycled view opens the problem now at
            // this position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = problems.get(position).getId();
                    // The detail URL ends with the problem id, and the same id is also passed to
                    // openUrl.
                    String link = "http://m.app.example/component/circleSchool/textDetail.html?id=" + id;
                    ProblemWebFragment.openUrl(getContext(), "问题详情", link, id);
                }
            });

            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it only caches the title TextView.
     */
    private static class ViewHolder {

        private TextView problemDetailTitle;

        ViewHolder(View rootView) {
            problemDetailTitle = (TextView) rootView.findViewById(R.id.problem_detail_title);
        }

        /**
         * Shows the name of the problem at the given position in the passed list.
         */
        private void showClassifyList(List<ThreeClassify.Problem> problem, int position) {
            String questName = problem.get(position).getName();
            problemDetailTitle.setText(questName);
        }

    }


}
