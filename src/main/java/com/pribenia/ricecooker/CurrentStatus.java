package com.pribenia.ricecooker;

/**
 * 当前状态（tranform2CurrentStatus 的返回类型）
 */
public class CurrentStatus {
}
