/*
 * A plain mutable bean: every field has an unchecked getter and setter, so each value is null, or
 * 0 for level, until something sets it.
 */
package com.talretia.game.mpsdk.core;

/**
 * Version-control config handed to OnVerControllerListener: level 0 (strictest), 1 or 2, with the
 * caller's ip area and the server's "open" entries.
 */
public class VerCofing {

    /**
     * An int defaults to 0, so a config whose level was never set reads as the strictest level.
     */
    private int level;
    private IpArea ipArea;
    private String ipAddr;
    private String serverTime;
    private String codeVer;
    private String status;
    private String timeLimit;
    /**
     * Held only as a String; nothing in this class parses or validates it.
     */
    private String verConfigJsonData;

    /**
     * A non-static inner class, so creating one needs an enclosing VerCofing, as in config.new
     * IpArea(), and each instance keeps a reference to that outer object.
     */
    public class IpArea {
        private String country;
        private String province;
        private String city;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public IpArea getIpArea() {
        return ipArea;
    }

    /**
     * Stores the reference as given, so later changes to that IpArea show through this config.
     */
    public void setIpArea(IpArea ipArea) {
        this.ipArea = ipArea;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getCodeVer() {
        return codeVer;
    }

    public void setCodeVer(String codeVer) {
        this.codeVer = codeVer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getVerConfigJsonData() {
        return verConfigJsonData;
    }

    public void setVerConfigJsonData(String verConfigJsonData) {
        this.verConfigJsonData = verConfigJsonData;
    }
}
