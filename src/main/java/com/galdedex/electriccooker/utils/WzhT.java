/*
 * Shows short toasts through one shared Toast built on the application context, so later calls
 * reuse it and only change its text.
 */
package com.galdedex.electriccooker.utils;

import android.widget.Toast;

import com.galdedex.electriccooker.MainApp;

public class WzhT {
    private static Toast toast;

    public static void show(Object content){
        if (toast==null) {
            // Content that is not a String fails this cast.
            toast=Toast.makeText(MainApp.getInstance(), (String) content,Toast.LENGTH_SHORT);
            toast.show();
        } else
            toast.setText((String) content);

        toast.show();
    }
}
