/*
 * Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK, which no package
 * registry serves. A device service: each startLocation() reads the platform's last known location
 * (LocationManager.getLastKnownLocation over the enabled providers, the newest fix wins) and its
 * address (Geocoder.getFromLocation, the first address line) on a worker thread, then delivers one
 * AMapLocation to the listener on the main thread: error code 0 with the address, or error code 12
 * with an error info when there is no permission, no location or no address.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private static final int ERROR_NO_LOCATION = 12;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        final AMapLocationListener l = listener;
        final boolean needAddress = option.needAddress;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = locate(needAddress);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onLocationChanged(location);
                        }
                    }
                });
            }
        }, "amap-location").start();
    }

    private AMapLocation locate(boolean needAddress) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_LOCATION, "缺少定位权限");
        }
        if (best == null) {
            return new AMapLocation(ERROR_NO_LOCATION, "没有可用的位置");
        }
        if (!needAddress) {
            return new AMapLocation(best, "");
        }
        String line = null;
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                line = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            line = null;
        }
        if (line == null || line.isEmpty()) {
            return new AMapLocation(ERROR_NO_LOCATION, "没有地址信息");
        }
        return new AMapLocation(best, line);
    }
}
