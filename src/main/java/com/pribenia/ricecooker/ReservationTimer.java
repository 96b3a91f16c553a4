/*
 * Holds the remaining reservation time of both pots from a 0x84 frame. Left hour and minute come
 * from offsets 2 and 3, right hour and minute from 4 and 5, each a signed byte without masking.
 */
package com.pribenia.ricecooker;

public class ReservationTimer {

    private int leftHour;//预约剩余时
    private int leftMinute;//预约剩余分
    private int rightHour;//预约剩余时
    private int rightMinute;//预约剩余分

    public int getLeftHour() {
        return leftHour;
    }

    public void setLeftHour(int leftHour) {
        this.leftHour = leftHour;
    }

    public int getLeftMinute() {
        return leftMinute;
    }

    public void setLeftMinute(int leftMinute) {
        this.leftMinute = leftMinute;
    }

    public int getRightHour() {
        return rightHour;
    }

    public void setRightHour(int rightHour) {
        this.rightHour = rightHour;
    }

    public int getRightMinute() {
        return rightMinute;
    }

    public void setRightMinute(int rightMinute) {
        this.rightMinute = rightMinute;
    }
}
