/*
 * Holds four temperature readings, bottom and top for the left and right pots, decoded from one
 * reply; each is set separately and no range is checked.
 */
package com.pribenia.ricecooker;

/**
 * 四路温度，0x82 帧
 */
public class TempData {

    private int leftBottom;
    private int leftTop;
    private int rightBottom;
    private int rightTop;

    public void setLeftBottom(int leftBottom) {
        this.leftBottom = leftBottom;
    }

    public void setLeftTop(int leftTop) {
        this.leftTop = leftTop;
    }

    public void setRightBottom(int rightBottom) {
        this.rightBottom = rightBottom;
    }

    public void setRightTop(int rightTop) {
        this.rightTop = rightTop;
    }
}
