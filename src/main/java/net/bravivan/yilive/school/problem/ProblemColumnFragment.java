/*
 * Shows a flat list of problem names for one column and opens a problem's detail page when it is
 * tapped. init reads the arguments bundle to choose the data source. When type is 1, 2 or 3, a
 * JSON string from the bundle is parsed into the list. Any other type, including none, fetches
 * problems by "id" from the server. One click handler serves every row and finds its item through
 * the row's tag. Each source replaces the problemColumnList field, which the adapter reads on each
 * call.
 */
package net.bravivan.yilive.school.problem;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.yilive.R;
import net.bravivan.yilive.school.entity.ProblemColumn;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class ProblemColumnFragment extends BaseNotifyFragment implements View.OnClickListener {

    private List<ProblemColumn> problemColumnList;
    private RecyclerView.Adapter problemListAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // init runs before findViews. For types 1 to 3 the list is already filled before the
        // RecyclerView exists, and setAdapter in findViews then shows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);
        init();
        findViews();
    }

    private void init() {
        // The adapter must exist first, because each loader calls notifyDataSetChanged on it.
        initAdapter();
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded and the list stays empty.
        if (bundle != null) {
            // Defaults used when a key is absent: type 0 falls to the default branch, which then
            // requests id -1 if no "id" was given. A bundle holding only "id" 7, as
            // CommonProblemFragment sends, gives type 0 and fetches column 7.
            int id = -1;
            int type = 0;
            String zbsJson = "";
            String yysJson = "";
            String qdzJson = "";
            if (bundle.containsKey("id")) {
                id = bundle.getInt("id");
            }
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type");
            }
            if (bundle.containsKey("zbsJson")) {
                zbsJson = bundle.getString("zbsJson");
            }
            if (bundle.containsKey("yysJson")) {
                yysJson = bundle.getString("yysJson");
            }
            if (bundle.containsKey("qdzJson")) {
                qdzJson = bundle.getString("qdzJson");
            }
            switch (type) {
                case 1://本地商问题点击更多
                    showLocalProblemColumnData(zbsJson);
                    break;
                case 2://运营商问题点击更多
                    showOperateProblemColumnData(yysJson);
                    break;
                case 3://渠道赚问题点击更多
                    showMoneyProblemColumnData(qdzJson);
                    break;
                default:
                    getProblemColumnData(id);
                    break;
            }

        }
    }

    private void initAdapter() {
        problemColumnList = new ArrayList<>();
        // getItemViewType returns the layout id, which getItemLayout passes through, so every row
        // is item_common_problem_detail.
        problemListAdapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public int getItemViewType(int position) {
                return R.layout.item_common_problem_detail;
            }

            @Override
            public int getItemCount() {
                return problemColumnList.size();
            }

            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, final int position) {
                viewHolder.getTextView(R.id.problem_detail_title).setText(problemColumnList.get(position).getName());
                // One shared listener for all rows; the row's position goes in its tag so onClick
                // can find the item.
                viewHolder.itemView.setOnClickListener(ProblemColumnFragment.this);
                // Set on every bind so a recycled row carries the position it now shows.
                viewHolder.itemView.setTag(position);
            }
        };
    }

    @Override
    protected void findViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider here is 2 thick, against 1 in CommonProblemFragment.
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#ededed"), 2));
        recyclerView.setAdapter(problemListAdapter);
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position stored at bind time, then looks up the item in the current
        // list.
        int position = (int) v.getTag();
        int id = problemColumnList.get(position).getId();
        String link = "http://m.app.example/component/circleSchool/textDetail.html?id=" + id;
        ProblemWebFragment.openUrl(getContext(), "问题详情", link, id);

    }

    /**
     * A successful but empty result calls loadingEmpty instead of refreshing rows. A failure only
     * hides loading, and an error response shows its message as a toast.
     */
    private void getProblemColumnData(int id) {
        request(RequestBuilder.get().url("https://api.app.example/question/findProblemByClassifyId")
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
                    // Replaces the list object; the adapter picks it up because it reads the
                    // field.
                    problemColumnList = response.convertDataToList(ProblemColumn.class);
                    if (problemColumnList.size() > 0) {
                        problemListAdapter.notifyDataSetChanged();
                    } else {
                        loadingEmpty();
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Parses the type 1 JSON string; an empty result skips the refresh and, unlike the server
     * path, makes no loadingEmpty call.
     */
    private void showLocalProblemColumnData(String zbsJson) {
        problemColumnList = ParcelableData.convertList(zbsJson, ProblemColumn.class);
        if (problemColumnList.size() > 0) {
            problemListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as showLocalProblemColumnData, but for the type 2 string.
     */
    private void showOperateProblemColumnData(String yysJson) {
        problemColumnList = ParcelableData.convertList(yysJson, ProblemColumn.class);
        if (problemColumnList.size() > 0) {
            problemListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same again, for the type 3 string.
     */
    private void showMoneyProblemColumnData(String qdzJson) {
        problemColumnList = ParcelableData.convertList(qdzJson, ProblemColumn.class);
        if (problemColumnList.size() > 0) {
            problemListAdapter.notifyDataSetChanged();
        }
    }
}
