/*
 * Shows a single-choice list of strings and hands the tapped one back to the screen that opened
 * it. A caller uses select, which packs the current selection, an optional HTML notice, the
 * choices and a result code into a Bundle and opens this fragment for a result with request code
 * 18. onCreate runs init to read those arguments and build the adapter, then inflates the layout
 * and wires the list and the notice row. A tap stores the chosen string under "result", sets it as
 * the activity result with the caller's code and finishes the activity.
 */
package net.bravivan.yilive.meeting.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.user.info.SelectionAdapter;

public class SelectionQualityFragment extends BaseFragment {

    private SelectionAdapter adapter;
    private String selection;
    private String[] data;
    private int resultCode;
    private String notice;
    private TextView selectTNotice;

    /**
     * Any missing key leaves its field at the Java default: selection and notice stay null and
     * resultCode stays 0.
     */
    private void init() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("selection")) {
                selection = arguments.getString("selection");
            }
            if (arguments.containsKey("data")) {
                data = arguments.getStringArray("data");
            }
            if (arguments.containsKey("resultCode")) {
                resultCode = arguments.getInt("resultCode");
            }
            if (arguments.containsKey("notice")) {
                notice = arguments.getString("notice");
            }
        }
        // An absent "data" array becomes an empty one, so the adapter and onItemClick never index
        // into null.
        if (data == null) {
            data = new String[0];
        }
        adapter = new SelectionAdapter(getActivity(), data) {
            @Override
            public boolean isSelected(String item) {
                // If selection is null, no item is marked as selected.
                return item.equals(selection);
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("result", data[position]);
                // The caller-supplied resultCode is used as the result code, so a caller can tell
                // which picker answered by that value.
                getActivity().setResult(resultCode, intent);
                getActivity().finish();
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run first because it creates the adapter handed to the RecyclerView below.
        init();
        setContentView(R.layout.fragment_selection_recycler_view);
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        LinearLayout secondLin = findView(R.id.fragment_selection_lin_notice);
        selectTNotice = findView(R.id.fragment_selection_tv_notice);
        // A null or empty notice hides the whole notice row. Otherwise the text is rendered as
        // HTML.
        if (TextUtils.isEmpty(notice)) {
            secondLin.setVisibility(View.GONE);
        } else {
            selectTNotice.setText(Html.fromHtml(notice));
        }
        // Called only after selectTNotice is found, because the listener is attached to it.
        registerViews();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        selectTNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.streamhub.example/web/html/operating/operating.html";
                WebViewFragment.openUrl(getActivity(), "计价规则", url, false);
            }
        });
    }

    /**
     * The choices arrive as varargs, so a caller can pass them inline or as an array. The request
     * code is fixed at 18 whatever the caller passes.
     */
    public static void select(Fragment fragment, String title, String notice, String selection, int resultCode, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("selection", selection);
        bundle.putString("notice", notice);
        bundle.putStringArray("data", data);
        bundle.putInt("resultCode", resultCode);
        JumpUtil.jumpForResult(fragment, SelectionQualityFragment.class.getName(), title, bundle, 18);
    }

}
