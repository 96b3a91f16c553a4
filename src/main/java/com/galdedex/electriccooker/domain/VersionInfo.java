/*
 * Holds five text fields, in the same shape as FirmwareVersionInfo: received frame, frame version,
 * version, verify result and update status.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    public String receiveFrame;
    public String frameVersion;
    public String version;
    public String verifyResult;
    public String updateStatus;
}
