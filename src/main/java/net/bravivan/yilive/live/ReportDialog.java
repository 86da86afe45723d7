/*
 * Shows a dialog where the user picks one of six fixed report reasons and, on confirm, hands that
 * reason's id to a caller-supplied Callback. report() creates the dialog, stores the callback and
 * shows it. onCreate builds the reasons and wires a RecyclerView whose rows send their clicks back
 * to onClick. The single selection index is shared by both sides: the adapter reads it to draw a
 * marker on the chosen row, and onClick sets it on row taps and reads it on confirm.
 */
package net.bravivan.yilive.live;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class ReportDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Receives the chosen reason id on confirm; report() sets it before the dialog is shown.
     */
    private Callback callback;

    /**
     * Built by init(); each entry's id equals its array index, so the selection index and the id
     * passed to the callback coincide.
     */
    private Report[] reports;

    private RecyclerView.Adapter adapter;

    /**
     * Index into reports of the tapped row; -1 means nothing has been picked yet, and confirm is
     * refused in that state.
     */
    private int selection = -1;

    /**
     * Static entry point: a new dialog gets the callback before show(), so it is in place by the
     * time any button can be pressed.
     */
    public static void report(FragmentManager fragmentManager, Callback callback) {
        ReportDialog dialog = new ReportDialog();
        dialog.setCallback(callback);
        dialog.show(fragmentManager, null);
    }

    private void init() {
        this.reports = new Report[]{new Report(0, "淫秽信息"),
                new Report(1, "欺诈"),
                new Report(2, "侮辱诋毁"),
                new Report(3, "广告骚扰"),
                new Report(4, "政治"),
                new Report(5, "其他")};
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is created, because getItemCount and onBindViewHolder read
        // reports directly.
        init();
        setContentView(R.layout.dialog_live_report);
        findView(R.id.report_confirm).setOnClickListener(this);
        findView(R.id.report_close).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.report_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider is 1dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#ededed"), ScreenUtil.dip2px(getActivity(), 1.0f)));
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemCount() {
                return reports.length;
            }

            @Override
            public int getItemLayout(int position) {
                return R.layout.item_report_type;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                holder.getTextView(R.id.report_item_type).setText(reports[position].getName());
                // Only the selected row shows its marker. INVISIBLE rather than GONE keeps the
                // marker's space, so rows do not shift when the selection moves.
                holder.getView(R.id.report_item_state).setVisibility(position == selection ? View.VISIBLE : View.INVISIBLE);
                // The row's position travels as its tag, and every row shares the dialog as
                // listener; onClick reads the tag back to learn which reason was tapped.
                holder.getView(R.id.report_item).setTag(position);
                holder.getView(R.id.report_item).setOnClickListener(ReportDialog.this);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Landscape gives a square of 80% of the shorter side, e.g. 1920x1080 yields 864x864.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            double size = 0.8 * Math.min(ScreenUtil.getScreenHeight(getActivity()), ScreenUtil.getScreenWidth(getActivity()));
            return new ViewGroup.LayoutParams((int) size, (int) size);
        } else {
            // Portrait uses 80% of the screen width as width and the full width as height, e.g.
            // 1080 wide yields 864x1080.
            int width = ScreenUtil.getScreenWidth(getActivity());
            return new ViewGroup.LayoutParams((int) (0.8f * width), width);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_close:
                dismiss();
                break;
            case R.id.report_confirm:
                // Confirm only calls back and dismisses once a row has been tapped; otherwise it
                // shows a toast and keeps the dialog open.
                if (selection != -1) {
                    callback.report(reports[selection].getId());
                    dismiss();
                } else {
                    ToastUtil.show("请选择举报原因");
                }
                break;
            case R.id.report_item:
                // A full data-set change rebinds every row, so the old marker hides and the new
                // one appears in one pass.
                selection = (int) v.getTag();
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the caller of report(); type is the id of the chosen Report.
     */
    public interface Callback {

        void report(int type);

    }

    /**
     * Immutable pair of a reason id and its display label.
     */
    public static final class Report {

        private int id;

        private String name;

        public Report(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

}
