/*
 * Logs under one fixed tag; text that parses as JSON is logged pretty-printed with a four-space
 * indent.
 */
package com.sytetor.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 日志 */
public class L {
    private static final String TAG = "sytetor";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /** 格式化打印json */
    public static void j(String json) {
        // String.valueOf turns null into "null", which fails JSON parsing and is then logged as it
        // is.
        String s = String.valueOf(json).trim();
        try {
            s = s.startsWith("[") ? new JSONArray(s).toString(4) : new JSONObject(s).toString(4);
        } catch (JSONException e) {
            // not JSON: logged as it is
        }
        Log.i(TAG, s);
    }
}
