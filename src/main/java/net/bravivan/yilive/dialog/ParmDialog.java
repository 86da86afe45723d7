/*
 * Presents a list of property and value pairs in a bottom-anchored panel two thirds of the screen
 * high. The list arrives through the fragment arguments. init() builds an adapter over it, and
 * findViews() then attaches that adapter to a vertical RecyclerView. Tapping the finish view
 * closes the panel.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.List;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.entity.Parameter;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class ParmDialog extends BaseDialogFragment implements View.OnClickListener {
    private List<Parameter> parameterList;
    private EasyAdapter adapter;

    public static ParmDialog newInstance(List<Parameter> parameterList) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putParcelableArrayList("parameterList", parameterList)
                .getBundle());
    }

    public static ParmDialog newInstance(Bundle arguments) {
        ParmDialog fragment = new ParmDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before findViews() because findViews() attaches the adapter that init() creates.
        // Without a "parameterList" argument the adapter stays null and the list stays empty.
        init();
        setContentView(R.layout.dialog_parm);
        findViews();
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
        // Integer arithmetic divides before multiplying: a height of 1921 gives 1921 / 3 = 640,
        // then 1280.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenHeight(getContext()) / 3 * 2);
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("parameterList")) {
                parameterList = bundle.getParcelableArrayList("parameterList");
                // Each row binds the property name and its value from the parameter at the same
                // position.
                adapter = new EasyAdapter(getContext()) {
                    @Override
                    public void onBindViewHolder(EasyViewHolder holder, int position) {
                        Parameter parameter = parameterList.get(position);
                        holder.getTextView(R.id.tv_property).setText(parameter.getProperty());
                        holder.getTextView(R.id.tv_parameter).setText(parameter.getParameter());
                    }

                    @Override
                    public int getItemCount() {
                        return parameterList.size();
                    }

                    @Override
                    public int getItemLayout(int viewType) {
                        return R.layout.item_parm;
                    }
                };
            }
        }
    }

    @Override
    protected void findViews() {
        RecyclerView cardRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // No item animations and a fixed size, since the list contents do not change after
        // binding.
        cardRecyclerView.setItemAnimator(null);
        cardRecyclerView.setHasFixedSize(true);
        cardRecyclerView.setAdapter(adapter);
        findView(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The finish view is the only one registered, so any click here closes the dialog.
        dismiss();
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
