/*
 * Holds the program name decoded from one reply; it has a single setter.
 */
package com.pribenia.ricecooker;

/**
 * 程序名称，0x87 帧
 */
public class ProgramName {

    private String programName;

    public void setProgramName(String programName) {
        this.programName = programName;
    }
}
