/*
 * Reads one menu entry from a JSON object with optString and optInt, so missing keys become empty
 * strings or 0 instead of errors; a missing is_show therefore reads as 0.
 */
package com.valtavo.msdk.model;

import org.json.JSONObject;

/**
 * 悬浮球菜单项
 */
public class BallMenuModel {
    private String menu_name;
    private String icon;
    private String selected_icon;
    private String base_url;
    private int is_show;

    public BallMenuModel(JSONObject json) {
        menu_name = json.optString("menu_name");
        icon = json.optString("icon");
        selected_icon = json.optString("selected_icon");
        base_url = json.optString("base_url");
        is_show = json.optInt("is_show");
    }

    public String getMenu_name() {
        return menu_name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSelected_icon() {
        return selected_icon;
    }

    public String getBase_url() {
        return base_url;
    }

    public int getIs_show() {
        return is_show;
    }
}
