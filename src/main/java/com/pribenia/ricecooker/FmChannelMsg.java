/*
 * Keeps the two bytes of one FM channel entry as read, upper byte first; they stay signed and are
 * never combined here.
 */
package com.pribenia.ricecooker;

/**
 * Fm数据
 */

public class FmChannelMsg {

    private byte upperChannel;

    private byte lowerChannel;

    public byte getUpperChannel() {
        return upperChannel;
    }

    public void setUpperChannel(byte upperChannel) {
        this.upperChannel = upperChannel;
    }

    public byte getLowerChannel() {
        return lowerChannel;
    }

    public void setLowerChannel(byte lowerChannel) {
        this.lowerChannel = lowerChannel;
    }
}
