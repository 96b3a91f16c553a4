/*
 * Holds five text fields about a firmware frame: received frame, frame version, version, verify
 * result and update status.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class FirmwareVersionInfo implements Serializable {
    public String receiveFrame;
    public String frameVersion;
    public String version;
    public String verifyResult;
    public String updateStatus;
}
