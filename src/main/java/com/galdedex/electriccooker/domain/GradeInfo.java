/*
 * Maps a reply whose response object holds a single gradeValue string. Its shape matches GoldInfo,
 * but the two types cannot be swapped.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class GradeInfo implements Serializable{


    /**
     * response : {"gradeValue":"10"}
     */

    public GradeResponse response;

    public class GradeResponse{
        /**
         * gradeValue : 10
         */

        public String gradeValue;
    }
}
