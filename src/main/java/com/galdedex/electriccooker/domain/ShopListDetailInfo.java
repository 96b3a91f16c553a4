/*
 * Maps a reply listing one shopping list's items. Each gives a material id, a name, and an amount
 * with its unit as strings.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopListDetailInfo implements Serializable{


    /**
     * Starts empty, so a list with no items iterates zero times rather than failing on null.
     */
    public List<Content> response = new ArrayList<>();

    public class Content{
        /**
         * materialCount : 500
         * materialId : 99A4D67E8A0A66398376082555C73875
         * materialName : 鱼汤
         * materialUnit : g
         */

        public String materialCount;
        public String materialId;
        public String materialName;
        public String materialUnit;
    }
}
