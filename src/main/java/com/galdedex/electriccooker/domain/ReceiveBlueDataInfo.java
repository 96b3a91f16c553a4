/*
 * Pairs a text payload received over Bluetooth with an integer id.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class ReceiveBlueDataInfo implements Serializable {
public      String content;
    public int id;
}
