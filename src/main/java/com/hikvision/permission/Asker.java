/*
 * Runs one permission request for an activity. The caller gets an asker from a permission,
 * attaches the activity with with(), then calls ask() with a callback. ask() answers at once when
 * there is no activity, when the permission is already granted, or when the activity is not a
 * support FragmentActivity. Otherwise it adds a headless AskingFragment that carries the
 * permission and the callback. That fragment requests the permission in onCreate, passes the
 * answer to the callback and then removes itself.
 */
package com.hikvision.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Asks the user for one {@link Permission} from an activity and reports the answer. A headless
 * fragment receives the platform's result.
 */
public final class Asker {

    /**
     * Each asking fragment is added under this tag, so pending asks share it.
     */
    private static final String TAG = "com.hikvision.permission.Asker";

    private final Permission mPermission;
    /**
     * Set by with(). If ask() finds it null, it reports an IllegalStateException through the
     * callback.
     */
    private Activity mActivity;

    Asker(Permission permission) {
        mPermission = permission;
    }

    public Asker with(Activity activity) {
        mActivity = activity;
        return this;
    }

    public void ask(Callback callback) {
        if (mActivity == null) {
            callback.onException(new IllegalStateException("No activity to ask " + mPermission + " from."));
            return;
        }
        if (mPermission.isGrantedIn(mActivity)) {
            callback.onGranted(mPermission);
            return;
        }
        // Only a support FragmentActivity can host the asking fragment; any other activity gets a
        // denial without the user being asked.
        if (!(mActivity instanceof FragmentActivity)) {
            callback.onException(new PermissionDeniedException(mPermission.getName()));
            return;
        }
        FragmentManager manager = ((FragmentActivity) mActivity).getSupportFragmentManager();
        AskingFragment fragment = new AskingFragment();
        fragment.mPermission = mPermission;
        fragment.mCallback = callback;
        // Allowing state loss lets the fragment be added even after the activity has saved its
        // state, although the transaction may then be lost when the activity is restored.
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public interface Callback {

        void onGranted(Permission permission);

        void onException(Exception e);

    }

    /** Headless fragment that requests the permission and forwards the result. */
    public static final class AskingFragment extends Fragment {

        /**
         * Only results carrying this code are handled; results with any other code are ignored.
         */
        private static final int REQUEST_CODE = 0x5eed;

        /**
         * Both fields are set by ask() before the fragment is added. They are not kept in fragment
         * arguments, so a fragment that the system re-creates has them null.
         */
        Permission mPermission;
        Callback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermission == null) {
                // Re-created by the system without its request: nothing to report to.
                finish();
                return;
            }
            requestPermissions(new String[]{mPermission.getName()}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array, which the platform delivers when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCallback.onGranted(mPermission);
            } else {
                mCallback.onException(new PermissionDeniedException(mPermission.getName()));
            }
            finish();
        }

        private void finish() {
            // The fragment manager is null once the fragment is detached, and then the removal is
            // skipped.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

    }

}
