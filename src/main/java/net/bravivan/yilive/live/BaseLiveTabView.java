package net.bravivan.yilive.live;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;

public class BaseLiveTabView {

    public Context context;
    public View rootView;

    /**
     * rootView may be null, in which case show and hide do nothing.
     */
    public BaseLiveTabView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public void show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * T is inferred from the caller, so a mismatched view type fails at the call site.
     */
    public <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }
    
}
