package com.galdedex.electriccooker.domain;

import java.io.Serializable;

/**
 * One cooking step with its parent menu nested inside. Every field is a string.
 */
public class ElectricCookerStep implements Serializable {


    /**
     * id : 384B2D9DCDB844B0924A6BBE0E197514
     * particular : 推进累积金额是这里的拉克丝累积囧囧囧灵界
     * rank : 1
     * stepName : 刷新推进
     * temperature : 120
     * timeTotal : 30
     */

    public String id;
    public String imageUrl;
    public String particular;
    /**
     * rank is text, so compare it as a number: "10" sorts before "2" as a string.
     */
    public String rank;
    public String stepName;
    public String temperature;
    /**
     * timeTotal is whole minutes as text, e.g. "30" is thirty minutes.
     */
    public String timeTotal;

    public RecipesMenu menu;


    public class RecipesMenu implements Serializable {
        /**
         * description : 推进位刻
         * id : 5AED1B977D8142E0A2360D53D6266C3B
         * menuName : 推进啦1
         * step : 莫过于偶尔哦哦偶尔偶尔偶尔就去
         * type : 推进啦
         * userId : 42717364BAC93CC41D984893F9BAC1AC
         */


        public String dImg;
        public String description;
        public String id;
        public String image;
        public String menuName;
        public String step;
        public String type;
        public String userId;
    }
}
