/*
 * Holds device and app facts as a serializable value object; every field starts as null or 0 until
 * its setter runs. Only osVersion, brand, resolution and model (returned as the device name) have
 * getters; the other fields can be written but not read through this class's methods.
 */
package com.bp.util;

import java.io.Serializable;

/**
 * Device facts gathered by DeviceInfoCollector and saved with it.
 */
public class DeviceInfo implements Serializable {
    /**
     * Fixed so that saved instances still deserialize after the class is recompiled; changing it
     * makes previously saved objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String androidId;
    private String imei;
    private int sdkVersion;
    private String osVersion;
    private int versionCode;
    private String versionName;
    private int networkType;
    private int screenWidth;
    private int screenHeight;
    private float screenInches;
    private String totalMemory;
    private String macAddress;
    private String brand;
    private String productName;
    private String model;
    /**
     * Set separately as text; nothing here ties it to screenWidth and screenHeight, so the two can
     * disagree.
     */
    private String resolution;

    /**
     * The setters store values exactly as given, with no checks, so nulls and empty strings are
     * kept.
     */
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenInches(float screenInches) {
        this.screenInches = screenInches;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The device name reported in request parameters is its model (ro.product.model).
     */
    public String getDeviceName() {
        // Null until setModel runs; there is no fallback to brand or productName.
        return model;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
