/*
 * Reads the "image" and "url" strings from a JSON object once, when constructed; a missing key
 * gives an empty string through optString.
 */
package com.valtavo.msdk.model;

import org.json.JSONObject;

/**
 * 退出弹框的图片与链接
 */
public class QuitModel {
    private String image;
    private String url;

    public QuitModel(JSONObject json) {
        image = json.optString("image");
        url = json.optString("url");
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
