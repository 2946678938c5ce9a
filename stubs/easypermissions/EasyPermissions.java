// Stand-in for easypermissions (support-library form), which no registry serves.
package easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, asks through the host (an Activity or a support Fragment), and
 * splits the answer into granted and denied lists for the PermissionCallbacks.
 */
public final class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private EasyPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for perms; when all are held already the host's onPermissionsGranted runs at once.
     * The rationale is what the callers show before asking; it is not shown again here.
     */
    public static void requestPermissions(Object host, String rationale, int requestCode, String... perms) {
        if (hasPermissions(contextOf(host), perms)) {
            int[] granted = new int[perms.length];
            onRequestPermissionsResult(requestCode, perms, granted, host);
            return;
        }
        // easypermissions first shows the rationale in a dialog when the system says a rationale
        // is due for any of perms; this stub asks the system straight away and never shows it.
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else {
            throw new IllegalArgumentException("cannot ask for permissions from " + host);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) {
                continue;
            }
            // easypermissions also runs the host's methods marked @AfterPermissionGranted for this
            // requestCode once nothing is denied; this stub only calls the two callbacks.
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
    }

    /**
     * When one of deniedPerms was denied for good ("don't ask again"), shows rationale with a
     * button that opens the app's system settings, and returns true.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(Object host, String rationale, int positiveButton,
                                                              int negativeButton, List<String> deniedPerms) {
        Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
        if (activity == null) {
            return false;
        }
        for (String perm : deniedPerms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                final Activity owner = activity;
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", owner.getPackageName(), null));
                                // easypermissions opens the settings with startActivityForResult
                                // so that the host hears when the user comes back; this stub uses
                                // startActivity, so no result reaches the host.
                                owner.startActivity(intent);
                            }
                        })
                        .setNegativeButton(negativeButton, null)
                        .create()
                        .show();
                return true;
            }
        }
        return false;
    }

    private static Context contextOf(Object host) {
        if (host instanceof Fragment) {
            return ((Fragment) host).requireContext();
        }
        return (Context) host;
    }
}
