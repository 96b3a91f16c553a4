/*
 * Maps a reply whose single response object returns an id string with a description.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class RecipseStepInfo implements Serializable{

    public Content response;

    public class Content{
        /**
         * id : 54122247414049AFC6296C7EB7F11462
         */

        public String description;
        public String id;
    }
}
