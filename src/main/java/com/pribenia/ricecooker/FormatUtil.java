package com.pribenia.ricecooker;

/**
 * 指令转换类接口
 */

public interface FormatUtil {

    /** 拼接指令数据 */
    byte[] toFormatBaseData(byte head, byte command, byte[]... params);

    /** 截取指令数据 */
    SendPack cutPack(byte[] res);

    /** 转换 */
    long bytes2LongH(byte[] bytes);
}
