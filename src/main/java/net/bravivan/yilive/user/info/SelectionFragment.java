/*
 * Lets the user pick one string from a list and returns it to the opening screen as an activity
 * result. select packs the current choice, the options and a result code into arguments and opens
 * the page. onCreate calls init, which reads them and builds a SelectionAdapter, and then attaches
 * that adapter to the list.
 */
package net.bravivan.yilive.user.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;

public class SelectionFragment extends BaseFragment {

    private String selection;
    private String[] data;
    private SelectionAdapter adapter;
    private int resultCode;

    /**
     * Each argument is optional: a missing selection stays null so nothing is highlighted, a
     * missing resultCode stays 0, and missing data becomes an empty array, so the list shows no
     * rows.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("selection")) {
                selection = bundle.getString("selection");
            }
            if (bundle.containsKey("data")) {
                data = bundle.getStringArray("data");
            }
            if (bundle.containsKey("resultCode")) {
                resultCode = bundle.getInt("resultCode");
            }
        }
        if (data == null) {
            data = new String[0];
        }
        adapter = new SelectionAdapter(getActivity(), data) {
            @Override
            public boolean isSelected(String s) {
                // Calls equals on the option, so a null selection simply matches nothing.
                return s.equals(selection);
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // The chosen option travels under "result" with the caller's result code, and the
                // hosting activity closes at once.
                intent.putExtra("result", data[position]);
                SelectionFragment.this.getActivity().setResult(resultCode, intent);
                SelectionFragment.this.getActivity().finish();
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first, since it creates the adapter attached below.
        init();
        setContentView(R.layout.fragment_recycler_view);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    public static void select(Fragment fragment, String title, String select, int
            resultCode, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("selection", select);
        bundle.putStringArray("data", data);
        bundle.putInt("resultCode", resultCode);
        // Uses the given title for the page and the fixed request code 18.
        JumpUtil.jumpForResult(fragment, SelectionFragment.class.getName(), title, bundle, 18);
    }
}
