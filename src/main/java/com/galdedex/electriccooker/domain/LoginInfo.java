/*
 * Maps the login reply: a code, a message and a nested Content object with the user's id,
 * nickname, phone, email and address, all as strings.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class LoginInfo implements Serializable{


    /**
     * code : 200
     * message : 登录成功
     */

    public String code;
    public String message;
    /**
     * Stays null until a reply supplies it, so read id or nickname only after a null check.
     */
    public Content response;

    public class Content implements Serializable{
        /**
         * address : 广州市天河区
         * id : 33BAF70507515E746650868AF752B5EA
         */

        public String address;
        public String id;
        public String nickname;
        public String phone;
        public String email;

    }
}
