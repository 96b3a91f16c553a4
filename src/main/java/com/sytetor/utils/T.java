/*
 * Shows a short toast with the given text in the given context.
 */
package com.sytetor.utils;

import android.content.Context;
import android.widget.Toast;

/** 吐司 */
public class T {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
