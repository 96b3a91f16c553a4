/*
 * Maps a reply whose response object lists company contact fields as plain strings: address, name,
 * email, fax, introduction, phone, postcode and two messaging handles.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class CompanyInfo implements Serializable{

    public CompanyRespone response;

    public class CompanyRespone{
        public String address;
        public String company;
        public String email;
        public String fax;
        public String introdution;
        public String phone;
        public String postcode;
        public String qq;
        public String wechat;
    }
}
