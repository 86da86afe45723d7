/*
 * Wraps an already inflated search-bar view. Tapping the click area swaps it for the text input,
 * and pressing the keyboard's search action passes the typed text to the registered CallBack.
 * hideInputMethod closes the soft keyboard and drops the input's focus.
 */
package net.bravivan.yilive.circle.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

public class CommonSearchBar implements View.OnClickListener {
    private View searchClick;
    private EditText searchInput;
    public interface CallBack {
        void search(String content);
    }
    private CallBack callBack;
    public CommonSearchBar(View searchBarView) {
        searchClick = searchBarView.findViewById(R.id.search_bar_click);
        searchInput = (EditText)searchBarView.findViewById(R.id.search_bar_input);
        searchClick.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true. Other actions return false
                // so their default handling still runs. setCallBack must be called before the user
                // can submit, since the callback is invoked directly.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    callBack.search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public void setVisibility() {

    }

    public void hideInputMethod(){
        Utils.closeInputMethod(searchInput.getContext(), searchInput);
        searchInput.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // Hides the click area and shows the input. This class never switches them back.
        if(v.getId() == R.id.search_bar_click) {
            searchClick.setVisibility(View.GONE);
            searchInput.setVisibility(View.VISIBLE);
        }
    }
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
