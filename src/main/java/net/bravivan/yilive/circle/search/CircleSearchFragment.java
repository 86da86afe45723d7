/*
 * Screen for searching goods within a circle, coordinating a search bar, a history list and a
 * result list through their callbacks. Arguments supply the circle id, a start mode, a class id
 * and a recommend flag. DETAIL_TYPE and MORE_TYPE start an empty search at once, while any other
 * mode shows history with the bar in search mode. Every search records the term in history,
 * switches the bar to DIF_TYPE, hides history and refreshes the results. Picking a category on the
 * type screen clears the words, sets classId and searches again.
 */
package net.bravivan.yilive.circle.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.fans.CircleSearchHistoryContoller;
import net.bravivan.yilive.goods.entity.CommoditySaleType;

public class CircleSearchFragment extends BaseNotifyFragment implements CircleSearchBar.CallBack, CircleSearchResultView.CallBack, CircleSearchHistoryView.CallBack {

    private CircleSearchBar searchBar;
    private CircleSearchHistoryView searchHistory;
    private CircleSearchResultView searchResultView;
    private View noDataView;
    public static final int SEARCH_TYPE = 256;
    public static final int DETAIL_TYPE = 257;
    public static final int MORE_TYPE = 102;

    public String words = "";
    public String circleId = "";
    public String classId = "";
    /** 是否根据推荐搜索*/
    private String isRecommend = "";

    private int search_type = SEARCH_TYPE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar();
        // init reads the arguments before initViews, because initViews depends on search_type and
        // isRecommend.
        init();
        setContentView(R.layout.fragment_circle_search);
        initViews();
    }

    private void init() {
        final Bundle bundle = getArguments();
        if(bundle != null) {
            // circleId becomes null when the "id" key is absent.
            circleId = bundle.getString("id");
            if(bundle.containsKey("type")) {
                search_type = bundle.getInt("type");
            }
            if(bundle.containsKey("classId")) {
                classId = bundle.getString("classId");
            }
            if (bundle.containsKey("isRecommend")) {
                isRecommend = bundle.getString("isRecommend");
            }
        }
    }

    @Override
    protected void initViews() {
        searchBar = new CircleSearchBar(findView(R.id.search_circle_bar));
        searchHistory = new CircleSearchHistoryView(findView(R.id.search_history));
        searchResultView = new CircleSearchResultView(findView(R.id.search_result));
        noDataView = findView(R.id.search_no_data);

        searchBar.setCallBack(this);
        searchHistory.setCallBack(this);
        searchResultView.setCallBack(this);

        // isRecommend
        if (isRecommend.equals("true")) {
            // "true" selects recommended results (1); any other value, including the empty
            // default, selects 0.
            searchResultView.setRecommendSelect(1);
        } else {
            searchResultView.setRecommendSelect(0);
        }

        // Both modes run the same empty search.
        if(search_type == DETAIL_TYPE) {
            search("");
        }else if(search_type == MORE_TYPE) {
            search("");
        } else {
            searchHistory.show();
            searchBar.setType(CircleSearchBar.SEARCH_TYPE);
            searchBar.setEditInput(this.words);
        }
    }

    @Override
    public void onEdit() {
        searchBar.setType(CircleSearchBar.SEARCH_TYPE);
        searchHistory.show();
        searchResultView.hide();
    }

    @Override
    public void onGoBack() {
        getActivity().finish();
    }

    @Override
    public void onSearch() {
        search("");
    }

    @Override
    public void listData() {
        // Shows the results, hides the no-data view and closes the keyboard.
        noDataView.setVisibility(View.GONE);
        searchResultView.show();
        searchBar.hideInputMethod();
    }

    @Override
    public void search(String str) {
        // The term is stored, shown in the bar and passed to the history controller, even when
        // empty, before the results refresh.
        words = str;
        searchBar.hideInputMethod();
        searchBar.setEditInput(str);
        CircleSearchHistoryContoller.INSTANCE.addHistory(getActivity(), str);

        // After a search, the bar's button acts as the category picker until onEdit switches it
        // back.
        searchBar.setType(CircleSearchBar.DIF_TYPE);
        searchHistory.hide();
        searchResultView.show();
        noDataView.setVisibility(View.GONE);
        searchResultView.refresh();
    }

    @Override
    public void noData() {
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void selectType() {
        Bundle bundle = new Bundle();
        bundle.putString("circleId", circleId);
        bundle.putSerializable("commodityType", CommoditySaleType.COMMODITY_RETAIL);
        // Request code 18 ties this launch to the check in onActivityResult.
        JumpUtil.jumpForResult(this, CircleSearchTypeFragment.class.getName(),"分类选择", bundle, 18);
    }

    @Override
    public CircleSearchFragment getHolder() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 18 && resultCode == Activity.RESULT_OK) {
            // A category pick resets the text and the recommend selection. data must be non-null
            // and carry a "name" extra; the "全部商品" name clears classId, and any other name uses
            // the returned id.
            words = "";
            searchBar.setEditInput(words);
            searchResultView.setRecommendSelect(0);
            if(data.getStringExtra("name").equals("全部商品")) {
                classId = "";
            } else {
                classId = data.getStringExtra("id");
            }
            search(words);
        }
    }

}
