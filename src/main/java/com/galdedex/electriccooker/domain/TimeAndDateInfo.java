/*
 * Holds a date and time split into six text fields, from year to second, with no range checks.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class TimeAndDateInfo implements Serializable{
    public String year;
    public String month;
    public String day;
    public String hour;
    public String minute;
    public String second;
}
