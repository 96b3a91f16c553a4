/*
 * Holds one cooking program's settings as plain values with no checks or parsing: an int id,
 * Chinese and English names, a default time and temperature, and the lowest and highest time, all
 * as strings apart from the id. Because it is Serializable, it can go into an Intent or Bundle as
 * it is.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

/** A built-in program; saved with Gson and read back with fastjson, so fields match the setters. */
public class BowProgramsInfo implements Serializable {

    private int programsId;
    private String programsName;
    private String enProgramsName;
    /**
     * Times are kept as text; Contact.timeStr2Hour and timeStr2Minute split "HH:MM" strings and
     * give 0 for any other shape.
     */
    private String defaultTime;
    private String defaultTemp;
    private String minTime;
    private String maxTime;

    public int getProgramsId() {
        return programsId;
    }

    public void setProgramsId(int programsId) {
        this.programsId = programsId;
    }

    public String getProgramsName() {
        return programsName;
    }

    public void setProgramsName(String programsName) {
        this.programsName = programsName;
    }

    public String getEnProgramsName() {
        return enProgramsName;
    }

    public void setEnProgramsName(String enProgramsName) {
        this.enProgramsName = enProgramsName;
    }

    public String getDefaultTime() {
        return defaultTime;
    }

    public void setDefaultTime(String defaultTime) {
        this.defaultTime = defaultTime;
    }

    public String getDefaultTemp() {
        return defaultTemp;
    }

    public void setDefaultTemp(String defaultTemp) {
        this.defaultTemp = defaultTemp;
    }

    public String getMinTime() {
        return minTime;
    }

    public void setMinTime(String minTime) {
        this.minTime = minTime;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }
}
