/*
 * Carries a reply's numeric id and text content, each written only through its setter.
 */
package com.pribenia.ricecooker;

/**
 * 回复数据，序列化为 {"id":..,"content":".."}
 */
public class ResponseMsg {

    private int id;

    private String content;

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
