/*
 * Builds a user record from login JSON through opt getters, so absent keys give empty strings or
 * 0, and writes part of it back with toJson.
 */
package com.valtavo.msdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息：登录返回，也是保存的账号
 */
public class UserModel {
    private String username;
    private String password;
    private String openid;
    private String accesstoken;
    private String phone;
    private String identity_status;
    private int is_newuser;
    private int is_report;

    public UserModel(JSONObject json) {
        username = json.optString("username");
        password = json.optString("password");
        openid = json.optString("openid");
        accesstoken = json.optString("accesstoken");
        phone = json.optString("phone");
        identity_status = json.optString("identity_status");
        is_newuser = json.optInt("is_newuser");
        is_report = json.optInt("is_report");
    }

    /**
     * Omits is_newuser and is_report, so a record rebuilt from this JSON reads both as 0 and both
     * flags return false.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("username", username).put("password", password).put("openid", openid)
                .put("accesstoken", accesstoken).put("phone", phone).put("identity_status", identity_status);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdentity_status() {
        return identity_status;
    }

    /**
     * True only for exactly 1; any other value, including 0 from a missing key, gives false.
     */
    public boolean is_newuser() {
        return is_newuser == 1;
    }

    public boolean is_report() {
        return is_report == 1;
    }
}
