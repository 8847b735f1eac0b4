/*
 * Mutable holder of the identifiers shared by statistics reports: the device, viewer and user ids
 * and a version, each set separately through its own setter.
 */
package com.easefun.polyvsdk.vo.log;

/**
 * 统计上报实体的公共字段
 */
public class PolyvStaticsBase {
    private String imei;
    private String viewerId;
    private String userId;
    private String version;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
