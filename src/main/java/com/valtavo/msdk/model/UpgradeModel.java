/*
 * Reads the update title, description, download URL and a force flag from JSON; missing text keys
 * give empty strings, and a missing is_force reads as 0.
 */
package com.valtavo.msdk.model;

import org.json.JSONObject;

/**
 * 版本更新信息
 */
public class UpgradeModel {
    private String title;
    private String description;
    private String download_url;
    private int is_force;

    public UpgradeModel(JSONObject json) {
        title = json.optString("title");
        description = json.optString("description");
        download_url = json.optString("download_url");
        is_force = json.optInt("is_force");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getIs_force() {
        return is_force;
    }
}
