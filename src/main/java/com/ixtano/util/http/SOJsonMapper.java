/*
 * Turns a server reply into strings and rejects any reply whose code is not "0".
 */
package com.ixtano.util.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回 {"code":..,"msg":..,"data":..}
 */
public class SOJsonMapper {

    /**
     * @return {msg, data, code}；空返回为空数组
     * @throws SOServertReturnErrorException code不为0时，带服务器的msg
     */
    public static String[] fromJson(String json) throws JSONException, SOServertReturnErrorException {
        if (TextUtils.isEmpty(json)) {
            return new String[0];
        }
        JSONObject object = new JSONObject(json);
        String code = object.optString("code");
        String msg = object.optString("msg");
        // optString renders a numeric 0 as "0", so {"code":0,"msg":"ok","data":{"a":1}} yields
        // ["ok", "{\"a\":1}", "0"]. A missing code becomes "" and throws.
        if (!"0".equals(code)) {
            throw new SOServertReturnErrorException(msg);
        }
        Object data = object.opt("data");
        return new String[]{msg, data == null || data == JSONObject.NULL ? "" : data.toString(), code};
    }
}
