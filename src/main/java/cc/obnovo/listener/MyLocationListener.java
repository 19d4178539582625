/*
 * Records each new location fix in GPSUtil's static fields, lastLocation and locationText, for the
 * rest of the app to read. It also stores the same text under the "location" preference key, so
 * the value is kept outside memory too. Status and provider changes are ignored.
 */
package cc.obnovo.listener;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.SharedPreferencesUtil;

/**
 * 位置更新时记下最新位置，与 GPSUtil 一样存为 "经度,纬度"
 */
public class MyLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        GPSUtil.lastLocation = location;
        // Longitude comes first: a fix at latitude 31.2, longitude 121.5 gives "121.5,31.2".
        GPSUtil.locationText = location.getLongitude() + "," + location.getLatitude();
        SharedPreferencesUtil.putString(LangLandApp.instance, "location", GPSUtil.locationText);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
