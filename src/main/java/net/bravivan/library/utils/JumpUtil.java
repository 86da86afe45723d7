package net.bravivan.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.ContainerActivity;

/**
 * Opens a fragment in a ContainerActivity: className is the fragment's class name
 * (X.class.getName()), title goes in the title bar and bundle becomes the fragment's arguments.
 */
public class JumpUtil {

    private JumpUtil() {
    }

    public static void jump(Context context, String className, String title) {
        jump(context, className, title, null);
    }

    /**
     * A context that is not an Activity (a service, the application) starts it in a new task.
     */
    public static void jump(Context context, String className, String title, Bundle bundle) {
        Intent intent = newIntent(context, className, title, bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void jumpForResult(Fragment fragment, String className, String title, int requestCode) {
        jumpForResult(fragment, className, title, null, requestCode);
    }

    /**
     * Started through the fragment, so the result comes back to the fragment's onActivityResult.
     */
    public static void jumpForResult(Fragment fragment, String className, String title, Bundle bundle, int requestCode) {
        fragment.startActivityForResult(newIntent(fragment.getActivity(), className, title, bundle), requestCode);
    }

    private static Intent newIntent(Context context, String className, String title, Bundle bundle) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(ContainerActivity.EXTRA_CLASS_NAME, className);
        intent.putExtra(ContainerActivity.EXTRA_TITLE, title);
        if (bundle != null) {
            intent.putExtra(ContainerActivity.EXTRA_BUNDLE, bundle);
        }
        return intent;
    }

    /**
     * Chained Bundle building: {@code BundleBuilder.newBuilder().putString("k", v).getBundle()}.
     */
    public static class BundleBuilder {

        private final Bundle bundle = new Bundle();

        public static BundleBuilder newBuilder() {
            return new BundleBuilder();
        }

        public BundleBuilder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public BundleBuilder putBoolean(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        public BundleBuilder putInt(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public BundleBuilder putDouble(String key, double value) {
            bundle.putDouble(key, value);
            return this;
        }

        public BundleBuilder putParcelable(String key, Parcelable value) {
            bundle.putParcelable(key, value);
            return this;
        }

        /**
         * Stores a copy of the list (an ArrayList, as Bundle needs); null stays null.
         */
        public BundleBuilder putParcelableArrayList(String key, List<? extends Parcelable> value) {
            bundle.putParcelableArrayList(key, value == null ? null : new ArrayList<Parcelable>(value));
            return this;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }
}
