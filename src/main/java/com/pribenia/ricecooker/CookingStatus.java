/*
 * Holds one decoded cooking-status reply: the two error bytes as received, plus the left and right
 * pot states, each filled by its setter.
 */
package com.pribenia.ricecooker;

/**
 * 烹饪状态，0x85 帧：两个错误字节（原样）、左锅状态、右锅状态
 */
public class CookingStatus {

    private byte[] errorId;
    private int leftStatus;
    private int rightStatus;

    public void setErrorId(byte[] errorId) {
        this.errorId = errorId;
    }

    public void setLeftStatus(int leftStatus) {
        this.leftStatus = leftStatus;
    }

    public void setRightStatus(int rightStatus) {
        this.rightStatus = rightStatus;
    }
}
