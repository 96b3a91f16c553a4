/*
 * Describes a cooking run as strings: a working hour and minute pair, a cook hour and minute pair,
 * food, program and side values, and a temperature, plus a keep-warm flag.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class CurrentTimeInfo implements Serializable{
    public String workingHour;
    public String workingMinute;
    public String cookHour;
    public String cookMinute;
    public String foodId;
    public String temp;
    public String leftOrRight;
    public String programId;
    public  boolean keepWarm;
}
