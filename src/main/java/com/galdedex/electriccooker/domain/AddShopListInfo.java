/*
 * Holds the single message string sent back when a shopping list is added.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class AddShopListInfo implements Serializable{

    /**
     * message : 新增购物清单成功
     */
    public String message;
}
