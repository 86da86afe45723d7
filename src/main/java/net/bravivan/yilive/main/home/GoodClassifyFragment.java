/*
 * Shows a horizontal strip of classifications passed in the arguments above a paged,
 * pull-to-refresh list of goods for the selected classification, with a cart badge and back and
 * cart buttons. onCreate runs init, which parses the arguments and builds both adapters, and then
 * findViews, which attaches those adapters, sets the listeners and starts the first load, so that
 * order must hold. Tapping a classification changes currentId, redraws the strip and calls
 * refresh, which resets paging and fetches page 1. getNextPage appends pages of 20 until a page
 * comes back shorter. requestGeneration lets a success result from a request made before the
 * latest refresh be dropped, so it is not mixed into the new list.
 */
package net.bravivan.yilive.main.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.CartNewFragment;
import net.bravivan.yilive.main.home.entity.ClassificationGood;
import net.bravivan.yilive.main.home.entity.ClassifyGood;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.NoDoubleClickListener;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * The swipe and load-more listeners set in registerViews drive paging through refresh and
 * getNextPage.
 */
public class GoodClassifyFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    private RecyclerView topRecyclerView;
    private RefreshableRecyclerView refreshableRecyclerView;
    private EasyAdapter topAdapter;
    private EasyAdapter bottomAdapter;
    private List<ClassificationGood> classificationGoodList;
    private List<ClassifyGood> classifyGoods;
    private TextView goodClassifyCount;
    private ContainerActivity activity;
    /**
     * Becomes true after a page returns fewer than 20 items, which adds one extra no-more-data row
     * after the goods.
     */
    public boolean haveFooter;
    /**
     * Holds the last requested page. refresh sets it to 0 and getNextPage increments it before
     * building the request, so the first request asks for page 1.
     */
    private int pageNo = 0;
    /**
     * Each refresh increments this value. Every request captures it, and its success callback is
     * ignored if the value has changed since.
     */
    private int requestGeneration = 0;
    /**
     * The strip position to scroll to on the first onResume. It is set to -1 afterwards, and it is
     * 0 when the argument is absent.
     */
    private int pos;
    /**
     * The highlighted classification, which is also the classifyId sent with every goods request.
     * It is 0 when the argument is absent.
     */
    private int currentId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViews looks up its views.
        setContentView(R.layout.fragment_good_classify);
        // init must come first because findViews hands topAdapter and bottomAdapter to the lists
        // and calls refresh, which uses classifyGoods.
        init();
        findViews();
    }

    private void init() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null){
            baseActivity.saveDataCount("105","","");
        }
        classifyGoods = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("classificationGoodList")) {
                String classificationGoodLists = bundle.getString("classificationGoodList");
                // The list arrives as a string and is turned back into ClassificationGood objects
                // by ParcelableData.
                classificationGoodList = ParcelableData.convertList(classificationGoodLists, ClassificationGood.class);
            }
            if (bundle.containsKey("pos")) {
                pos = bundle.getInt("pos");
            }

            if (bundle.containsKey("currentId")) {
                currentId = bundle.getInt("currentId");
            }
        }

        activity = getContainerActivity();
        if (activity != null) {
            activity.hideNavigationBar();
        }

        initTopAdapter();
        initBottomAdapter();
    }

    private void initTopAdapter() {
        topAdapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemCount() {
                return classificationGoodList.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_good_classifiy_name;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, int position) {
                final ClassificationGood classificationGood = classificationGoodList.get(position);
                // Sets the name, the underline width and the selected or unselected colouring
                // according to currentId.
                changeDotState(viewHolder, classificationGood);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the classification that is already selected does nothing, so the
                        // same list is not reloaded.
                        if (currentId == classificationGood.getId()) {
                            return;
                        }
                        currentId = classificationGood.getId();
                        // The whole strip is redrawn so that both the old and the new selection
                        // update their colour and underline.
                        topAdapter.notifyDataSetChanged();
                        // Clears the goods and loads page 1 for the new currentId.
                        refresh();
                    }
                });
            }
        };
    }

    private void initBottomAdapter() {
        bottomAdapter = new EasyAdapter(getContext()) {

            @Override
            public int getItemViewType(int position) {
                // Any position past the loaded goods is the footer. Type 2 picks the no-more-data
                // layout and type 1 a goods row.
                boolean endItem = position >= classifyGoods.size();
                return endItem ? 2 : 1;
            }

            @Override
            public int getItemCount() {
                // The footer is counted only after a short page. For example, 33 loaded goods with
                // the footer give 34 rows.
                if (haveFooter) {
                    return classifyGoods.size() + 1;
                }
                return classifyGoods.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                if (viewType == 2) {
                    return R.layout.view_no_more_data;
                }
                return R.layout.item_buy_good_classification_data;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, int position) {
                // The footer row has no data to bind.
                if (position >= classifyGoods.size()) {
                    return;
                }
                final ClassifyGood classifyGood = classifyGoods.get(position);
                // Only the first image is shown, passed through Thumbnail.get230 before loading,
                // so each goods item needs at least one image.
                String imageUrl = classifyGood.getImageList().get(0);
                imageUrl = Thumbnail.get230(imageUrl);
                ImageLoadUtils.loadImage(getContext(), imageUrl, viewHolder.getImageView(R.id.img_good));
                viewHolder.getTextView(R.id.good_name).setText(classifyGood.getName());

                //地址
                String areaFullName = classifyGood.getAreaFullName();
                String areaother = classifyGood.getAreaother();
                // An empty or literal "null" part becomes an empty string so the word null is
                // never shown. The two parts are joined with no separator.
                if (TextUtils.isEmpty(areaFullName) || "null".equals(areaFullName)) areaFullName = "";
                if (TextUtils.isEmpty(areaother) || "null".equals(areaother)) areaother = "";
                String area = areaFullName + areaother;

                viewHolder.getTextView(R.id.good_address).setText(area);

                viewHolder.getTextView(R.id.good_price).setText(Utils.getRMBMoneyString(classifyGood.getPrice()));

                TextView goodNum = viewHolder.getTextView(R.id.good_pay_count);
                long count = classifyGood.getPayFalseCount();
                // Counts above 9999 are shown in units of ten thousand with one decimal. For
                // example, 12345 gives 1.2345, formatted as "1.2", so the label reads 已售1.2万件.
                // Locale.CHINA fixes the decimal point, and smaller counts are shown exactly.
                if (count > 9999) {
                    goodNum.setText("已售" + String.format(Locale.CHINA, "%.1f", count / 1.0 / 10000) + "万件");
                } else {
                    goodNum.setText("已售" + count + "件");
                }
                viewHolder.getTextView(R.id.good_spec).setText(classifyGood.getNorm());
                viewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Opens the goods detail page with this item's id as a string.
                        GoodsDetailFragment.showGoodsDetail(getContext(), "", classifyGood.getId() + "");
                    }
                });

            }


        };
    }

    /**
     * 点亮按钮颜色并显示红点
     */
    private void changeDotState(EasyViewHolder viewHolder, ClassificationGood classificationGood) {
        TextView textView = viewHolder.getTextView(R.id.item_classify_name);
        String text = classificationGood.getName();
        textView.setText(text);
        // The underline image is sized to the measured pixel width of the label so it spans
        // exactly the text. The unselected state uses INVISIBLE rather than GONE, so the line
        // keeps its space.
        int textWight = (int) Layout.getDesiredWidth(text, textView.getPaint());
        ImageView line = viewHolder.getImageView(R.id.item_classify_dot);
        ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
        layoutParams.width = textWight;
        line.setLayoutParams(layoutParams);
        if (currentId == classificationGood.getId()) {
            textView.setTextColor(Color.parseColor("#E6231B"));
            line.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(Color.parseColor("#333333"));
            line.setVisibility(View.INVISIBLE);
        }
    }

    private void getCartCount() {
        // Visitors who are not logged in make no request, so the badge is left unchanged.
        if (!AppUser.isLogin()) {
            return;
        }
        RequestBuilder request = RequestBuilder.get()
                .url("https://api.shop.example/collection/count");
        request(request, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable t) {

            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    int getCartCount = response.getData().getAsInt();
                    // A positive count is shown as text and anything else clears it, and
                    // visibility then follows the text length. For example, 3 shows "3", while 0
                    // leaves the badge GONE.
                    if (getCartCount > 0) {
                        goodClassifyCount.setText(getCartCount + "");
                    } else {
                        goodClassifyCount.setText("");
                    }
                    goodClassifyCount.setVisibility(goodClassifyCount.length() > 0 ? View.VISIBLE : View.GONE);
                }

            }
        });
    }

    @Override
    public void onResume() {
        // The cart count is fetched again on every resume, so the badge reflects changes made on
        // the cart page.
        getCartCount();
        // pos is used only once: the strip scrolls to the initial classification and redraws, and
        // pos then becomes -1 so later resumes don't jump back.
        if (pos >= 0) {
            topRecyclerView.scrollToPosition(pos);
            topAdapter.notifyDataSetChanged();
            pos = -1;
        }
        super.onResume();
    }

    @Override
    protected void findViews() {
        topRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        // The classification strip scrolls horizontally.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        topRecyclerView.setLayoutManager(manager);
        topRecyclerView.setItemAnimator(null);
        topRecyclerView.setHasFixedSize(true);
        topRecyclerView.setAdapter(topAdapter);

        refreshableRecyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        RecyclerView recyclerView = refreshableRecyclerView.getRecyclerView();
        // The goods list is configured only when the wrapper returns a RecyclerView.
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#efefef"), 2));
            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(bottomAdapter);
        }

        findView(R.id.good_classify_back).setOnClickListener(this);
        findView(R.id.good_classify_car).setOnClickListener(this);
        goodClassifyCount = (TextView) findView(R.id.good_classify_count);
        // Listeners are attached before the first refresh, so pulls and load-more requests are
        // handled from the start.
        registerViews();

        // Loads page 1 for the currentId given in the arguments.
        refresh();
    }

    @Override
    protected void registerViews() {
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_classify_back:
                //返回
                if (activity != null) {
                    activity.finish();
                }

                break;
            case R.id.good_classify_car:
                //购物车
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(activity);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("inFragment", true);
                JumpUtil.jump(activity, CartNewFragment.class.getName(), "购物车", bundle);
                break;
        }
    }

    @Override
    public void refresh() {
        // The order matters. pageNo goes to 0 so getNextPage asks for page 1, the generation is
        // bumped before the new request captures it, old goods and the footer are cleared before
        // loading, and load-more is re-enabled after a short or failed page turned it off.
        pageNo = 0;
        requestGeneration++;
        haveFooter = false;
        classifyGoods.clear();
        bottomAdapter.notifyDataSetChanged();
        refreshableRecyclerView.setCanLoadMore(true);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // Incrementing first turns pageNo 0 into page 1 after refresh, and 1 into 2 on the next
        // load-more.
        pageNo++;
        final int generation = requestGeneration;
        RequestBuilder request = RequestBuilder.get()
                .url("https://api.shop.example/classify/findCommodityByClassify")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20")
                .addParameter("classifyId", currentId + "");

        request(request, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable t) {
                finishLoading();
                // After a failure, load-more stays off until a refresh turns it back on.
                refreshableRecyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                // A result from a request sent before the latest refresh is dropped. For example,
                // page 3 of the previously selected classification arriving after a tap is never
                // appended to the new list.
                if (generation != requestGeneration) {
                    return;
                }
                finishLoading();
                if (response.isSuccess()) {
                    PageData pageData = response.convertDataToObject(PageData.class);
                    List<ClassifyGood> list = pageData.convertData(ClassifyGood.class);
                    // A page shorter than 20 is the last one. For example, 20 items keep load-more
                    // on, while 7 items turn it off and add the footer.
                    if (list.size() < 20) {
                        refreshableRecyclerView.setCanLoadMore(false);
                    }
                    classifyGoods.addAll(list);
                    haveFooter = list.size() < 20;
                    bottomAdapter.notifyDataSetChanged();
                } else {
                    // The server's message is shown and paging stops until the next refresh.
                    ToastUtil.show(response.getMessage());
                    refreshableRecyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // The pull-to-refresh spinner is shown only for the first page, not for later pages.
        if (pageNo == 1) {
            refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Both the success and failure paths end the loading state through this method.
        refreshableRecyclerView.complete();
    }
}
