/*
 * getSp opens the private "config" file on each call; the activities here read "mac" and "id" from
 * it and remove user keys from it at logout.
 */
package com.galdedex.electriccooker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdedex.electriccooker.MainApp;

/** The app's shared preferences; each put is committed at once. */
public class WzhSpUtil {

    public static SharedPreferences getSp() {
        return MainApp.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void putSp(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static void putSp(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }
}
