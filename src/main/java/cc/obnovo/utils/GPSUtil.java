/*
 * Obtains the device position and keeps it as a "longitude,latitude" string in the static
 * locationText and in the preference key "location". refreshLocation picks a provider, requests
 * permissions and reads the last known fix. When there is none, it registers a listener and starts
 * a thread that polls for a fix, writing the same static fields from that thread. isLocationReady
 * checks permissions, triggers a refresh and answers from locationText, while getSavedLocation
 * reads the stored preference.
 */
package cc.obnovo.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.listener.MyLocationListener;

public class GPSUtil {


    public static String provider;

    public static String locationText = "";

    public static LocationListener locationListener = null;

    public static Location lastLocation = null;

    /**
     * Returns without waiting: a cached fix is stored at once, otherwise any result arrives later
     * through the polling thread.
     */
    public static void refreshLocation(final Activity activity) {

        try {
            /**根据用户的条件返回最好的定位接口*/
            final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are considered; when none matches the criteria, GPS is tried
            // anyway and the enabled check below decides whether anything happens.
            provider = locationManager.getBestProvider(createCriteria(), true);
            if (provider == null) {
                provider = LocationManager.GPS_PROVIDER;
            }
            boolean enabled = locationManager.isProviderEnabled(provider);
            if (enabled) {
                // Both requests are evaluated; if either reports not granted the method stops
                // here, leaving earlier location values untouched.
                if ((!(CheckPermissionUtil.requestCoarseLocationPermission(1, activity) & CheckPermissionUtil.requestFineLocationPermission(2, activity)))) {
                    return;
                }

                // Provider被enable时可以调用getLastKnownLocation方法获取到Location

                 lastLocation = locationManager.getLastKnownLocation(provider);
                if (lastLocation != null) {
                    // Longitude comes first, e.g. longitude 116.4 and latitude 39.9 give
                    // "116.4,39.9".
                    locationText = lastLocation.getLongitude() + "," + lastLocation.getLatitude();
                    SharedPreferencesUtil.putString(activity, "location", locationText);
                } else {
                    // 首次lastLocation为空,需要及时更新位置
                    if (locationListener == null) {
                        locationListener = new MyLocationListener();
                    }


                    // Zero minimum time and distance ask for updates as often as the provider
                    // delivers them.
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener);

                    // 轮询获取到位置
                    new Thread() {
                        public void run() {
                            int count = 0;
                            try {
                                // Each empty read adds one, and a fix sets count to 10 to leave
                                // the loop, so polling lasts at most 9 rounds of 2 s, about 18 s.
                                while (count < 9) {
                                    sleep(2000);
                                    if ((CheckPermissionUtil.requestCoarseLocationPermission(1, activity) & CheckPermissionUtil.requestFineLocationPermission(2, activity))) {
                                        Location location = locationManager.getLastKnownLocation(provider);
                                        lastLocation = location;
                                        if (location != null) {
                                            locationText = location.getLongitude() + "," + location.getLatitude();
                                            SharedPreferencesUtil.putString(LangLandApp.instance, "location", locationText);
                                        }
                                        if (location == null) {
                                            count++;
                                        } else {
                                            count = 10;
                                        }

                                    } else {// 未授权定位权限
                                        return;
                                    }
                                }

                                // Reached after a fix or after 9 empty polls; the listener stays
                                // registered until then.
                                locationManager.removeUpdates(locationListener);
                            } catch (Exception e) {
                            }
                        }
                    }.start();

                }
            }
        } catch (Exception error) {
            // Any exception from the location calls records "0.0,0.0", which isLocationReady
            // treats as not ready.
            locationText = "0.0,0.0";

        }
    }

    public static String getSavedLocation() {
        // Returns the last stored string, or "" when none was ever saved.
        return SharedPreferencesUtil.getString(LangLandApp.instance, "location", "");
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(String permission, Context context) {
        // Before Android 6.0 permissions are granted at install time, so this is true on those
        // versions.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isLocationReady(Activity activity) {

        // Both permissions must already be granted before a refresh is started; the request
        // helpers are evaluated as well.
        if (checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, activity) && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,activity)&&(CheckPermissionUtil.requestCoarseLocationPermission(1, activity) & CheckPermissionUtil.requestFineLocationPermission(2, activity))) {
            refreshLocation(activity);
            // A refresh that only starts polling returns before any fix arrives, so an earlier
            // locationText decides this result; with none yet, the location is not ready.
            if (!StringUtil.isEmpty(locationText) && !"0.0,0.0".equals(locationText)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Criteria for getBestProvider: fine accuracy at low power, no cost allowed, and no speed,
     * bearing or altitude needed.
     */
    private static Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
}
