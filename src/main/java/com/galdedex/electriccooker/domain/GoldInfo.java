/*
 * Maps a reply whose response object holds a single gradeValue string. The sample shows a number
 * kept as text.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class GoldInfo implements Serializable{


    /**
     * response : {"gradeValue":"100"}
     */

    public GoldResponse response;

    public class GoldResponse{
        /**
         * gradeValue : 100
         */

        public String gradeValue;
    }
}
