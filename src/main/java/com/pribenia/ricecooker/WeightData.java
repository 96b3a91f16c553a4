/*
 * Holds the left and right pot weights decoded from one reply, each set separately.
 */
package com.pribenia.ricecooker;

/**
 * 左右锅重量，0x89 帧
 */
public class WeightData {

    private int leftWeight;
    private int rightWeight;

    public void setLeftWeight(int leftWeight) {
        this.leftWeight = leftWeight;
    }

    public void setRightWeight(int rightWeight) {
        this.rightWeight = rightWeight;
    }
}
