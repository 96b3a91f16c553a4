/*
 * Maps the profile query reply: a message and a response with the user's id, username, phone and
 * email.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class UserMsgInfo implements Serializable{


    /**
     * message : 个人信息查询成功
     */

    public String message;
    public Content response;

    public class Content{
        /**
         * userId : EE115C44DC427D9316FB25160E66CB4D
         */

        public String phone;
        public String userId;
        public String email;
        public String username;
    }
}
