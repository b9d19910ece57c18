/*
 * Copies app configuration out of a JSON object once, at construction. Missing string keys become
 * empty strings and missing integer keys become 0, except statusInterval.
 */
package com.valtavo.msdk.model;

import org.json.JSONObject;

/**
 * 初始化时获取的应用配置
 */
public class ConfigModel {
    private String heartbeat_url;
    private int statusInterval;
    private int hio_report;
    private String identity_url;
    private String force_identity_url;
    private String force_identity;
    private String service_url;
    private String agreement_url;

    public ConfigModel(JSONObject json) {
        heartbeat_url = json.optString("heartbeat_url");
        // Defaults to 60 when the key is absent or not a number, unlike the other integer fields,
        // which default to 0.
        statusInterval = json.optInt("statusInterval", 60);
        hio_report = json.optInt("hio_report");
        identity_url = json.optString("identity_url");
        force_identity_url = json.optString("force_identity_url");
        // Kept as a string, so callers compare it as text rather than as a number.
        force_identity = json.optString("force_identity");
        service_url = json.optString("service_url");
        agreement_url = json.optString("agreement_url");
    }

    public String getHeartbeat_url() {
        return heartbeat_url;
    }

    public int getStatusInterval() {
        return statusInterval;
    }

    public int getHio_report() {
        return hio_report;
    }

    public String getIdentity_url() {
        return identity_url;
    }

    public String getForce_identity_url() {
        return force_identity_url;
    }

    public String getForce_identity() {
        return force_identity;
    }

    public String getService_url() {
        return service_url;
    }

    public String getAgreement_url() {
        return agreement_url;
    }
}
