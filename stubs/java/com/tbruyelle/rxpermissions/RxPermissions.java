// Stand-in for RxPermissions for RxJava 1 (not served by any registry): asks for runtime
// permissions through a headless fragment and emits whether all of them were granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.functions.Action1;

public class RxPermissions {
    private static final String TAG = "RxPermissionsFragment";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits one Boolean, true only when every permission is granted, then completes. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(subscriber -> {
            if (allGranted(permissions)) {
                subscriber.onNext(true);
                subscriber.onCompleted();
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before runtime permissions a missing one cannot be asked for.
                subscriber.onNext(false);
                subscriber.onCompleted();
                return;
            }
            FragmentManager fm = activity.getFragmentManager();
            PermissionFragment found = (PermissionFragment) fm.findFragmentByTag(TAG);
            if (found == null) {
                found = new PermissionFragment();
                fm.beginTransaction().add(found, TAG).commitAllowingStateLoss();
            }
            final PermissionFragment fragment = found;
            // Posted so that the add above has run and the fragment is attached.
            new Handler(Looper.getMainLooper()).post(() -> fragment.ask(permissions, granted -> {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(granted);
                    subscriber.onCompleted();
                }
            }));
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Headless fragment that receives the permission results. */
    public static class PermissionFragment extends Fragment {
        private final SparseArray<Action1<Boolean>> pending = new SparseArray<>();
        private int nextRequestCode = 1;

        void ask(String[] permissions, Action1<Boolean> result) {
            if (!isAdded()) {
                result.call(false);
                return;
            }
            int requestCode = nextRequestCode++;
            pending.put(requestCode, result);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Action1<Boolean> result = pending.get(requestCode);
            if (result == null) return;
            pending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) granted = false;
            }
            result.call(granted);
        }
    }
}
