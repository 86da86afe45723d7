package net.bravivan.yilive.circle;

import android.os.Bundle;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;

/**
 * A page of a tabbed circle screen. The screen calls update() on its pages when it reloads, but
 * only on pages whose view has been created (initialized).
 */
public class BaseCircleFragment extends BaseNotifyFragment {

    private boolean initialized;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialized = true;
    }

    public boolean getInitialized() {
        return initialized;
    }

    /**
     * Reloads the page's content. Does nothing by default.
     */
    public void update() {
    }
}
