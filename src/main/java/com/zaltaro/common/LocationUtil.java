/*
 * Tracks the device location through static state shared by its three methods. startLocation needs
 * AppConfig.init first, then registers one listener with each enabled provider; every fix from any
 * provider replaces lastLocation. getLongitudeLatitude formats the latest fix, and stopLocation
 * unregisters the listener but keeps that fix.
 */
package com.zaltaro.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 定位: 初始化后开始监听位置, 保存最后一次位置
 */
public class LocationUtil {
    private static LocationManager locationManager;
    private static Location lastLocation;

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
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
    };

    public static void startLocation() {
        locationManager = (LocationManager) AppConfig.getInstance().getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            // Zero minimum time and distance ask for every update the provider produces.
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
        }
    }

    /**
     * @return "经度,纬度", 还没有位置时为空串
     */
    public static String getLongitudeLatitude() {
        if (lastLocation == null) {
            return "";
        }
        // Longitude comes first: a fix at longitude 116.4 and latitude 39.9 gives 116.4,39.9.
        return lastLocation.getLongitude() + "," + lastLocation.getLatitude();
    }

    public static void stopLocation() {
        if (locationManager != null) {
            // Skipped when startLocation never ran, since the manager is still null.
            locationManager.removeUpdates(listener);
        }
    }
}
