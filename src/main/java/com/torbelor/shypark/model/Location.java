/*
 * Position as latitude, longitude and address strings. BusRequest posts all three fields.
 */
package com.torbelor.shypark.model;

public class Location {
    /**
     * 纬度
     */
    public String lat;

    /**
     * 经度
     */
    public String lon;

    /**
     * 地址
     */
    public String address;
}
