package com.pribenia.ricecooker;

/**
 * 当前语言，0x86 帧 0x00:中文 0x01:英文
 */
public class LanguageData {

    private int index;

    public void setIndex(int index) {
        this.index = index;
    }
}
