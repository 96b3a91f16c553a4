/*
 * A plain value holder with no checks. ScanDevicesActivity fills the name and address from scan
 * results and, since the class is Serializable, sends it to ConnectACDevicesActivity as an Intent
 * extra.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

/** A cooker: Bluetooth name, address, the user's name for it and its pairing password. */
public class DevicesInfo implements Serializable {

    /**
     * Can be null when a scanned device reports no name.
     */
    private String blueName;
    /**
     * ScanDevicesActivity compares these addresses to keep one entry per device.
     */
    private String blueAddress;
    private String blueOtherName;
    private String bluetoothPwd;

    public String getBlueName() {
        return blueName;
    }

    public void setBlueName(String blueName) {
        this.blueName = blueName;
    }

    public String getBlueAddress() {
        return blueAddress;
    }

    public void setBlueAddress(String blueAddress) {
        this.blueAddress = blueAddress;
    }

    public String getBlueOtherName() {
        return blueOtherName;
    }

    public void setBlueOtherName(String blueOtherName) {
        this.blueOtherName = blueOtherName;
    }

    public String getBluetoothPwd() {
        return bluetoothPwd;
    }

    public void setBluetoothPwd(String bluetoothPwd) {
        this.bluetoothPwd = bluetoothPwd;
    }
}
