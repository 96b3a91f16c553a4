/*
 * Holds the single message string sent back when a user logs out.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class LoginOutInfo implements Serializable{

    /**
     * message : 注销成功
     */

    public String message;
}
