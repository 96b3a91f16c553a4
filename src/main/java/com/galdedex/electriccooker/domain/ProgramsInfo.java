/*
 * Maps a reply listing cooking programs. Each Content entry gives an id, a program name, a
 * temperature and a time, all as strings.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramsInfo implements Serializable{

    /**
     * Starts as an empty list, so a fresh instance can be iterated without a null check. Whatever
     * fills it may still replace the list.
     */
    public List<Content> response = new ArrayList<>();

    public class Content implements Serializable{
        /**
         * id : 549BA1F28EDF4BB6974B6EE815FA6829
         * prgramName : 推进
         * temperature : 50
         * timeNum : 01:00
         */

        public String id;
        public String prgramName;
        public String temperature;
        /**
         * The sample shows clock-style text such as 01:00, so parse it before doing arithmetic.
         */
        public String timeNum;
    }
}
