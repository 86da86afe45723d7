package net.bravivan.yilive.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Shows one fragment at a time in a container, by class name: each fragment is created on its
 * first show, kept (hidden) afterwards and found again by its class name. Used by the tab views.
 */
class FragmentSwitcher {

    private FragmentManager fragmentManager;
    private int containerId;
    private final HashMap<String, Fragment> fragments = new HashMap<>();
    private String current;

    void setFragmentManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    HashMap<String, Fragment> getFragments() {
        return fragments;
    }

    /**
     * Shows the fragment of the class name, hiding the one shown before. Nothing happens without
     * a fragment manager or a name.
     */
    void show(Context context, String name) {
        if (fragmentManager == null || TextUtils.isEmpty(name) || name.equals(current)) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment shown = current == null ? null : fragments.get(current);
        if (shown != null) {
            transaction.hide(shown);
        }
        Fragment fragment = fragments.get(name);
        if (fragment == null) {
            fragment = fragmentManager.findFragmentByTag(name);
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(context, name);
            transaction.add(containerId, fragment, name);
        } else {
            transaction.show(fragment);
        }
        fragments.put(name, fragment);
        current = name;
        // Not commitNow: callers may switch while their fragment manager is running a transaction.
        transaction.commitAllowingStateLoss();
    }
}
