/*
 * Lists a circle's wholesale goods through a WholeSaleResultView, which calls back noData or
 * listData to toggle an empty-state view. The circle id comes from the required "id" argument, and
 * an optional "classId" narrows the list to one category. A title-bar button opens
 * CircleSearchTypeFragment for a result with request code 18. The returned choice resets the
 * recommend selection, updates classId (empty for the all-goods entry) and reloads the list.
 */
package net.bravivan.yilive.circle.wholesale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.search.CircleSearchTypeFragment;
import net.bravivan.yilive.goods.entity.CommoditySaleType;

/**
 * 批发中心
 */

public class WholeSaleFragment extends BaseNotifyFragment implements WholeSaleResultView.CallBack{
    /**
     * An empty classId means no category filter, as onActivityResult sets it to empty for the
     * all-goods choice.
     */
    public String circleId = "";
    private View noDataView;
    public String classId = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads arguments before the layout is set, so the fragment must be created with an
        // arguments bundle holding "id".
        init();
        setContentView(R.layout.fragment_wholesales);
        initViews();
    }

    private void init() {
        Bundle bundle =getArguments();
        circleId = bundle.getString("id");
        // Without a "classId" entry the field keeps its empty default.
        if (bundle.containsKey("classId")) {
            classId = bundle.getString("classId");
        }

    }

    private WholeSaleResultView mResultView;

    @Override
    protected void initViews() {
        super.initViews();
        // The result view wraps the inflated search_result view and reports back through this
        // fragment's CallBack methods.
        mResultView = new WholeSaleResultView(findView(R.id.search_result));
        noDataView = findView(R.id.search_no_data);
        mResultView.setCallBack(this);
        mResultView.setRecommendSelect(0);
        refresh();
    }

    @Override
    public WholeSaleFragment getHolder() {
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getContainerActivity().addTextButton("分类", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("circleId", circleId);
                bundle.putSerializable("commodityType", CommoditySaleType.COMMODITY_WHOLESALE);
                // Request code 18 must match the check in onActivityResult for the selection to be
                // applied.
                JumpUtil.jumpForResult(WholeSaleFragment.this,
                        CircleSearchTypeFragment.class.getName(), "分类选择", bundle,
                        18);
            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            mResultView.setRecommendSelect(0);
            // The all-goods entry is recognised by its returned name, not its id. The result
            // intent must carry a "name" extra, since equals is called on it.
            if (data.getStringExtra("name").equals("全部商品")) {
                classId = "";
            } else {
                classId = data.getStringExtra("id");
            }
            refresh();
        }
    }

    /**
     * Hides the empty state before reloading. noData shows it again if the new load returns
     * nothing.
     */
    public void refresh() {
        mResultView.show();
        noDataView.setVisibility(View.GONE);
        mResultView.refresh();
    }

    @Override
    public void noData() {
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void listData() {
        noDataView.setVisibility(View.GONE);
        mResultView.show();
    }
}
