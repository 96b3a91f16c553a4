/*
 * Holds the status text for the left and right sides plus an array of error ids.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class CurrentStatusInfo implements Serializable {
    public String leftStatus;
    public String rightStatus;
    public int[] errorId;
}
