/*
 * Info and error logging under one fixed tag; because DEBUG is false, neither method writes
 * anything.
 */
package com.galdedex.electriccooker.utils;

import android.util.Log;

public class WzhL {
    private static final String TAG="WZH";
    private static final boolean DEBUG=false;
    public static void i(String msg){
        if (DEBUG){
            Log.i(TAG,msg);
        }
    }
    public static void e(String msg){
        if (DEBUG) {
            Log.e(TAG,msg);
        }
    }
}
