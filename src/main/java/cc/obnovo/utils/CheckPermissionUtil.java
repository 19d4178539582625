/*
 * Runtime permission helpers for an Activity. Each method returns whether the permission is
 * already granted and, if not, starts the system request. The outcome of that request arrives
 * later in the Activity's result callback under the given request code. A false return therefore
 * means "not granted yet", not "refused". The single-permission path may also show a short toast
 * first; the named helpers only fix which permission is asked for.
 */
package cc.obnovo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cc.obnovo.R;

import java.util.ArrayList;

public class CheckPermissionUtil {

    public static boolean requestPermission(final String permission, final int requestCode, Activity activity) {
        boolean result;
        if (permission != null && activity != null) {
            try {
                // The assignment inside the condition stores the grant state; the empty branch
                // means nothing more is done when the permission is already held.
                if (result = checkPermission(activity, permission)) {
                } else {
                    // The toast is shown only when the system says a rationale is due, and the
                    // request is still made right after it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        Toast.makeText(activity, "please allow permission", Toast.LENGTH_SHORT).show();
                    }
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Requests, in one batch, only the permissions not yet granted. Returns true only when every
     * one was already granted. An empty array gives true with no request. A null array throws
     * inside the try and gives false.
     */
    public static boolean requestPermissions(String[] permissions, int requestCode, Activity activity) {
        boolean result;
        try {
            ArrayList<String> ls = new ArrayList<>();
            result = true;
            for (String permission : permissions)
                if (!checkPermission(activity, permission)) {
                    ls.add(permission);
                    result = false;
                }
            if (ls.size() != 0) {
                String[] show = new String[ls.size()];
                for (int i = 0; i < ls.size(); i++)
                    show[i] = ls.get(i);
                ActivityCompat.requestPermissions(activity, show, requestCode);
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity,
            permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestCameraPermission(final int requestCode, Activity activity) {
        String msg = activity.getResources().getString(R.string.app_name)+" 需要拍照权限";
        return requestPermission(Manifest.permission.CAMERA, requestCode, activity);
    }

    public static boolean requestFineLocationPermission(final int requestCode, Activity activity){
        return requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, requestCode, activity);
    }

    public static boolean requestCoarseLocationPermission(final int requestCode, Activity activity){
        return requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, requestCode, activity);
    }
}
