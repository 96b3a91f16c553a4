/*
 * Maps a reply listing recipe ingredients with id, inventory, amount, unit, name and menu id
 * strings, plus a local checked flag. It matches RecipesComponentInfo except that it lacks the
 * English name and unit fields.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecipseComponentInfo  implements Serializable{


    /**
     * Starts empty, so a reply with no entries still iterates safely.
     */
    public List<Content> response = new ArrayList<>();

    public class Content{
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
        public String materialCount;
        public String materialName;
        public String materialUnit;
        public String menuId;
        public String type;
        /**
         * Local selection state that starts false and changes only through setIsCheck.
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
