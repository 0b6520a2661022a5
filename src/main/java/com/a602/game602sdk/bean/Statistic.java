/*
 * Holds, as strings, the device and game fields that go out with each report. Every field starts
 * as an empty string instead of null, so a getter for an unset field returns "" unless a setter
 * was given null. CommonUtils.getPoatData and getSignAd also turn a null value into an empty one.
 * os has no setter, so it keeps its start value in every instance.
 */
package com.a602.game602sdk.bean;

/**
 * 统计信息：每次上报随带的设备与游戏字段
 */
public class Statistic {
    /**
     * is_first is a string and not a boolean, so it goes into the form body exactly as it was set.
     */
    private String is_first = "";
    private String uid = "";
    private String suid = "";
    private String gameid = "";
    private String gameName = "";
    private String deviceId = "";
    private String version = "";
    private String package_name = "";
    /**
     * The matching CommonUtils readers, getWifiMACAddress, getIMEI and getAndroidId, return ""
     * when a value can't be read. That keeps the empty default's meaning when their results are
     * stored here.
     */
    private String androidMac = "";
    private String androidIMEI = "";
    private String androidId = "";
    /**
     * CommonUtils.getOadi fills this with the Android id, on the statistic that ToolsBeanUtils
     * holds.
     */
    private String oaid = "";
    /** client_type: 1 stands for Android, as the pay order sends it. */
    private String os = "1";
    private String signature = "";
    /**
     * CommonUtils.getScreenSize gives values in this form, width*height in pixels such as
     * 1080*2340. getScreenDpi gives the densityDpi number, such as 440.
     */
    private String resolution = "";
    private String dpi = "";
    /**
     * Kept apart from deviceId. CommonUtils.getDeviceIdXy9 prefers a stored "deviceToken"
     * preference over the Android id.
     */
    private String deviceToken = "";

    public String getIs_first() {
        return is_first;
    }

    public void setIs_first(String is_first) {
        this.is_first = is_first;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getAndroidMac() {
        return androidMac;
    }

    public void setAndroidMac(String androidMac) {
        this.androidMac = androidMac;
    }

    public String getAndroidIMEI() {
        return androidIMEI;
    }

    public void setAndroidIMEI(String androidIMEI) {
        this.androidIMEI = androidIMEI;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOs() {
        return os;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDpi() {
        return dpi;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
