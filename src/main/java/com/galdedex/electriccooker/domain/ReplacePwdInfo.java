/*
 * Holds the single message string sent back when a password is changed.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class ReplacePwdInfo implements Serializable{

    /**
     * message : 修改密码成功
     */

    public String message;
}
