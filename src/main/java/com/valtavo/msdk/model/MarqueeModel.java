/*
 * Parses one marquee schedule entry from JSON: a date range, a daily time window, a repeat
 * interval, a cycle count, the text, a link and two offsets. All values come through opt getters,
 * so absent keys give empty strings or 0 instead of throwing. Dates and times stay as unparsed
 * strings in the formats the class comment gives.
 */
package com.valtavo.msdk.model;

import org.json.JSONObject;

/**
 * 跑马灯配置：日期 yyyy-MM-dd，时间 HH:mm:ss，间隔（分钟）
 */
public class MarqueeModel {
    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;
    private int interval;
    private int circle_times;
    private String content;
    private String link;
    private int distance_x;
    private int distance_y;

    public MarqueeModel(JSONObject json) {
        start_date = json.optString("start_date");
        end_date = json.optString("end_date");
        start_time = json.optString("start_time");
        end_time = json.optString("end_time");
        // In minutes per the class comment; 0 when absent.
        interval = json.optInt("interval");
        circle_times = json.optInt("circle_times");
        content = json.optString("content");
        link = json.optString("link");
        distance_x = json.optInt("distance_x");
        distance_y = json.optInt("distance_y");
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getInterval() {
        return interval;
    }

    public int getCircle_times() {
        return circle_times;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public int getDistance_x() {
        return distance_x;
    }

    public int getDistance_y() {
        return distance_y;
    }
}
