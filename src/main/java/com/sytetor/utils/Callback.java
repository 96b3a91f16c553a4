/*
 * One-method callback that reports whether an operation succeeded.
 */
package com.sytetor.utils;

/** 结果回调 */
public interface Callback {
    void run(boolean ok);
}
