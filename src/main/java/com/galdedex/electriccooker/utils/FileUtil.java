/*
 * Static helpers convert hex text to bytes and back, and locate, read or delete firmware files. An
 * instance downloads a file into the app's "firmware" folder and reports progress to a listener.
 * downLoadFile blocks its thread and sends each report through the main looper, so the listener
 * runs on the main thread.
 */
package com.galdedex.electriccooker.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.galdedex.electriccooker.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Hex helpers and the firmware file: download, read, delete. */
public class FileUtil {

    private OnDownLoadFinishListener listener;

    public interface OnDownLoadFinishListener {
        /** percent downloaded, 0 to 100; 100 once the file is complete */
        void onDownFinish(int percent);
    }

    public void setOnDownLoadFinishListener(OnDownLoadFinishListener listener) {
        this.listener = listener;
    }

    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Two hex digits make one byte: "0aff" gives {0x0a, (byte) 0xff}. An odd last digit is
            // dropped, and a non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String byte2String(byte b) {
        return String.format("%02x", b & 0xff);
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Local path the file at url is downloaded to. */
    public static String versionFile(String url, Context context) {
        // Uses the text after the last "/", so "a/b/fw.bin" maps to fw.bin in the firmware folder;
        // this matches a downloaded file only when downLoadFile was given that same name.
        return new File(context.getExternalFilesDir("firmware"), url.substring(url.lastIndexOf("/") + 1)).getPath();
    }

    public static byte[] readStream(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    public static void deleteUpdateFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /** Blocking: call it off the main thread. Percentages reach the listener on the main thread. */
    public void downLoadFile(String url, String fileName) {
        File file = new File(MainApp.getInstance().getExternalFilesDir("firmware"), fileName);
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            // percent starts at -1, so the first chunk's value, even 0, counts as a change.
            int len, done = 0, percent = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                // Reports only when the whole percent changes and the file is not yet complete,
                // and with an unknown length (-1) nothing is sent until the end. done * 100L is
                // computed as a long, so large files do not overflow. For example, 1000 bytes read
                // in four chunks of 250 give 25, 50 and 75, then 100 after the loop.
                if (length > 0 && done * 100L / length != percent && done < length) {
                    percent = (int) (done * 100L / length);
                    report(percent);
                }
            }
            out.close();
            in.close();
            report(100);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download leaves no partial file and sends no report, so the listener never
            // hears 100.
            file.delete();
        }
    }

    private void report(final int percent) {
        // The listener is read when the post runs, not when it is queued.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDownFinish(percent);
            }
        });
    }
}
