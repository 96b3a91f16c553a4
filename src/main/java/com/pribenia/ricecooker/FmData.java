/*
 * Holds an FM report from a 0x83 frame: status and channelIndex come from offsets 2 and 3 as
 * signed bytes, and channels holds nine entries in frame order.
 */
package com.pribenia.ricecooker;

import java.util.List;

public class FmData {
    private int status;

    private int channelIndex;

    private List<FmChannelMsg> channels;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public List<FmChannelMsg> getChannels() {
        return channels;
    }

    public void setChannels(List<FmChannelMsg> channels) {
        this.channels = channels;
    }
}
