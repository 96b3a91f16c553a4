/*
 * Holds the single message string sent back when a shopping list is deleted.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class DeleteShopInfo implements Serializable {

    /**
     * message : 房间购物清单删除成功
     */

    public String message;
}
