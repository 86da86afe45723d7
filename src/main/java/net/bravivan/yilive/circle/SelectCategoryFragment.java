/*
 * Lets the user tick or untick categories from a list passed in by the caller, then returns the
 * choice to that caller. selectCategory opens this screen for a result with a serialized category
 * list and a comma-separated string of ids that are already chosen. init parses both, the adapter
 * draws one row per category with a checked or unchecked icon, and row clicks toggle ids in
 * selectedIds. The toolbar back button and the hardware back key both go through
 * sendSelectCategoryData, the only place where a result is set.
 */
package net.bravivan.yilive.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.home.entity.ClassificationGood;
import net.bravivan.yilive.utils.ParcelableData;

import org.apache.commons.lang.StringUtils;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class SelectCategoryFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * The adapter and the RecyclerView setup are both skipped when this is null.
     */
    private ContainerActivity activity;

    /**
     * Categories in display order. This order, not the order of selection, decides the order of
     * the names returned. It must be supplied under "classification", because the adapter and the
     * result builder read it directly.
     */
    private List<ClassificationGood> classificationGoods;
    /**
     * Ids of ticked categories as strings, in the order they were ticked. The ids returned to the
     * caller keep this order.
     */
    private List<String> selectedIds;

    private EasyAdapter adapter;

    /**
     * Opens this screen for a result with request code 18. classifications is the serialized list
     * that ParcelableData.convertList reads back. selectedIds is a comma-separated id string such
     * as "3,7".
     */
    public static void selectCategory(Fragment fragment, String classifications, String selectedIds) {
        Bundle bundle = new Bundle();
        bundle.putString("classification", classifications);
        bundle.putString("categoryIds", selectedIds);
        JumpUtil.jumpForResult(fragment, SelectCategoryFragment.class.getName(), "经营类目", bundle, 18);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);

        init();

        findViews();
        registerViews();
    }

    private void init() {
        activity = getContainerActivity();
        selectedIds = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("classification")) {
                classificationGoods = ParcelableData.convertList(bundle.getString("classification"), ClassificationGood.class);
            }
            if (bundle.containsKey("categoryIds")) {
                String ids = bundle.getString("categoryIds");
                // An empty or missing id string leaves nothing preselected. Otherwise "3,7"
                // becomes the entries "3" and "7", and a repeated id is kept as a repeat.
                if (!TextUtils.isEmpty(ids)) {
                    String[] idArr = ids.split(",");
                    Collections.addAll(selectedIds, idArr);
                }
            }
        }

        initAdapter();
    }

    private void initAdapter() {
        if (activity != null) {
            adapter = new EasyAdapter(activity) {
                @Override
                public void onBindViewHolder(EasyViewHolder viewHolder, int position) {
                    ClassificationGood mClassificationGood = classificationGoods.get(position);
                    // Ids are compared as strings, so the numeric id is turned into text here to
                    // match the parsed and toggled entries.
                    String categoryId = mClassificationGood.getId() + "";
                    String categoryName = mClassificationGood.getName();

                    viewHolder.getTextView(R.id.category_name).setText(categoryName);
                    viewHolder.getImageView(R.id.category_img).setImageResource(selectedIds.contains(categoryId) ? R.mipmap.geren_shangpleimu_xuanzhong_30 : R.mipmap.geren_shangpleimu_weixuanzhong_30);

                    LinearLayout linearLayout = (LinearLayout) viewHolder.getView(R.id.category_layout);
                    // The row's tag carries its id so the shared onClick can tell which category
                    // was tapped.
                    linearLayout.setTag(categoryId);
                    linearLayout.setOnClickListener(SelectCategoryFragment.this);
                }

                @Override
                public int getItemCount() {
                    return classificationGoods.size();
                }

                @Override
                public int getItemLayout(int position) {
                    return R.layout.item_select_category;
                }
            };
        }
    }

    @Override
    protected void findViews() {
        if (activity != null) {
            RecyclerView recyclerView = findView(R.id.recycler_view);
            // Adds light grey dividers of size 2 between rows.
            recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#efefef"), 2));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);

            registerViews();
        }
    }

    @Override
    protected void registerViews() {
        // Toolbar back sends the result instead of just closing.
        activity.onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelectCategoryData();
            }
        });

        activity.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the host does not close before the
                // result is set. Other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    sendSelectCategoryData();
                    return true;
                }
                return false;
            }
        });
    }

    private void sendSelectCategoryData() {
        // With nothing selected the screen closes without setting a result, so the caller gets no
        // ids.
        if (!selectedIds.isEmpty()) {
            StringBuilder textBuilder = new StringBuilder();
            // Walks the full category list, so names come out in list order with a trailing comma.
            // With rows 3=A and 7=B and selection ["7","3"], the names are "A,B," while the ids
            // are joined in selection order as "7,3".
            for (ClassificationGood mClassificationGood : classificationGoods) {
                String categoryId = mClassificationGood.getId() + "";
                if (selectedIds.contains(categoryId)) {
                    String categoryName = mClassificationGood.getName();
                    textBuilder.append(categoryName).append(",");
                }
            }

            if (activity != null) {
                Intent intent = new Intent();
                intent.putExtra("selectedNameStr", textBuilder.toString());
                intent.putExtra("selectedIds", StringUtils.join(selectedIds.toArray(), ","));
                // The caller reads back result code 20 with the extras selectedNameStr and
                // selectedIds.
                activity.setResult(20, intent);
                activity.finish();
            }

        } else {
            activity.finish();
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, so the tapped row's icon flips to match its new
     * membership.
     */
    private void toggleItem(String id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only category rows register this listener, and their tag is the id string set during
        // binding.
        switch (v.getId()) {
            case R.id.category_layout:
                toggleItem((String) v.getTag());
                break;
        }
    }
}
