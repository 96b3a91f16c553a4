/*
 * Maps a menu query reply: a message plus a list of recipes, each with id, image, material id and
 * name, menu name, temperature and time as strings.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecipseInfo implements Serializable{


    /**
     * message : 查询菜单成功
     */

    public String message;
    /**
     * Starts as an empty list, so an instance built without entries iterates zero times.
     */
    public List<Content> response = new ArrayList<>();

    public class Content {
        /**
         * id : 18922B3D3FB148C08A53CAFA3D7328F0
         * materialId : 5A54B9EC502B455D90DAF79388C6A1C1
         * materialName : 恩斯特
         * menuName : 特斯莱
         * temperature : 100
         * timeNum : 100
         */

        public String id;
        public String image;
        public String materialId;
        public String materialName;
        public String menuName;
        public String temperature;
        /**
         * In the sample timeNum and temperature are bare numbers such as 100 kept as text, so
         * parse them before comparing.
         */
        public String timeNum;
    }
}
