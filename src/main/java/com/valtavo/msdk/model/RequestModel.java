/*
 * Holds one request to resend: URL, parameters, tag, a long times value and an attempt count,
 * which is the only field that can change after construction.
 */
package com.valtavo.msdk.model;

import java.util.HashMap;

/**
 * 请求跟踪数据：请求线程按次数和时间重发
 */
public class RequestModel {
    private String url;
    private HashMap<String, String> params;
    private String tag;
    private long times;
    private int count;

    public RequestModel(String url, HashMap<String, String> params, String tag, long times, int count) {
        this.url = url;
        // The map is stored as passed, not copied, so later changes the caller makes to it show
        // here.
        this.params = params;
        this.tag = tag;
        this.times = times;
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getTag() {
        return tag;
    }

    public long getTimes() {
        return times;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
