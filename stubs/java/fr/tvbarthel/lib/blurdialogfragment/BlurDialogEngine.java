// Stand-in for BlurDialogFragment's BlurDialogEngine (not served by any registry): instead of a
// blur it lays a translucent dim view over the activity while the dialog shows.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class BlurDialogEngine {
    private static final int DIM_COLOR = 0x99000000;

    private final Activity activity;
    private int blurRadius;
    private float downScaleFactor;
    private boolean blurActionBar;
    private boolean useRenderScript;
    private View dimView;

    public BlurDialogEngine(Activity activity) {
        this.activity = activity;
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    public void setDownScaleFactor(float factor) {
        downScaleFactor = factor;
    }

    public void setBlurActionBar(boolean blurActionBar) {
        this.blurActionBar = blurActionBar;
    }

    public void setUseRenderScript(boolean useRenderScript) {
        this.useRenderScript = useRenderScript;
    }

    /** Covers the whole decor view, or only the content area when the action bar stays clear. */
    public void onResume(boolean retainedInstance) {
        if (dimView != null || activity == null || activity.getWindow() == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup parent = blurActionBar ? decor : (ViewGroup) decor.findViewById(android.R.id.content);
        if (parent == null) parent = decor;
        dimView = new View(activity);
        dimView.setBackgroundColor(DIM_COLOR);
        parent.addView(dimView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onDismiss() {
        removeDim();
    }

    public void onDetach() {
        removeDim();
    }

    private void removeDim() {
        if (dimView != null && dimView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dimView.getParent()).removeView(dimView);
        }
        dimView = null;
    }
}
