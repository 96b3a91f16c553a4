/*
 * Holds the two pairing bytes of a 0x8B frame, offsets 2 and 3, stored as signed values without
 * masking.
 */
package com.pribenia.ricecooker;

public class PairingStatus {

    private int pairing;//配对开关，0x00:关机，0x01:开机
    private int unpairing;//是否已经配对，0x00：未配对，0x01：已配对，0x02：6S内未搜到DMP芯片超时

    public int getPairing() {
        return pairing;
    }

    public void setPairing(int pairing) {
        this.pairing = pairing;
    }

    public int getUnpairing() {
        return unpairing;
    }

    public void setUnpairing(int unpairing) {
        this.unpairing = unpairing;
    }
}
