/*
 * Holds the machine's date and time as six separate int fields, year through second, each filled
 * by its own setter; nothing here checks that the values form a valid date.
 */
package com.pribenia.ricecooker;

/**
 * 整机日期时间，0x80 帧
 */
public class TimeAndDate {

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
