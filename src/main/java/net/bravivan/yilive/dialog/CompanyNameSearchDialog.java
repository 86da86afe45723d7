/*
 * Shows a bottom-sheet picker for a CompanyInfo: with type 0 the user picks a buyer company, and
 * with type 1 a buyer chamber. The choice goes back to a CompanyDialogListener. In company mode,
 * edits to the search box are debounced through mHandler, and getCompanyNameData then sends the
 * query to the server. In chamber mode, getCommerceNameData loads the list once from
 * onViewCreated. Both loads end in addSubscribe, which groups the returned names by first letter
 * into indexList and nameHashMap, the shared state that all three adapters read. The submit button
 * writes the selection, or its absence, into companyInfo before the dialog closes.
 */
package net.bravivan.yilive.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.loading.AVLoadingIndicatorView;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.view.InnerListView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.shopCart.CarBuyFragment;
import net.bravivan.yilive.shopCart.model.CompanyInfo;
import net.bravivan.yilive.shopCart.model.CompanyName;
import net.bravivan.yilive.utils.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CompanyNameSearchDialog extends BaseDialogFragment implements View.OnClickListener {

    private Context mContext;
    private FrameLayout aviLayout;
    private AVLoadingIndicatorView avi;
    private ImageView dialogCloseBtn, clearBtn;
    private EditText etSearch;
    private TextView tvSelectedIndex, compSubBtn, addBtn;
    private ListView nameListView, indexListView;

    private IndexAdapter indexAdapter;
    private NameIndexAdapter nameIndexAdapter;

    /**
     * Row view of the currently highlighted name. It is compared with the tapped row to toggle the
     * selection and is reset to null on every reload.
     */
    private View selectView;
    /**
     * Index letters in display order. Position i here is also row i of both nameListView and
     * indexListView.
     */
    private List<String> indexList;
    /**
     * Names grouped under each letter of indexList. convertCompanyName fills the two together, and
     * every load clears them together.
     */
    private Map<String, List<CompanyName>> nameHashMap;

    private CompositeSubscription compositeSubscription;
    private CompanyInfoDialog.CompanyDialogListener listener;
    private CompanyInfo companyInfo;
    /**
     * Chosen entry, or null for none. onCreate seeds it from companyInfo, and NameAdapter matches
     * it by id when rows are drawn.
     */
    private CompanyName selectCompany;
    /**
     * searchText holds the trimmed query that getCompanyNameData sends as the code parameter.
     */
    private String selectIndex = "", searchText = "";
    /**
     * Incremented by each company search. A response whose captured number no longer matches
     * belongs to an older query and is dropped.
     */
    private int searchSeq;
    // 1是采购商会
    private int type;

    private static final int WHITE = Color.parseColor("#FFFFFF"),
            RED = Color.parseColor("#FFF0E2");

    private final int RC_SEARCH = 1;
    private final int INTERVAL = 500;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RC_SEARCH:
                    getCompanyNameData();
                    break;
            }
        }
    };

    /**
     * companyInfo travels in the fragment arguments as JSON, since the Bundle stores it as a
     * string, and type is stored there too. The listener is only set on the instance.
     */
    public static CompanyNameSearchDialog newInstance(CompanyInfo companyInfo, CompanyInfoDialog.CompanyDialogListener listener, int type) {
        CompanyNameSearchDialog companyNameSearchDialog = new CompanyNameSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putString("objData", GsonUtil.newGson().toJson(companyInfo));
        bundle.putInt("type", type);
        companyNameSearchDialog.setArguments(bundle);
        companyNameSearchDialog.setListener(listener);
        return companyNameSearchDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_company_name_search);
        mContext = getContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("objData"))
                companyInfo = GsonUtil.newGson().fromJson(bundle.getString("objData"), CompanyInfo.class);
            if (bundle.containsKey("type"))
                type = bundle.getInt("type");
        }
        // Preselects the id already stored for the current mode, but only when
        // companyInfo.isCompany() is true. Example: type 1 with buyCommerceId "" leaves the id
        // empty, so selectCompany becomes null and no row is highlighted.
        selectCompany = new CompanyName();
        // 采购商
        if (companyInfo != null && companyInfo.isCompany() && type == 0)
            selectCompany.setId(companyInfo.getBuyCompId());
        // 采购商会
        if (companyInfo != null && companyInfo.isCompany() && 1 == type)
            selectCompany.setId(companyInfo.getBuyCommerceId());
        if (TextUtils.isEmpty(selectCompany.getId()))
            selectCompany = null;

        findViews();
    }

    @Override
    protected void findViews() {
        dialogCloseBtn = (ImageView) findView(R.id.dialog_close_btn);
        etSearch = (EditText) findView(R.id.et_search);
        clearBtn = (ImageView) findView(R.id.clear_btn);
        nameListView = (ListView) findView(R.id.name_list_view);
        indexListView = (ListView) findView(R.id.index_list_view);
        tvSelectedIndex = (TextView) findView(R.id.tv_selected_index);
        compSubBtn = (TextView) findView(R.id.comp_sub_btn);
        aviLayout = (FrameLayout) findView(R.id.avi_layout);
        avi = (AVLoadingIndicatorView) findView(R.id.avi);
        addBtn = (TextView) findView(R.id.add_btn);

        // 选择采购商会
        if (1 == type) {
            // Chamber mode has no query and no add flow, so the search box and add button are
            // hidden and the title is changed.
            findView(R.id.search_layout).setVisibility(View.GONE);
            addBtn.setVisibility(View.GONE);
            ((TextView) findView(R.id.select_name)).setText("选择商会");
        }

        registerViews();
    }

    @Override
    protected void registerViews() {
        // The lists and adapters must exist before onViewCreated starts a load, because the load
        // callbacks write into these same lists.
        indexList = new ArrayList<>();
        nameHashMap = new HashMap<>();
        nameIndexAdapter = new NameIndexAdapter();
        indexAdapter = new IndexAdapter();
        nameListView.setAdapter(nameIndexAdapter);
        indexListView.setAdapter(indexAdapter);

        dialogCloseBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        compSubBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both lists are backed by indexList, so the tapped letter's position is also the
                // position of its group row.
                nameListView.smoothScrollToPosition(position);
            }
        });
        nameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Each row of nameListView is one letter group, so the first visible position
                // indexes straight into indexList. The size check covers a list that was just
                // cleared while its rows were still on screen.
                if (indexList.size() > firstVisibleItem)
                    tvSelectedIndex.setText(indexList.get(firstVisibleItem));
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending search and schedules a new one 500 ms later.
                // Typing "ab" quickly therefore sends one request for "ab" instead of two.
                // searchText is read only when the message fires, so setting it after scheduling
                // still works.
                if (mHandler.hasMessages(RC_SEARCH))
                    mHandler.removeMessages(RC_SEARCH);
                mHandler.sendEmptyMessageDelayed(RC_SEARCH, INTERVAL);
                searchText = s.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                dismiss();
                break;
            case R.id.clear_btn:
                // Does nothing if the box is already blank. Otherwise, setting empty text fires
                // afterTextChanged, which schedules a reload with an empty code.
                if (TextUtils.isEmpty(etSearch.getText().toString().trim()))
                    return;
                etSearch.setText("");
                break;
            case R.id.comp_sub_btn:
                // The changes go into companyInfo, the object decoded from the arguments, which is
                // then passed to the listener. Without a listener the dialog simply closes.
                if (listener != null) {
                    // 选择了公司
                    if (selectCompany != null) {
                        // 采购商
                        if (type == 0) {
                            companyInfo.setCompany(true);
                            companyInfo.setBuyCompId(selectCompany.getId());
                            companyInfo.setBuyCompName(selectCompany.getShowName());
                        // 采购商会
                        } else {
                            companyInfo.setCommerce(true);
                            companyInfo.setBuyCommerceId(selectCompany.getId());
                            companyInfo.setBuyCommerceName(selectCompany.getShowName());
                        }
                    }else{
                        // 采购商
                        if (type == 0) {
                            // Clearing the company also clears the chamber fields, because
                            // getCommerceNameData looks chambers up by the buyer company id.
                            companyInfo.setCompany(false);
                            companyInfo.setBuyCompId("");
                            companyInfo.setBuyCompName("");
                            companyInfo.setCommerce(false);
                            companyInfo.setBuyCommerceId("");
                            companyInfo.setBuyCommerceName("");
                            // 采购商会
                        } else {
                            companyInfo.setCommerce(false);
                            companyInfo.setBuyCommerceId("");
                            companyInfo.setBuyCommerceName("");
                        }
                    }
                    listener.saveInfo(companyInfo);
                }
                dismiss();
                break;
            case R.id.add_btn:
                // Passes this dialog to CarBuyFragment.addDialog, then opens CompanyNameAddDialog
                // with the same companyInfo and listener. This dialog stays open.
                CarBuyFragment.addDialog(this);
                CompanyNameAddDialog.newInstance(companyInfo, listener).show(getFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending conversions and queued searches so that neither one touches views after
        // they are destroyed.
        unSubscribe();
    }

    /**
     * 获取公司名称
     */
    private void getCompanyNameData() {
        // Old groups and selectView are dropped before the request. selectCompany is kept, so an
        // entry with a matching id is highlighted again in the new results.
        indexList.clear();
        nameHashMap.clear();
        tvSelectedIndex.setText("");
        selectView = null;
        if (compositeSubscription != null)
            compositeSubscription.clear();
        // Captures this request's number. Example: queries 1 and 2 are both in flight and query 1
        // answers last. Since 1 != 2, its data and its hideLoading are ignored, and the loader
        // stays on for query 2.
        final int seq = ++searchSeq;
        ((BaseActivity) getActivity()).request(
                RequestBuilder.post()
                        .url("https://api.shop.example/enterprise/findEnterpriseByCode")
                        .addParameter("code", searchText),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        if (seq != searchSeq)
                            return;
                        if (response.isSuccess()) {
                            addSubscribe(response);
                        } else {
                            hideLoading();
                            ToastUtil.show("加载失败，请稍后再试！");
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        if (seq != searchSeq)
                            return;
                        hideLoading();
                        ToastUtil.show("加载失败，请稍后再试！");
                    }
                }
        );
    }

    /**
     * 获取商会名称
     */
    private void getCommerceNameData() {
        // Chamber load, run once from onViewCreated. It filters by the buyer company id already
        // stored in companyInfo.
        indexList.clear();
        nameHashMap.clear();
        tvSelectedIndex.setText("");
        selectView = null;
        ((BaseActivity) getActivity()).request(
                RequestBuilder.post()
                        .url("https://api.shop.example/commerce/findCommerceByEnterprise")
                        .addParameter("id", companyInfo.getBuyCompId()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccess()) {
                            addSubscribe(response);
                        } else {
                            hideLoading();
                            ToastUtil.show("加载失败，请稍后再试！");
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show("加载失败，请稍后再试！");
                    }
                }
        );
    }

    /**
     * Converts the response into CompanyName items. A non-empty list is grouped and shown through
     * getCompanyName. A null or empty list only hides the loader and refreshes the adapters, so
     * the lists cleared before the request show as empty.
     */
    private void addSubscribe(Response response) {
        List<CompanyName> companyNames = response.convertDataToList(CompanyName.class);
        if (companyNames != null && !companyNames.isEmpty()) {
            // Created lazily, and again after unSubscribe has set it to null.
            if (compositeSubscription == null)
                compositeSubscription = new CompositeSubscription();
            compositeSubscription.add(
                    getCompanyName(companyNames, new Subscriber<List<CompanyName>>() {
                        @Override
                        public void onCompleted() {
                            hideLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            ToastUtil.show("加载失败，请稍后再试！");
                        }

                        @Override
                        public void onNext(List<CompanyName> companyNames) {
                            showCompanyName();
                        }
                    })
            );
        } else {
            hideLoading();
            nameIndexAdapter.notifyDataSetChanged();
            indexAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Setting the composite to null lets a later addSubscribe create a fresh one.
     * removeCallbacksAndMessages(null) drops every queued RC_SEARCH.
     */
    private void unSubscribe() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Conversion runs on the main thread and results are delivered on the main thread. onNext
     * refreshes the adapters, then onCompleted hides the loader.
     */
    private Subscription getCompanyName(final List<CompanyName> companyNames, Subscriber<List<CompanyName>> subscriber) {
        // Wraps convertCompanyName so that any exception it throws reaches the subscriber's
        // onError, which shows the failure toast.
        Observable<List<CompanyName>> companyNameObservable = Observable.create(new Observable.OnSubscribe<List<CompanyName>>() {

            @Override
            public void call(Subscriber<? super List<CompanyName>> subscriber) {
                try {
                    subscriber.onNext(convertCompanyName(companyNames));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
        return companyNameObservable
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Groups the names by index letter, keeping the order in which letters first appear in the
     * server list. Example with simple codes "xy", "ab", "xz": indexList becomes [X, A], X holds
     * two names and A holds one. Runs on the main thread, and the caller guarantees the list is not
     * empty.
     */
    private List<CompanyName> convertCompanyName(List<CompanyName> companyNames) {
        // If the first entry has a display name but no simple code, its letter is stored in
        // selectIndex. The flag is cleared as soon as any entry with the same display name is
        // found in the list.
        boolean reSelectedIndex = false;
        CompanyName companyName = companyNames.get(0);
        // 获取选中公司的索引
        if (companyName != null && !TextUtils.isEmpty(companyName.getShowName())
                && TextUtils.isEmpty(companyName.getSimpleCode())) {
            reSelectedIndex = true;
            selectIndex = getWordIndex(companyName);
            for (CompanyName name : companyNames) {
                if (companyName.getShowName().equals(name.getShowName())) {
                    reSelectedIndex = false;
                    break;
                }
            }
        }
        // Appends each name under its letter. The group is created the first time a letter is
        // seen, and the contains check keeps each letter in indexList only once.
        for (CompanyName name : companyNames) {
            String s = getWordIndex(name);
            if (!indexList.contains(s)) {
                indexList.add(s);
                nameHashMap.put(s, new ArrayList<CompanyName>());
            }
            nameHashMap.get(s).add(name);
        }
        // 如果需要重新选择索引
        if (reSelectedIndex) {
            if (indexList.contains(selectIndex))
                nameHashMap.get(selectIndex).add(companyName);
            else {
                indexList.add(selectIndex);
                String[] indexArr = indexList.toArray(new String[]{});
                Arrays.sort(indexArr);
                indexList = Arrays.asList(indexArr);
                for (String s : indexList) {
                    if (selectIndex.equals(s)) {
                        nameHashMap.put(s, new ArrayList<CompanyName>());
                        nameHashMap.get(s).add(companyName);
                    } else {
                        nameHashMap.put(s, nameHashMap.get(s));
                    }
                }
            }
        }
        return companyNames;
    }

    /**
     * Both adapters read indexList and nameHashMap directly, so a refresh is all that is needed
     * after grouping.
     */
    private void showCompanyName() {
        indexAdapter.notifyDataSetChanged();
        nameIndexAdapter.notifyDataSetChanged();
    }


    /**
     * Picks the letter in this order: the upper-cased first character of simpleCode; "#" for an
     * empty display name; the first letter of the first pinyin reading of the name's first
     * character; otherwise the name's first character. Example: simpleCode "abc" gives "A". With
     * no code, "apple" gives "A", because the pinyin lookup returns null for non-Chinese
     * characters.
     */
    private String getWordIndex(CompanyName companyName) {
        String simpleCode = companyName.getSimpleCode();
        if (!TextUtils.isEmpty(simpleCode))
            return simpleCode.substring(0, 1).toUpperCase();

        String companyCode = companyName.getShowName();
        if (TextUtils.isEmpty(companyCode))
            return "#";

        // Names starting with 重 are fixed to "C" instead of taking the first reading the pinyin
        // lookup returns for that character.
        if (companyCode.startsWith("重"))
            return "C";

        String[] pinyinArr = PinyinHelper.toHanyuPinyinStringArray(companyCode.charAt(0));
        if (pinyinArr != null && pinyinArr.length > 0) {
            return pinyinArr[0].substring(0, 1).toUpperCase();
        }

        return companyCode.substring(0, 1).toUpperCase();
    }

    private void showLoading() {
        aviLayout.setVisibility(View.VISIBLE);
        avi.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        aviLayout.setVisibility(View.GONE);
        avi.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Initial load. Type 0 searches with the still-empty searchText; any other type loads
        // chambers.
        if (type == 0)
            getCompanyNameData();
        else
            getCommerceNameData();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Full screen width with wrapped height. Together with getGravity and the window
        // animation, this makes the dialog a bottom sheet.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public void setListener(CompanyInfoDialog.CompanyDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Outer list with one row per letter. Each row holds an InnerListView of that letter's names.
     */
    class NameIndexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return indexList.size();
        }

        @Override
        public Object getItem(int position) {
            return indexList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NameIndexViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new NameIndexViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company_name_group, null);
                viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
                viewHolder.nameInnerView = (InnerListView) convertView.findViewById(R.id.name_inner_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NameIndexViewHolder) convertView.getTag();
            }

            viewHolder.tvIndex.setText(indexList.get(position));

            List<CompanyName> names = nameHashMap.get(indexList.get(position));
            // A new NameAdapter is created on each bind, so after notifyDataSetChanged every inner
            // list redraws against the current selectCompany.
            NameAdapter nameAdapter = new NameAdapter(names);
            viewHolder.nameInnerView.setAdapter(nameAdapter);

            viewHolder.nameInnerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the highlighted row again clears the selection, and tapping any
                    // other row selects it. The outer refresh then redraws all groups so that only
                    // the new choice is highlighted.
                    if (selectView != view) {
                        selectCompany = (CompanyName) parent.getAdapter().getItem(position);
                        selectView = view;
                    } else {
                        selectCompany = null;
                        selectView = null;
                    }
                    nameIndexAdapter.notifyDataSetChanged();
                    // 隐藏输入法
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                }
            });

            return convertView;
        }
    }

    class NameAdapter extends BaseAdapter {

        private List<CompanyName> names;

        private NameAdapter(List<CompanyName> names) {
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NameViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company_name, null);
                viewHolder = new NameViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NameViewHolder) convertView.getTag();
                // A recycled row is reset to the unselected icon and white background before the
                // id check. Otherwise a row reused for another name would keep the old highlight.
                viewHolder.imgSelect.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
                convertView.setBackgroundColor(WHITE);
            }

            CompanyName name = names.get(position);
            // Matching by id finds the preselected entry from onCreate in freshly loaded data. The
            // matched item then replaces selectCompany and becomes selectView, so tapping it
            // toggles the selection off.
            if (selectCompany != null && !TextUtils.isEmpty(name.getId()) && name.getId().equals(selectCompany.getId())) {
                selectView = convertView;
                selectCompany = name;

                viewHolder.imgSelect.setImageResource(R.mipmap.geren_shangpleimu_xuanzhong_30);
                convertView.setBackgroundColor(RED);
            }

            viewHolder.textView.setText(name.getShowName());

            return convertView;
        }
    }

    class IndexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return indexList.size();
        }

        @Override
        public Object getItem(int position) {
            return indexList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (null == convertView) {
                // Built in code as a full-width, 24 dp tall row with centered 12 dp text. The view
                // stores itself as its tag, so a recycled view is cast back directly.
                textView = new TextView(getActivity());
                textView.setLayoutParams(
                        new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ScreenUtil.dip2px(mContext, 24)));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(getResources().getColor(R.color.common_main_v3));
                convertView = textView;
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(indexList.get(position));
            return convertView;
        }
    }

    private static class NameIndexViewHolder {
        TextView tvIndex;
        InnerListView nameInnerView;
    }

    private static class NameViewHolder {
        TextView textView;
        ImageView imgSelect;

        NameViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.tv_name);
            imgSelect = (ImageView) view.findViewById(R.id.company_select);
        }
    }
}
