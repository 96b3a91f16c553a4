/*
 * Groups fixed values and small stateless helpers. The six program tables are parallel arrays of
 * 23 entries each. The helpers parse "HH:MM" and temperature text, check phone numbers and emails,
 * and hash passwords with MD5.
 */
package com.galdedex.electriccooker.utils;

import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Constants and checks. The PROGRAM_* tables are indexed by the cooker's program id.
 */
public class Contact {

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor (0x2902), which a
     * client writes to turn on notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Entry i of every PROGRAM_* array describes the same program. For example, 0 is "Standard",
     * with a default of 00:50 at 100°, allowed from 00:30 to 01:59. Each default time lies within
     * its own min and max.
     */
    public static final String[] PROGRAM_NAMES = {"标准煮", "快速煮", "精煮饭", "白米饭", "糙米饭", "杂粮饭",
            "煲仔饭", "白粥", "煲汤", "蒸煮", "炖肉", "蛋糕", "酸奶", "DIY", "杂粮粥", "婴儿粥", "煮蛋", "热牛奶",
            "发面", "慢炖", "煮面", "保温", "再加热"};
    public static final String[] PROGRAM_NAMES_EN = {"Standard", "Fast cook", "Fine rice", "White rice",
            "Brown rice", "Mixed grains", "Clay pot rice", "Porridge", "Soup", "Steam", "Stew", "Cake",
            "Yogurt", "DIY", "Grain porridge", "Baby porridge", "Eggs", "Warm milk", "Dough", "Slow cook",
            "Noodles", "Keep warm", "Reheat"};
    public static final String[] PROGRAM_TIMES = {"00:50", "00:30", "01:00", "00:45", "01:10", "01:20",
            "01:00", "01:30", "02:00", "00:30", "02:00", "00:50", "08:00", "00:30", "01:30", "01:30", "00:15",
            "00:10", "01:00", "04:00", "00:15", "12:00", "00:25"};
    public static final String[] PROGRAM_TEMP = {"100", "100", "100", "100", "100", "100", "100", "95", "98",
            "100", "95", "100", "40", "50", "95", "90", "100", "60", "38", "85", "100", "70", "90"};
    public static final String[] PROGRAM_MIN_TIMES_INTERVAL = {"00:30", "00:20", "00:40", "00:30", "00:50",
            "01:00", "00:40", "00:40", "01:00", "00:10", "01:00", "00:30", "04:00", "00:05", "00:40", "00:40",
            "00:05", "00:05", "00:30", "02:00", "00:05", "01:00", "00:10"};
    public static final String[] PROGRAM_MAX_TIMES_INTERVAL = {"01:59", "00:59", "01:59", "01:59", "01:59",
            "02:59", "01:59", "03:59", "04:59", "01:59", "04:59", "01:59", "12:59", "12:59", "03:59", "03:59",
            "00:59", "00:59", "02:59", "09:59", "00:59", "23:59", "00:59"};
    /** DIY time range: min hour, min minute (at hour 0), max hour, max minute */
    public static final int[] DIY_TIME = {0, 5, 12, 59};

    /** "HH:MM" to its hours; anything else gives 0 */
    public static int timeStr2Hour(String time) {
        // " 01:30 " gives 1, while "90" or "1:2:3" gives 0; a non-numeric part such as "ab:30"
        // throws NumberFormatException, and null throws NullPointerException.
        String[] s = time.trim().split(":");
        return s.length == 2 ? Integer.parseInt(s[0].trim()) : 0;
    }

    public static int timeStr2Minute(String time) {
        String[] s = time.trim().split(":");
        return s.length == 2 ? Integer.parseInt(s[1].trim()) : 0;
    }

    /** "50°" or "50" to 50 */
    public static int tempStr2Int(String temp) {
        String s = temp.replace("°", "").trim();
        // An empty or "°"-only string gives 0; any other text that is not an integer throws.
        return s.length() == 0 ? 0 : Integer.parseInt(s);
    }

    public static boolean isMobileNO(String mobiles) {
        // True only for exactly eleven digits starting with 1 whose second digit is 3 to 9; null
        // gives false.
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    public static boolean checkEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /** lower-case hex MD5 of the password */
    public static String md5ForPwd(String pwd) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte prints as two lower-case hex digits, so the result is always 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
