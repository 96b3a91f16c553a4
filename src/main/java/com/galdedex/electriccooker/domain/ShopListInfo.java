/*
 * Maps a reply listing a user's shopping lists. Each entry gives the list's id, its name and the
 * owning user id.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopListInfo implements Serializable{


    /**
     * Starts empty, so an instance with no lists can be iterated without a null check.
     */
    public List<Content> response = new ArrayList<>();

    public class Content{
        /**
         * id : 26589E0C182D298D41EC7A0648DA4866
         * inventoryName : 菜谱
         * userId : 42717364BAC93CC41D984893F9BAC1AC
         */

        public String id;
        public String inventoryName;
        public String userId;
    }
}
