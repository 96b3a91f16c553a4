/*
 * Maps a reply listing a recipe's ingredients. Each Content gives amount, unit and name in two
 * languages, plus menu and inventory ids, and carries a local checked flag.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecipesComponentInfo implements Serializable{


    /**
     * Starts empty, so an instance with no entries iterates zero times instead of failing on null.
     */
    public List<Content> response = new ArrayList<>();

    public class Content implements Serializable{
        /**
         * id : 2DF3FAAA20A6EB076518F63A8A141C46
         * inventoryId : D7D75D137E6A4F1AB1A97FB37849FF49
         * materialCount : 100
         * materialName : 三文鱼
         * materialUnit : g
         * menuId : 18922B3D3FB148C08A53CAFA3D7328F0
         * type :
         */

        public String id;
        public String inventoryId;
        /**
         * materialCount is text such as 100 in the sample, so it must be parsed before any math.
         */
        public String materialCount;
        public String materialName;
        public String materialUnit;
        public String enMaterialName;
        public String enMaterialUnit;
        public String menuId;
        public String type;
        /**
         * isCheck does not appear in the sample reply. It starts false and changes only through
         * setIsCheck.
         */
        private boolean isCheck;

        public boolean isCheck() {
            return isCheck;
        }

        public void setIsCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }
    }
}
