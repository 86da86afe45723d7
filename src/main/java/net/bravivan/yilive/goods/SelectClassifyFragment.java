/*
 * Shows a list of goods classifications and hands the one the user taps back to the hosting
 * activity. The list arrives as a string argument under "classification" and is converted into
 * ClassificationGood objects, which back an anonymous EasyAdapter. Tapping a row puts its name and
 * id into an Intent, sets that Intent as the activity's result with code 19 and finishes the
 * activity, so the screen that started it for a result receives the choice. onCreate sets the
 * layout and runs init before findViews, because findViews attaches the adapter that init builds.
 */
package net.bravivan.yilive.goods;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.home.entity.ClassificationGood;
import net.bravivan.yilive.utils.ParcelableData;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class SelectClassifyFragment extends BaseFragment{

    private List<ClassificationGood> classificationGoodList;
    private EasyAdapter adapter;
    private ContainerActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);
        // init must come first, since findViews hands the adapter created there to the
        // RecyclerView; otherwise a null adapter would be attached.
        init();
        findViews();
    }

    private void init(){
        // Callers must supply arguments holding the "classification" string, because they are read
        // here without a null check.
        String classification = getArguments().getString("classification");
        classificationGoodList = ParcelableData.convertList(classification,ClassificationGood.class);
        activity = getContainerActivity();
        adapter = new EasyAdapter(getContext()) {

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                ClassificationGood info = classificationGoodList.get(position);
                final String classifyName = info.getName();
                // The numeric id is turned into a string by concatenation so that it travels as a
                // string extra.
                final String classifyId = info.getId()+"";
                holder.getTextView(R.id.classify_name).setText(classifyName);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // activity is the container captured in init; when it is null the tap does
                        // nothing.
                        if (activity != null) {
                            Intent data = new Intent();
                            data.putExtra("classifyName", classifyName);
                            data.putExtra("classifyId", classifyId);
                            // The caller must match result code 19 to read the classifyName and
                            // classifyId extras.
                            activity.setResult(19, data);
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return classificationGoodList.size();
            }

            @Override
            public int getItemLayout(int position) {
                return R.layout.item_select_classify;
            }
        };
    }

    @Override
    protected void findViews() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // Rows are separated by a light grey divider 2 units thick.
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#efefef"),2));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

}
