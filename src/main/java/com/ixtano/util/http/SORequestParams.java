/*
 * Holds a request URL and its parameter map, and renders the map as a URL-encoded query string or
 * form body for SOHttpConnection.
 */
package com.ixtano.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求地址与参数
 */
public class SORequestParams {

    private String url;
    private HashMap<String, String> params;

    public SORequestParams(String url, HashMap<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    /**
     * URL编码的 k=v&amp;k=v，没有参数时为null
     */
    public String getParamsStr() {
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // HashMap iteration order is unspecified, so the pair order can differ between maps
            // that hold the same entries.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    // UTF-8 encoding turns a space into +, so "a b" becomes a+b; a null value
                    // leaves just "key=".
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
