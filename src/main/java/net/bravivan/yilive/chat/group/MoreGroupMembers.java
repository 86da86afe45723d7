/*
 * Shows the members of one group in a five-column grid, reloads them from the server on every
 * resume, and narrows them as the user types in a search box. Two lists work together: saveData
 * keeps the full server result, and beans holds what the adapter shows. updateData fills both, and
 * filterData rebuilds beans from saveData on each text change. Tapping a member opens a profile
 * screen and passes it the user id, the group id and a group type. init must run before the views
 * are built, because the adapter reads beans directly.
 */
package net.bravivan.yilive.chat.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.adapter.MemberEditAdapter;
import net.bravivan.yilive.chat.bean.GroupBean;
import net.bravivan.yilive.clientele.sidebar.helper.IIndexBarDataHelper;
import net.bravivan.yilive.clientele.sidebar.helper.IndexBarDataHelperImpl;

public class MoreGroupMembers extends BaseNotifyFragment {

    private RecyclerView recyclerView;
    private List<GroupBean> beans;
    private List<GroupBean> saveData;
    private IIndexBarDataHelper mDataHelper;
    private MemberEditAdapter adapter;
    private String groupId = "";
    private int type = 2;
    private EditText searchBar;
    private LinearLayout searchBlank;
    private TextView searchResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout and adapter exist, so that beans is non-null when getItemCount is
        // first called.
        init();

        setContentView(R.layout.fragment_more_members);
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();

        recyclerView = findView(R.id.recycler_view);
        searchBar = findView(R.id.client_search_input);
        searchBlank = findView(R.id.fragment_search_lin_blank);
        searchResult = findView(R.id.fragment_search_tv_result);
        // Setting empty text fires afterTextChanged, so filterData("") runs and brings back the
        // full list.
        searchBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.clearFocus();
                searchBar.setText("");

            }
        });
        // The adapter reads the beans field on each call rather than holding a list of its own, so
        // filterData's reassignment of beans shows up here without a new adapter.
        adapter = new MemberEditAdapter(getContext()) {

            @Override
            public GroupBean getGroupBean(int pos) {
                return beans.get(pos);
            }

            @Override
            public void remove(int position) {
                // Removes the member from beans only; saveData still holds it.
                beans.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void add() {

            }

            @Override
            public int getItemCount() {
                return beans.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Every cell uses the icon layout, so no cell of another type appears in this
                // grid.
                return LABLE_ICON;
            }

            @Override
            public void showDetail(int pos) {
                // Position 0 always gets type 2, and every other member gets the type from the
                // arguments. For example, if type 1 was passed, tapping position 0 sends 2 and
                // tapping position 3 sends 1.
                int groupType = type;
                if (pos == 0) {
                    groupType = 2;
                }

                Bundle bundle = new Bundle();
                bundle.putString("userId", beans.get(pos).getUserId());
                bundle.putString("groupId", groupId);
                bundle.putInt("EXTRA_GROUP_TYPE", groupType);
                JumpUtil.jump(getContext(), GroupChatDetailFragment.class.getName(), "个人资料", bundle);
            }
        };

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setAdapter(adapter);
        setSearchBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here also refreshes the grid after the user comes back from a profile screen.
        updateData();
    }

    private void init() {
        beans = new ArrayList<>();
        saveData = new ArrayList<>();
        mDataHelper = new IndexBarDataHelperImpl();
        // Without arguments, groupId stays empty and type stays 2.
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            type = getArguments().getInt("EXTRA_GROUP_TYPE", 2);
        }
    }

    private void setSearchBar() {
        // The search box starts with the keyboard closed and the cursor hidden; the focus listener
        // below shows the cursor only while the box has focus.
        Utils.closeInputMethod(searchBar.getContext(), searchBar);
        searchBar.clearFocus();
        searchBar.setCursorVisible(false);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterData(s.toString());
            }
        });
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the blank overlay covers the grid and the old result text is cleared.
                // On blur, the overlay is hidden.
                if (hasFocus) {
                    searchBar.setCursorVisible(true);
                    searchBlank.setVisibility(View.VISIBLE);
                    searchResult.setText("");
                } else {
                    searchBar.setCursorVisible(false);
                    searchBlank.setVisibility(View.GONE);
                }
            }
        });

    }

    private void updateData() {
        // Clearing and notifying before the request keeps the previous rows off screen while
        // loading.
        beans.clear();
        saveData.clear();
        adapter.notifyDataSetChanged();
        request(RequestBuilder.get()
                .url("https://api.streamshop.example/usergroup/findGroupUser")
                .addParameter("groupId", groupId)
                .addParameter("realName", ""), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable cause) {
                // On failure, both lists stay empty after the clear above.
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    beans.clear();
                    beans.addAll(response.convertDataToList(GroupBean.class));
                    saveData.clear();
                    // saveData gets its own list holding the same member objects, so filtering can
                    // rebuild beans without losing the full set.
                    saveData.addAll(beans);
                    adapter.notifyDataSetChanged();
                }
            }


        });
    }

    /**
     * A member matches if its real name contains the query anywhere, or if its pinyin index or
     * phone starts with the query. Matching is case-sensitive. For example, "13" matches phone
     * "13800…" but not "01380…".
     */
    private void filterData(String filterStr) {

        List<GroupBean> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // copy, so that beans never shares the list with saveData
            filterDateList.addAll(saveData);
        } else {
            filterDateList.clear();
            for (GroupBean sortModel : saveData) {
                String name = sortModel.getRealName();
                if ((!TextUtils.isEmpty(name) && name.indexOf(filterStr) != -1) || (!TextUtils.isEmpty(sortModel.getBaseIndexPinyin()) && sortModel.getBaseIndexPinyin().startsWith(filterStr))
                        || (!TextUtils.isEmpty(sortModel.getPhone()) && sortModel.getPhone().startsWith(filterStr))) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // Replacing the reference is enough for the adapter, since it reads beans on every call.
        beans = filterDateList;
        if (beans.size() > 0) {
            searchBlank.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            // This branch also runs for an empty query when saveData is empty.
            searchBlank.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            // The typed text is HTML-escaped before it is inserted into the orange span, so any
            // markup in the query is shown as literal text.
            searchResult.setText(Html.fromHtml("未查找到\"<font color = \"" + "#ff7200" + "\">" + TextUtils.htmlEncode(searchBar.getText().toString()) + "</font>" + "\"相关结果"));
        }
    }


}
