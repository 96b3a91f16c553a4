/*
 * Single-method callback that delivers received data as one String per call.
 */
package com.galdedex.electriccooker.service;

public interface OnReceiverDataListener {
    void getBlueToothData(String data);
}
