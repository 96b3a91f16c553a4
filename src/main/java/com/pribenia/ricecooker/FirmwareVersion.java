/*
 * Carries the firmware-state report parsed from a 0x88 frame, which is then serialised with Gson.
 * transformerMsg builds frameVersion, receiveFrame and version from two bytes each, high byte
 * first, giving 0 to 65535. updateStatus and verifyResult each take one signed byte.
 */
package com.pribenia.ricecooker;

/**
 * 当前固件版本信息
 */

public class FirmwareVersion {
    private int frameVersion;
    private int updateStatus;
    private int receiveFrame;
    private int verifyResult;
    private int version;

    public int getFrameVersion() {
        return frameVersion;
    }

    public void setFrameVersion(int frameVersion) {
        this.frameVersion = frameVersion;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public int getReceiveFrame() {
        return receiveFrame;
    }

    public void setReceiveFrame(int receiveFrame) {
        this.receiveFrame = receiveFrame;
    }

    public int getVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(int verifyResult) {
        this.verifyResult = verifyResult;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
