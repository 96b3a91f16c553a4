/*
 * Holds the single message string sent back when a rating is submitted.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class MyGradeInfo implements Serializable{


    /**
     * message : 评分成功
     */

    public String message;
}
