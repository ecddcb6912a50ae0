// Stand-in for the Baidu location SDK (not on Maven Central): one location result, with the getters the app reads.
package com.baidu.location;

public class BDLocation {

    /** Location types (getLocType), with the values of the Baidu API. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /** Value of a coordinate that is not known, as in the Baidu API. */
    private static final double UNKNOWN = 4.9E-324;

    private int locType = TypeCriteriaException;
    private String time;
    private double latitude = UNKNOWN;
    private double longitude = UNKNOWN;
    private double altitude = UNKNOWN;
    private float speed;
    private float direction = -1;
    private int satelliteNumber = -1;
    private String city;
    private String addrStr;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /** City name, e.g. "深圳市"; null when unknown. */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
