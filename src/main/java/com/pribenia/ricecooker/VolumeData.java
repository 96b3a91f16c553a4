/*
 * Holds a 0x8A volume report: buz is true only for a positive byte at offset 2, and volume is
 * offset 3 as a signed byte.
 */
package com.pribenia.ricecooker;

public class VolumeData {

    private boolean buz;

    private int volume;

    public boolean isBuz() {
        return buz;
    }

    public void setBuz(boolean buz) {
        this.buz = buz;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
