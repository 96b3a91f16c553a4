/*
 * Plain holder for one DIY cooking step: its condition, temperature and time as ints, each read
 * and written through a getter and setter pair, with no range checks.
 */
package com.pribenia.ricecooker;

/**
 * DIY步骤：条件、温度、时间
 */
public class StepMsg {

    private int condition;

    private int temp;

    private int time;

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
