package brivitor.netlibrary.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of an activity:
 * {@code PermissionManager.instance().with(activity).request(callback, permissions...)}.
 * Permissions already held are reported at once; the others are asked for through the system
 * prompt by a headless fragment, which receives the answer itself, so the activity needs no
 * onRequestPermissionsResult of its own.
 */
public class PermissionManager {

    private static final String FRAGMENT_TAG = "brivitor.netlibrary.permission.PermissionManager";
    private static final int REQUEST_CODE = 0x5E;

    private Activity activity;

    /** A new request builder; it keeps no activity beyond the request. */
    public static PermissionManager instance() {
        return new PermissionManager();
    }

    public PermissionManager with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void request(OnPermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onRequestAllow(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || activity.isFinishing()) {
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = missing.toArray(new String[missing.size()]);
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Makes the request when added and removes itself once the answer has been passed on. One
     * re-created by the system after a process death has no callback and removes itself at once.
     */
    public static class RequestFragment extends Fragment {

        OnPermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                remove();
            } else {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            // A cancelled prompt gives empty arrays: every permission asked for counts as refused.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int index = indexOf(names, permission);
                if (index >= 0 && index < grantResults.length
                        && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    callback.onRequestAllow(permission);
                } else if (index < 0 || getActivity().shouldShowRequestPermissionRationale(permission)) {
                    callback.onRequestRefuse(permission);
                } else {
                    callback.onRequestNoAsk(permission);
                }
            }
            callback = null;
            remove();
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        private static int indexOf(String[] names, String permission) {
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (permission.equals(names[i])) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }
}
