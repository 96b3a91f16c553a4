/*
 * Carries the current-program report of a 0x81 frame, filled from offsets 2 to 10 in declaration
 * order, so the frame needs at least 11 bytes. The pot and the two id fields keep the byte's sign,
 * while the temperature and all four time fields are masked to 0 to 255.
 */
package com.pribenia.ricecooker;

public class ProgramData {

    private int leftOrRight;//烹饪锅，0: 保温锅，1：左锅，2：右锅

    private int programId;//程序ID

    private int foodId;//食物ID

    /**
     * Because of the mask, a byte of 0xC8 is stored as 200, not -56.
     */
    private int temp;//温度ID

    private int cookHour;//设置烹饪总时间时

    private int cookMinute;//设置烹饪总时间分

    private int workingHour;//剩余烹饪时间时

    private int workingMinute;//剩余烹饪时间分

    /**
     * True only when its byte is 0x01 to 0x7F; 0x80 reads as -128 and gives false.
     */
    private boolean keepWarm;//保温状态

    public int getLeftOrRight() {
        return leftOrRight;
    }

    public void setLeftOrRight(int leftOrRight) {
        this.leftOrRight = leftOrRight;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public int getFoodId() {
        return foodId;
    }

    public void setFoodId(int foodId) {
        this.foodId = foodId;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getCookHour() {
        return cookHour;
    }

    public void setCookHour(int cookHour) {
        this.cookHour = cookHour;
    }

    public int getCookMinute() {
        return cookMinute;
    }

    public void setCookMinute(int cookMinute) {
        this.cookMinute = cookMinute;
    }

    public int getWorkingHour() {
        return workingHour;
    }

    public void setWorkingHour(int workingHour) {
        this.workingHour = workingHour;
    }

    public int getWorkingMinute() {
        return workingMinute;
    }

    public void setWorkingMinute(int workingMinute) {
        this.workingMinute = workingMinute;
    }

    public boolean isKeepWarm() {
        return keepWarm;
    }

    public void setKeepWarm(boolean keepWarm) {
        this.keepWarm = keepWarm;
    }
}
