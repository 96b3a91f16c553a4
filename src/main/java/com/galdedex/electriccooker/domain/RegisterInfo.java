/*
 * Maps the registration reply: a message and a response holding the new user's id, username,
 * phone, email and address.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class RegisterInfo implements Serializable{


    /**
     * message : 注册成功
     */

    public String message;
    /**
     * Null until a reply sets it. userId inside is the value later requests would carry.
     */
    public Content response;

    public class Content{
        /**
         * userId : 49646612B592230FDCAFE9FC20893176
         */

        public String phone;
        public String address;
        public String userId;
        public String email;
        public String username;
    }
}
