/*
 * Holds four temperature readings as text: top and bottom for both the left and the right side.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class CurrentTempInfo implements Serializable{
    public String leftTop;
    public String leftBottom;
    public String rightTop;
    public String rightBottom;
}
