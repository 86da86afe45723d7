/*
 * Offers a fixed pair of meeting types, each a title with a description, and returns the chosen
 * title to the opener. select stores the current selection and a result code, then opens this
 * fragment for a result with request code 18. onCreate runs init, which reads the arguments and
 * builds the two options and their adapter, then inflates the layout, and initViews attaches the
 * layout manager, divider and adapter. The selected title is drawn in #e6231b and the others in
 * #555555. A tap puts the title under "result", sets the caller's result code and finishes the
 * activity.
 */
package net.bravivan.yilive.meeting.create;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.adapter.DividerItem;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class SelectionTypeFragment extends BaseNotifyFragment {

    private EasyAdapter adapter;
    private List<TypeBean> datas;
    private String selection;
    private int resultCode;

    /**
     * Unlike the other picker, no choices are passed in, because the options are built inside
     * init.
     */
    public static void select(Fragment fragment, String title, String selection, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("selection", selection);
        bundle.putInt("resultCode", resultCode);
        JumpUtil.jumpForResult(fragment, SelectionTypeFragment.class.getName(), title, bundle, 18);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before initViews, because initViews sets the adapter that init creates.
        init();
        setContentView(R.layout.fragment_recycler_view);
        initViews();
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The 12 dp spacing is converted to pixels for the current screen before the divider is
        // built.
        recyclerView.addItemDecoration(new DividerItem(getContext(), LinearLayoutManager.VERTICAL, R.drawable
                .divider_shape, ScreenUtil.dip2px(getContext(), 12), false));
        recyclerView.setAdapter(adapter);
    }

    private void init() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("selection")) {
                selection = arguments.getString("selection");
            }
            if (arguments.containsKey("resultCode")) {
                resultCode = arguments.getInt("resultCode");
            }
        }
        // Options are matched to the selection by exact title text, so a selection that is not one
        // of these titles highlights nothing.
        datas = new ArrayList<>();
        datas.add(new TypeBean("公开", "所有用户可看，特卖为零售商品"));
        datas.add(new TypeBean("预约", "店铺客户可看，特卖为批发+零售商品"));
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, @SuppressLint("RecyclerView") final int
                    position) {
                viewHolder.getTextView(R.id.item_tv_title).setText(datas.get(position).getTitle());
                viewHolder.getTextView(R.id.item_tv_desc).setText(datas.get(position).getDesc());
                // The colour is set on every bind, so a recycled row that was once red is reset to
                // grey.
                viewHolder.getTextView(R.id.item_tv_title).setTextColor(Color.parseColor(isSelected(datas
                        .get(position).getTitle()) ? "#e6231b" : "#555555"));
                // A fresh listener is attached on each bind, and the final position it captures
                // always matches the row now shown.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Only the title is returned. The description is display-only.
                        intent.putExtra("result", datas.get(position).getTitle());
                        getActivity().setResult(resultCode, intent);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_type_select;
            }

            // A null selection makes this false for every row.
            boolean isSelected(String title) {
                return title.equals(selection);
            }
        };
    }

    /**
     * An inner holder for one option's title and description. The adapter reads it by position
     * from datas.
     */
    class TypeBean {

        private String title;
        private String desc;

        TypeBean(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
