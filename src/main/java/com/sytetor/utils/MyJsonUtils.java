/*
 * Turns JSON text into Java objects with fastjson, either one object of a given class or a list of
 * it. Each method first lets org.json check that the text is an object or an array. It returns
 * null when the input is null or that check fails.
 */
package com.sytetor.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonUtils {
    /** 解析json转对象 */
    public static Object JsonO(String value, Class<?> clazz) {
        L.i("json object string-->" + value);
        Object object = null;
        if (value != null) {
            JSONObject jsonObject = null;
            try {
                // The org.json parse only checks the text and feeds the log; fastjson parses the
                // original string again below.
                jsonObject = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                L.i("json object-->is null");
            } else {
                L.i("json object-->" + jsonObject.toString());
                // Callers cast the result to the class they passed in.
                object = JSON.parseObject(value, clazz); // JSON转换Java对象
            }
        }
        return object;
    }

    /** 解析json转集合 */
    @SuppressWarnings({ "rawtypes" })
    public static List JsonA(String value, Class<?> clazz) {
        L.i("dcg json array string-->" + value);
        // A raw list; its elements are instances of clazz, and callers cast it to List of that
        // type.
        List list = null;
        if (value != null) {
            JSONArray jsonArray = null;
            try {
                // Text holding a single JSON object rather than an array fails here, so the method
                // logs "is null" and returns null.
                jsonArray = new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                L.i("dcg json array-->is null");
            } else {
                L.i("dcg json array" + jsonArray.toString());
                list = JSON.parseArray(value, clazz); // JSON数组转换Java对象
            }
        }
        return list;
    }

}
