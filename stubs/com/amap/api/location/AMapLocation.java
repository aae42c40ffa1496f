/*
 * Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK, which no package
 * registry serves: a located position with its address. getErrorCode() is 0 when the location and
 * its address were found; otherwise non-zero, with getErrorInfo() saying why.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String address = "";

    AMapLocation(Location location, String address) {
        super(location);
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }
}
