/*
 * Screen-wide dialog anchored at the bottom that lists discount options, one text row each.
 * Tapping a row hands its RatioConfig to the registered CallBack and dismisses the dialog. The
 * options travel as JSON in the arguments: newInstance writes them and onCreate parses them before
 * the adapter is built.
 */
package net.bravivan.yilive.agents;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.utils.ParcelableData;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class AgentsRatioListDialog extends BaseDialogFragment {

    private RecyclerView recyclerView;
    private EasyAdapter adapter;
    private List<RatioConfig> mDatas;
    private CallBack callBack;

    /**
     * Serializes the list to a JSON string under "ratios"; initial reads it back.
     */
    public static AgentsRatioListDialog newInstance(List<RatioConfig> ratios) {
        AgentsRatioListDialog dialog = new AgentsRatioListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ratios", GsonUtil.newGson().toJson(ratios));
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initial must run before setAdapter, because it creates the adapter and fills mDatas.
        initial();
        setContentView(R.layout.fragment_recycler_view);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItem(getContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, 0, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width is the full screen width; height wraps the rows.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    private void initial() {
        if (getArguments() != null) {
            // Without arguments mDatas stays null and getItemCount reads it, so the dialog has to
            // be created through newInstance.
            mDatas = ParcelableData.convertList(getArguments().getString("ratios"), RatioConfig.class);
        }
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                ((TextView) holder.itemView).setText(mDatas.get(position).getDescription());
                // Each row's layout root is cast to TextView, so item_agent_tatio must have a
                // TextView as its root.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setCallBack must have been called before a row is tapped. The option is
                        // delivered before the dialog dismisses.
                        callBack.OnRatio(mDatas.get(position));
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mDatas.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_agent_tatio;
            }
        };
    }

    /**
     * One option. description is the row text; discount is the fraction the caller formats and
     * posts, and a null one is skipped by the caller. id is carried but not read here.
     */
    class RatioConfig {
        private String description;
        private BigDecimal discount;
        private String id;

        public RatioConfig(String description, String id) {
            this.description = description;
            this.id = id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public BigDecimal getDiscount() {
            return discount;
        }

        public void setDiscount(BigDecimal discount) {
            this.discount = discount;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Implemented by the caller to receive the tapped option.
     */
    interface CallBack{
        void OnRatio(RatioConfig ratio);
    }
}
