/*
 * Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK, which no
 * package registry serves: where AMapLocationClient delivers a location.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
