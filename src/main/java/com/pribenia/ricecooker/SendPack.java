/*
 * Wraps the chunks of one outgoing message; each byte array in the list is sent as one write.
 */
package com.pribenia.ricecooker;

import java.util.List;

/**
 * 分包后的待发送数据，每个元素为一次写入的数据块
 */
public class SendPack {

    private List<byte[]> list;

    public List<byte[]> getList() {
        return list;
    }

    public void setList(List<byte[]> list) {
        this.list = list;
    }
}
