/*
 * Runnable whose run does nothing; it only holds a reference to a GATT callback.
 */
package com.galdedex.electriccooker.service;

class EmptyRunnable implements Runnable {
    final BlueToothService.WzhBluetoothGattCallback callback;

    public void run() {
    }

    EmptyRunnable(BlueToothService.WzhBluetoothGattCallback callback) {
        this.callback = callback;
    }
}
