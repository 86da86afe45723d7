/*
 * Lets the user pick chat members from a fetched list, then either returns them to the caller or
 * passes them to GroupCreateFragment, depending on the launch type. chooseMemners starts it with
 * the existing member ids and the type. getClientele loads the list into fans, with a backup in
 * saveData, and the adapter draws fans with a three-state selector. Taps toggle ids in
 * selectedIds, existing members in localIds stay locked, and the title button shows the count.
 * Search rebuilds fans from saveData on every edit, while the confirm and next buttons always
 * build their result from saveData.
 */
package net.bravivan.yilive.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.chat.bean.ChatMemberBean;
import net.bravivan.yilive.clientele.sidebar.helper.IIndexBarDataHelper;
import net.bravivan.yilive.clientele.sidebar.helper.IndexBarDataHelperImpl;
import net.bravivan.yilive.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class ChooseMemberFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    /**
     * Launch types read back from the "type" argument: showConfirmButton gives CHOOSE_NEW_MEMBER
     * the "下一步" next flow and CHOOSE_ADD_MEMBER the "确定" confirm flow.
     */
    public static final int CHOOSE_NEW_MEMBER = 0x100;
    public static final int CHOOSE_ADD_MEMBER = 0x101;
    /**
     * Used both as the request code that chooseMemners passes and as the result code that
     * onActivityResult checks for.
     */
    public static final int resultCode = 0x48;

    /**
     * Existing members travel as one comma-separated string, which init splits into localIds; for
     * example "u1,u2" marks u1 and u2 as already chosen.
     */
    public static void chooseMemners(Fragment context, String membersIds, int type) {

        Bundle bundle = new Bundle();
        bundle.putString("membersIds", membersIds);
        bundle.putInt("type", type);
        JumpUtil.jumpForResult(context, ChooseMemberFragment.class.getName(), "选择群成员", bundle, resultCode);
    }

    /**
     * Decodes the "clients" JSON array that the confirm button writes, parsing the string form of
     * each element into a ChatMemberBean. A missing or empty extra gives an empty list. If the
     * JSON is malformed, the stack trace is printed and whatever was parsed before the exception
     * is returned.
     */
    public static List<ChatMemberBean> getResult(Intent data) {
        List<ChatMemberBean> list = new ArrayList<>();
        String clientsJson = data.getStringExtra("clients");
        if (!TextUtils.isEmpty(clientsJson)) {
            try {
                JSONArray jsonArray = new JSONArray(clientsJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String json = jsonArray.getString(i);
                    list.add(GsonUtil.newGson().fromJson(json, ChatMemberBean.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Same decoding as the Intent version, but for the Bundle that onNextListener hands to
     * GroupCreateFragment.
     */
    public static List<ChatMemberBean> getResult(Bundle bundle) {
        List<ChatMemberBean> list = new ArrayList<>();
        String clientsJson = bundle.getString("clients");
        if (!TextUtils.isEmpty(clientsJson)) {
            try {
                JSONArray jsonArray = new JSONArray(clientsJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String json = jsonArray.getString(i);
                    list.add(GsonUtil.newGson().fromJson(json, ChatMemberBean.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Chat ids of members the caller already has; they get their own icon, and toggleItem refuses
     * to change them.
     */
    private List<String> localIds;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal resultCode. A screen launched with this request code that finishes
        // with the same code has its data forwarded to this screen's caller, and this screen
        // closes as well.
        if (requestCode == ChooseMemberFragment.resultCode && resultCode == ChooseMemberFragment.resultCode) {
            // setResult has to come before finish, or the forwarded data would not reach the
            // caller.
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before setContentView because it creates the lists and the adapter that
        // findViews then attaches to the RecyclerView.
        init();
        setContentView(R.layout.fragment_choose_members);
        findViews();
    }

    private void init() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //隐藏
        mDataHelper = new IndexBarDataHelperImpl();
        fans = new ArrayList<>();
        saveData = new ArrayList<>();
        selectedIds = new ArrayList<>();
        localIds = new ArrayList<>();
        // Without arguments, type keeps its default of 0, which matches neither launch type, so
        // showConfirmButton adds no button.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            String ids = getArguments().getString("membersIds");
            if (!TextUtils.isEmpty(ids)) {
                // The pieces are compared as they are with each chatId, so the ids must be
                // separated by bare commas.
                String[] split = ids.split(",");
                Collections.addAll(localIds, split);
            }

        }
        // The adapter reads the fans field on every bind and count, so after filterData swaps in a
        // new list, notifyDataSetChanged is enough to show it.
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int position) {
                return R.layout.item_choose_clients;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                ChatMemberBean bean = fans.get(position);
                ImageLoadUtils.loadCircleImage(getContext(), bean.getUserhead(), holder.getImageView(R.id.item_iv_user_item_icon));
                holder.getTextView(R.id.item_tv_user_item_name).setText(bean.getRealName());

                holder.getTextView(R.id.item_tv_user_item_phone).setText(bean.getPhone());


                final String chatId = bean.getChatId();

                // Three icon states: an existing member always gets choice_pre_select, whatever
                // selectedIds holds; a new pick gets choice_pre; every other row gets choice_nor.
                if (localIds.contains(chatId)) {
                    holder.getImageView(R.id.item_clients_select).setImageResource(R.mipmap.choice_pre_select);
                } else {
                    holder.getImageView(R.id.item_clients_select).setImageResource(selectedIds.contains(chatId) ? R.mipmap.choice_pre : R.mipmap.choice_nor);
                }
                // The chat id travels on the view's tag, so onClick can tell which row was tapped
                // without looking up a position.
                holder.getView(R.id.item_clients_select).setTag(chatId);
                holder.getView(R.id.item_clients_select).setOnClickListener(ChooseMemberFragment.this);

            }

            @Override
            public int getItemCount() {
                return fans.size();
            }
        };
    }

    @Override
    protected void findViews() {
        searchBar = (EditText) findView(R.id.client_search_input);

        searchBlank = (LinearLayout) findView(R.id.fragment_search_lin_blank);
        searchResult = (TextView) findView(R.id.fragment_search_tv_result);

        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(0xDDDDDD, 1));
        recyclerView.getRecyclerView().setAdapter(adapter);
        // Pull-to-refresh restarts from page one and reaching the end asks for the next page; both
        // paths end in getClientele.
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
        // Tapping the blank overlay ends the search: onClick clears the focus and the text, and
        // that text change restores the full list through filterData.
        searchBlank.setOnClickListener(this);
        setSearchBar();
    }

    private void setSearchBar() {
        // The bar starts unfocused, with the keyboard closed and the cursor hidden; the focus
        // listener below shows the cursor only while the bar has focus.
        Utils.closeInputMethod(searchBar.getContext(), searchBar);
        searchBar.clearFocus();
        //set cursor invisible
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
                // Every edit filters again from saveData, so deleting characters widens the result
                // instead of narrowing a list that is already filtered.
                filterData(s.toString());
            }
        });
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the blank overlay and clears the old no-result message;
                // losing focus hides the overlay.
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to this screen rebuilds the title button and reloads
        // the list. selectedIds survives reloads because refresh does not clear it.
        showConfirmButton();
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_clients_select:
                String id = (String) v.getTag();
                toggleItem(id);
                break;
            case R.id.fragment_search_lin_blank:
                searchBar.clearFocus();
                searchBar.setText("");
                break;
        }
    }

    private void toggleItem(String id) {
        // Existing members are ignored here as well as in the icon, so they never enter
        // selectedIds.
        if (localIds.contains(id)) {
            return;
        }
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        // The whole list is redrawn and the button relabelled so that the count keeps pace with
        // selectedIds.
        adapter.notifyDataSetChanged();
        showConfirmButton();
    }

    private void selectBooleanAll() {
        List<String> ss = new ArrayList<>();
        for (int i = 0; i < fans.size(); i++) {
            if (localIds.contains(fans.get(i).getChatId())) {
                ss.add(fans.get(i).getChatId());
            }
            if (selectedIds.contains(fans.get(i).getChatId())) {
                ss.add(fans.get(i).getChatId());
            }
        }
    }

    private void selectSearch() {
        selectBooleanAll();
    }

    /**
     * The count covers new picks only. With membersIds "a,b" and taps on c and d, selectedIds is
     * [c, d] and the add flow shows "确定 (2)". With no picks the label has no count, but the button
     * still works and produces an empty member list.
     */
    private void showConfirmButton() {
        ContainerActivity containerActivity = getContainerActivity();
        // When getContainerActivity gives null, no button is added.
        if (containerActivity == null) return;
        // clearActionButton runs before each addTextButton here, because this method runs after
        // every toggle and on every resume.
        containerActivity.clearActionButton();
        int size = selectedIds.size();
        if (size > 0) {
            if (type == CHOOSE_NEW_MEMBER) {
                containerActivity.addTextButton("下一步 (" + size + ")", getResources().getColor(R.color.common_title_text_btn), onNextListener);
            } else if (type == CHOOSE_ADD_MEMBER) {
                containerActivity.addTextButton("确定 (" + size + ")", getResources().getColor(R.color.common_title_text_btn), onConfirmListener);
            }
        } else {
            if (type == CHOOSE_NEW_MEMBER) {
                containerActivity.addTextButton("下一步", getResources().getColor(R.color.common_title_text_btn), onNextListener);
            } else if (type == CHOOSE_ADD_MEMBER) {
                containerActivity.addTextButton("确定", getResources().getColor(R.color.common_title_text_btn), onConfirmListener);
            }
        }
    }

    /**
     * Builds the result from saveData rather than fans, so picks made before a search narrowed the
     * list are still included. The order follows saveData, not the order of the taps. The JSON
     * goes under "clients", where getResult(Intent) reads it.
     */
    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<ChatMemberBean> members = new ArrayList<>();
            for (ChatMemberBean bean : saveData) {
                if (selectedIds.contains(bean.getChatId()))
                    members.add(bean);
            }
            Intent intent = new Intent();
            intent.putExtra("clients", GsonUtil.newGson().toJson(members));
            getActivity().setResult(69, intent);
            getActivity().finish();
        }
    };

    /**
     * Picks members the same way as the confirm flow, but passes the JSON in a Bundle to
     * GroupCreateFragment and then finishes this screen.
     */
    private View.OnClickListener onNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<ChatMemberBean> members = new ArrayList<>();
            for (ChatMemberBean bean : saveData) {
                if (selectedIds.contains(bean.getChatId()))
                    members.add(bean);
            }

            Bundle bundle = new Bundle();
            bundle.putString("clients", GsonUtil.newGson().toJson(members));
            JumpUtil.jump(getActivity(), GroupCreateFragment.class.getName(), "设置群资料", bundle);
            getActivity().finish();
        }
    };

    @Override
    public void refresh() {
        // pageNo goes back to 0 so that getNextPage makes it 1, the value startLoading checks
        // before showing the pull-to-refresh spinner.
        pageNo = 0;
        adapter.notifyDataSetChanged();
        // Load-more is switched off at the start of each refresh; the failure and error paths in
        // getClientele switch it off too.
        recyclerView.setCanLoadMore(false);
        resetLoading();
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // The request in getClientele carries no page number and onSuccess replaces both lists, so
        // each page load reloads the whole member list; pageNo is read only by startLoading.
        pageNo++;
        getClientele();
    }

    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        recyclerView.complete();
    }

    /**
     * Launch type taken from the "type" argument and compared with CHOOSE_NEW_MEMBER and
     * CHOOSE_ADD_MEMBER.
     */
    protected int type;
    private int pageNo;
    private EasyAdapter adapter;
    private RefreshableRecyclerView recyclerView;
    private EditText searchBar;
    private LinearLayout searchBlank;
    private TextView searchResult;
    /**
     * The list the adapter shows. filterData replaces it with a new list, while getClientele
     * clears and refills whichever list it currently points to.
     */
    private List<ChatMemberBean> fans;
    //保存现有数据 用作数据还原
    private List<ChatMemberBean> saveData;
    //    拼音助手
    private IIndexBarDataHelper mDataHelper;

    //被选中
    private List<String> selectedIds;

    /**
     * 获取成员
     */
    private void getClientele() {
        // The callbacks drive the loading UI: onStart shows the spinner for page one, and both
        // onFail and onSuccess call finishLoading first.
        request(RequestBuilder.get()
                .url("https://api.chatapp.example/usergroup/findMyFansOrUser"), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    // Both lists are cleared before the new data is added, so a reload replaces
                    // the list rather than appending to it.
                    fans.clear();
                    saveData.clear();
                    List<ChatMemberBean> list = response.convertDataToList(ChatMemberBean.class);
                    fans.addAll(list);
                    adapter.notifyDataSetChanged();
                    selectBooleanAll();
                    if (fans.size() > 0) {
                        // convert and fillInexTag run on fans before saveData takes the same bean
                        // references, so the search in filterData sees whatever they set on each
                        // bean; both are skipped for an empty list.
                        mDataHelper.convert(fans);
                        mDataHelper.fillInexTag(fans);
                    }

                    saveData.addAll(fans);

                    // An empty result shows the empty state through loadingEmpty, after the
                    // adapter has already been told the list is empty.
                    if (fans.isEmpty()) {
                        loadingEmpty();
                    }
                } else {
                    // A response that is not a success shows its message and stops further
                    // loading.
                    ToastUtil.show(response.getMessage());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    private void filterData(String keyword) {
        List<ChatMemberBean> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword shows the full saved list; fans then holds a copy of saveData.
            filterDateList.addAll(saveData);
        } else {
            filterDateList.clear();
            // A bean matches when its real name contains the keyword anywhere, or when its
            // getBaseIndexPinyin value or its phone starts with the keyword. For "138", a phone of
            // 13812345678 matches but 01381234567 does not.
            for (ChatMemberBean bean : saveData) {
                String name = bean.getRealName();
                if (name.indexOf(keyword.toString()) != -1 ||
                        bean.getBaseIndexPinyin().startsWith(keyword.toString()) || bean.getPhone().startsWith(keyword.toString())) {
                    filterDateList.add(bean);
                }

            }
        }
        // fans now refers to a new list rather than to saveData, so later clears of fans leave
        // saveData intact.
        fans = filterDateList;

        if (fans.size() > 0) {
            searchBlank.setVisibility(View.GONE);
            selectSearch();
            adapter.notifyDataSetChanged();
        } else {
            // With no match, the overlay shows a message naming the typed text; htmlEncode escapes
            // that text so characters such as < appear literally instead of being read as markup.
            searchBlank.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            searchResult.setText(Html.fromHtml("未查找到\"<font color = \"#ff7200\">" + TextUtils.htmlEncode(searchBar.getText().toString()) + "</font>\"相关结果"));
        }
    }
}
