/*
 * A manager is built per call with getManager, given its permission list with request, and run
 * with execute. When a permission is missing, execute adds a view-less RequestFragment to the
 * activity. The fragment asks the system in onStart and, once it has the answer, removes itself
 * and reports one boolean. The permissions and callback reach the fragment through package-private
 * fields rather than arguments.
 */
package com.a602.game602sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Requests runtime permissions and hands the callback the answer: at once when every permission
 * is already granted, else when the user has answered the system dialog.
 */
public class PermissionsManager {
    private static final String TAG = "s602_permissions";
    private static final int REQUEST_CODE = 602;
    private final Activity activity;
    /**
     * Empty until request is called. execute on an empty list reports true at once, because
     * isAllGranted finds nothing missing.
     */
    private String[] permissions = new String[0];

    private PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsManager getManager(Activity activity) {
        return new PermissionsManager(activity);
    }

    public PermissionsManager request(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void execute(PermissionsCallback callback) {
        // When all permissions are granted, the callback runs at once on the calling thread;
        // otherwise it runs later, from the fragment's result.
        if (isAllGranted(permissions)) {
            callback.onResult(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state, where commit would throw.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    private boolean isAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A view-less fragment that asks for the permissions and receives the answer.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionsCallback callback;

        @Override
        public void onStart() {
            super.onStart();
            // permissions is set to null once a result has arrived, so a later onStart, such as
            // when the activity returns to the front, does not ask again.
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Granted only when at least one result came back and every result is
            // PERMISSION_GRANTED. The empty array the system gives for an interrupted request
            // counts as denied, and {GRANTED, DENIED} gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            this.permissions = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onResult(granted);
            }
        }
    }
}
