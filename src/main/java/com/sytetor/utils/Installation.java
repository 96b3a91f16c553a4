/*
 * Gives the app install a stable random identifier: the first call writes a random UUID to a file
 * in the app's files directory, and every call reads that file back as UTF-8 text.
 */
package com.sytetor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/** 安装标识: made on first use, kept in a file of the app */
public class Installation {

    /**
     * Synchronized so two threads cannot both create the file at once; any IO failure is rethrown
     * unchecked.
     */
    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int n = in.read(bytes);
            in.close();
            return new String(bytes, 0, n, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
