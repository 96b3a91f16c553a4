package com.galdedex.electriccooker.utils;

/** Whole minutes, e.g. "90", as two-digit hours ("01") and minutes ("30"). */
public class TimeFormatt {

    public static String hourTime(String time) {
        return String.format("%02d", Integer.parseInt(time.trim()) / 60);
    }

    public static String minuteTime(String time) {
        return String.format("%02d", Integer.parseInt(time.trim()) % 60);
    }
}
