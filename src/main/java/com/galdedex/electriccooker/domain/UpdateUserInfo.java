/*
 * Maps the profile-update reply: a message and a response echoing the user's id, nickname, phone,
 * email and address.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class UpdateUserInfo implements Serializable{

    /**
     * message : 更新成功
     */

    public String message;
    public Content response;

    public class Content{
        /**
         * userId : 350CB367CB1C5DE20F974E48FFB20487
         */

        public String phone;
        public String address;
        public String userId;
        public String email;
        public String nickname;
    }
}
