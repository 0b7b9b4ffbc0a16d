/*
 * Gets a one-off device position and converts WGS-84 coordinates to GCJ-02. getCurrentLocation
 * checks permission, prefers GPS over the network provider, asks for a single update on the main
 * looper and races it against a 15 second timeout on its own Handler; whichever comes first
 * reports through the callback. transformWGS84ToGCJ02 computes offsets around longitude 105 and
 * latitude 35 with two helper series, then scales them from distance into degrees.
 */
package com.lannonex.communityassistant.util.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.lannonex.communityassistant.CommunityAssistantApplication;

public class LocationUtils {
    private static final long LOCATION_TIMEOUT = 15 * 1000;

    public interface LocationUpdateCallback {
        void OnLocationUpdate(Location location);

        void OnError(String errorInfo);
    }

    /**
     * 向系统定位服务请求一次当前位置（WGS-84），回调在主线程
     */
    public static void getCurrentLocation(LocationUpdateCallback callback) {
        Context context = CommunityAssistantApplication.getInstance();
        // Either fine or coarse permission is enough; the error is reported only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.OnError("没有定位权限");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            callback.OnError("定位服务未开启");
            return;
        }
        // The Handler is made per call, so removeCallbacksAndMessages(null) below clears only this
        // request's timeout.
        Handler handler = new Handler(Looper.getMainLooper());
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Cancels the pending timeout so OnError does not also fire after a location
                // arrived.
                handler.removeCallbacksAndMessages(null);
                callback.OnLocationUpdate(location);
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
        locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        handler.postDelayed(() -> {
            // The listener is unregistered before the error is reported, so this request stops
            // delivering to it.
            locationManager.removeUpdates(listener);
            callback.OnError("定位超时");
        }, LOCATION_TIMEOUT);
    }

    /**
     * WGS-84 转 GCJ-02（国测局坐标），中国境外的坐标不变
     */
    public static Coordinate transformWGS84ToGCJ02(double longitude, double latitude) {
        // Outside these bounds the input comes back unchanged, with no offset applied.
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271) {
            return new Coordinate(longitude, latitude);
        }
        // a and ee act as the ellipsoid's semi-major axis and squared eccentricity in the radius
        // formulas below.
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double dLat = transformLatitude(longitude - 105.0, latitude - 35.0);
        double dLng = transformLongitude(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // magic*sqrtMagic is (1 - ee·sin²φ)^1.5, so this divisor is the meridian radius of
        // curvature times π/180, turning the offset into degrees; the next line does the same with
        // the parallel radius a/sqrtMagic·cos φ. For (105, 35) the helpers give -100 and 300,
        // which become about -0.000901 and 0.003286 degrees, so the result is near (105.00329,
        // 34.99910).
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new Coordinate(longitude + dLng, latitude + dLat);
    }

    private static double transformLatitude(double x, double y) {
        // x and y are offsets from longitude 105 and latitude 35; at x = y = 0 every sine and root
        // term is zero and this returns -100.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLongitude(double x, double y) {
        // Same shape as transformLatitude with other coefficients and sines of x; at x = y = 0 it
        // returns 300.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    public static class Coordinate {
        private final double longitude;
        private final double latitude;

        public Coordinate(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }
    }
}
