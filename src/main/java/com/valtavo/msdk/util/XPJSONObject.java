/*
 * Parses JSON text as a JSONObject and adds getStringDef, which returns "" instead of throwing
 * when the key is absent.
 */
package com.valtavo.msdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取不到字段时返回空串的JSONObject
 */
public class XPJSONObject extends JSONObject {

    public XPJSONObject(String json) throws JSONException {
        super(json);
    }

    public String getStringDef(String key) {
        return optString(key, "");
    }
}
