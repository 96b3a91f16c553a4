/*
 * Maps a server reply that carries a message and a nested object, read as response.vcode, holding
 * a verification code string.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class CodeInfo implements Serializable{

    /**
     * response : {"vcode":"123456"}
     */

    public String message;
    public MsgCode response;

    public class MsgCode implements Serializable{
        /**
         * vcode : 123456
         */

        public String vcode;
    }
}
