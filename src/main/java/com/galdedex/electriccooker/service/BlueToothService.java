/*
 * Keeps one GATT connection to a cooker and moves bytes in both directions. onStart reads the
 * device record from the intent and connects. The connection callback then runs discovery.
 * Discovery writes any queued packets and enables notifications on the TX characteristic. The
 * descriptor write triggers a read, and the read result drives the password step through a local
 * DAO. Incoming notifications are hex-encoded, turned into a JSON string by
 * ResponseMsgTransformerUtils, and either routed to a single static listener or shown as toasts.
 * Connection state is mirrored into static flags on MainApp and announced with broadcasts, and
 * other classes reach the running instance through the static service field.
 */
package com.galdedex.electriccooker.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.pribenia.ricecooker.BleTransformerUtilsImpl;
import com.pribenia.ricecooker.ResponseMsgTransformerUtils;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.dao.BlueToothDao;
import com.galdedex.electriccooker.domain.DevicesInfo;
import com.galdedex.electriccooker.domain.ReceiveBlueDataInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.FileUtil;
import com.galdedex.electriccooker.utils.WzhL;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BlueToothService extends Service {

    /**
     * Single static receiver shared by every caller; each getInstance(listener) call replaces it,
     * and the notification path uses it only when it is non-null.
     */
    private static OnReceiverDataListener listener;
    /**
     * Packets written right after service discovery. They are read only in onServicesDiscovered,
     * so they must be set before that callback fires; null or empty means only notifications are
     * enabled.
     */
    public List<byte[]> mSendBytes;
    /**
     * 还未写出的分包。GATT一次只能有一个操作，上一包的写回调到了才写下一包。
     */
    private List<byte[]> mWriteBytes;
    /**
     * Device record from the last start intent that carried one; it supplies the name and address
     * for the DAO lookups and for MainApp.
     */
    private DevicesInfo devicesInfo;
    private BluetoothDevice device;
    /**
     * Current connection, replaced on every connect. Both send methods and readTXCharacteristic
     * dereference it without a check, so they must not be called before onStart has connected.
     */
    public BluetoothGatt cookGatt;
    /**
     * Set in onCreate so the static getInstance methods return the running service; until the
     * system creates the service they return null.
     */
    public static BlueToothService service;
    /**
     * Main-looper handler used to show toasts from GATT callbacks, which run off the main thread.
     * It is created in onStart before the first connect, so it exists whenever a callback runs.
     */
    private Handler handler;
    private BlueToothDao mBlueToothDao;
    /**
     * Set on each connect and cleared only once the address is found in the DAO; while it is true,
     * each read result is offered as a new password to store.
     */
    private boolean readPassWord;
    /**
     * Counts password attempts per connection: reads that arrive while sendNum is 0 through 3 run
     * sendBowPwd, so there are at most four. It is reset to 0 on disconnect.
     */
    private int sendNum = 0;

    public static BlueToothService getInstance() {
        return service;
    }

    /**
     * Registers the listener as a side effect and then returns the instance, which is still null
     * if the service has not been created yet.
     */
    public static BlueToothService getInstance(OnReceiverDataListener receiverDataListener) {
        listener = receiverDataListener;
        return service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The device field is replaced only when an intent is delivered; a start with a null
        // intent reconnects to the previously stored device, and with no stored device nothing
        // happens.
        if (intent != null) {
            devicesInfo = (DevicesInfo) intent.getSerializableExtra("device");
        }
        if (devicesInfo != null) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            connectBlueTooth(devicesInfo);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    /**
     * Each call opens a new GATT connection and replaces cookGatt, closing the previous one first.
     * autoConnect is false, so it makes a direct connect attempt.
     */
    private void connectBlueTooth(DevicesInfo devicesInfo) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            WzhL.e(devicesInfo.getBlueAddress());
            device = bluetoothAdapter.getRemoteDevice(devicesInfo.getBlueAddress());
            BluetoothGattCallback gattCallBack = new WzhBluetoothGattCallback();
            if (cookGatt != null) {
                cookGatt.close();
            }
            cookGatt = device.connectGatt(this, false, gattCallBack);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared connection, cooking and error flags and restores the left side as
        // selected before releasing the GATT, so screens see a disconnected state once the service
        // stops.
        WzhL.e("服务已停止");
        MainApp.isBlueRead = false;
        MainApp.isBlueConnect = false;
        MainApp.isBlueReadSuccess = false;
        MainApp.isBowLeftRun = false;
        MainApp.isBowRightRun = false;
        MainApp.isLeftErrorE1 = false;
        MainApp.isRightErrorE1 = false;
        MainApp.isLeftErrorE2 = false;
        MainApp.isRightErrorE2 = false;
        MainApp.isLeftErrorE3 = false;
        MainApp.isRightErrorE3 = false;
        MainApp.isLeftSelected = true;
        MainApp.isRightSelected = false;
        if (cookGatt != null) {
            cookGatt.disconnect();
            cookGatt.close();
        }
        super.onDestroy();
    }

    class WzhBluetoothGattCallback extends BluetoothGattCallback {

        private WzhBluetoothGattCallback() {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Only the connected and disconnected states are handled; connecting and disconnecting
            // transitions do nothing here.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    WzhL.e("已连接");
                    // The discovery result arrives later in onServicesDiscovered;
                    // bluetoothConnection prepares the DAO and the readPassWord flag that the
                    // password step after discovery depends on.
                    cookGatt.discoverServices();
                    bluetoothConnection();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    bluetoothDisconnection();
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Starts the handshake. Because isFirstSend is true, notification setup always runs
            // here in addition to writing any queued mSendBytes.
            sendBluetoothData(mSendBytes, true);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            WzhL.e("onCharacteristicWrite");
            // Sends one packet per completed write. With three packets, sendBluetoothData writes
            // the first, and the next two callbacks write the other two, reusing the
            // characteristic object passed to the callback.
            if (mWriteBytes != null && mWriteBytes.size() > 0) {
                characteristic.setValue(mWriteBytes.remove(0));
                gatt.writeCharacteristic(characteristic);
            }
        }

        /**
         * 通知开启后再读取密码，读取完成后才在onCharacteristicRead里发送密码
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            gatt.readCharacteristic(descriptor.getCharacteristic());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            WzhL.e("onCharacteristicRead");

            // The read status is passed on, so a failed read still uses up one of the four
            // attempts.
            if (sendNum <= 3) {
                sendBowPwd(status);
                sendNum++;
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            WzhL.e("onCharacteristicChanged");

            byte[] data = characteristic.getValue();
            StringBuilder stringBuilder = new StringBuilder();
            // Builds a lowercase hex string with two characters per byte. Masking with 0xff turns
            // a negative byte such as -1 into 255, written as ff, and single digits are
            // zero-padded, so 0x0a becomes 0a.
            for (int i = 0; i < data.length; i++) {
                String hex = Integer.toHexString(data[i] & 0xff);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                stringBuilder = stringBuilder.append(hex);
            }

            final String commandValue = stringBuilder.toString();

            WzhL.e("hex:" + commandValue);
            System.out.println("hex:" + commandValue);

            // This exact hex reply counts as a read failure: a toast is posted to the main thread
            // and the disconnect bookkeeping runs, which resets the flags and broadcasts the fail
            // action.
            if ("4e4f50414952".equals(commandValue)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainApp.getInstance(), getString(R.string.read_fail), Toast.LENGTH_SHORT).show();
                    }
                });
                bluetoothDisconnection();
            } else {

                ResponseMsgTransformerUtils rmf = new ResponseMsgTransformerUtils();
                String msg = rmf.transformerMsg(data);
                WzhL.e("str:" + msg);

                // Any other notification counts as a successful read, even when the transformer
                // returns an empty message.
                MainApp.isBlueReadSuccess = true;

                if (listener != null && !TextUtils.isEmpty(msg)) {
                    final ReceiveBlueDataInfo info = WzhGson.wzhfromJson(msg, ReceiveBlueDataInfo.class);

                    // Finish handling runs before routing, so the MainApp finish flags are already
                    // set when the listener receives the same message.
                    bowAutoFinish(info);

                    receiverBluetoothData(msg, info);
                }
            }
        }
    }

    /**
     * Runs after each TX read. A non-success status only sets isBlueRead. On success, while
     * readPassWord is set, the read value becomes a candidate password that is saved only for an
     * unknown address. The stored password for the address, if usable, is then framed by
     * sendDevicePassword and written.
     */
    private void sendBowPwd(int status) {
        MainApp.isBlueRead = true;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            WzhL.e("正在读取");
            if (readPassWord) {
                String pw = firmwarePassword();
                // Empty results, from a failed or too-short read, and the two fixed literals are
                // never stored.
                if (!TextUtils.isEmpty(pw) && !pw.equals("000000000000") && !pw.equals("4e4f50414952")) {
                    WzhL.e("配对过的蓝牙名:" + devicesInfo.getBlueName() + "蓝牙地址:" + devicesInfo.getBlueAddress());

                    // The lookup prevents duplicate saves, and an existing entry keeps its old
                    // password even if the newly read value differs.
                    boolean find = mBlueToothDao.find(devicesInfo.getBlueAddress());
                    if (!find) {
                        mBlueToothDao.save(devicesInfo.getBlueName(), devicesInfo.getBlueAddress(), getResources().getString(R.string.app_name), pw);
                    }
                }

            }
            // The stored password, not the one just read, is sent to the device. readPassWord is
            // cleared only once the address is in the DAO.
            boolean find = mBlueToothDao.find(devicesInfo.getBlueAddress());
            if (find) {
                String linkPwd = mBlueToothDao.findLinkBluetoothPwd(devicesInfo.getBlueAddress());
                if (!TextUtils.isEmpty(linkPwd) && !"000000000000".equals(linkPwd) && !"4e4f50414952".equals(linkPwd)) {
                    MainApp.isBlueConnect = true;
                    BleTransformerUtilsImpl ble = new BleTransformerUtilsImpl();
                    //发送密码
                    service.sendBluetoothData(ble.sendDevicePassword(FileUtil.hexStringToBytes(linkPwd)).getList());
                }
                readPassWord = false;
            }
        }
    }

    /**
     * Routes by the content field. A content of 0 reaches the listener only for id 15 and
     * otherwise shows a not-executed toast. A content of 1, 2 or any unlisted value reaches the
     * listener. A content of 3 or 4 shows an error or a timeout toast. Toasts are posted because
     * this runs on the GATT callback thread.
     */
    private void receiverBluetoothData(String msg, final ReceiveBlueDataInfo info) {
        //第一层获取errorCode
        if ("0".equals(info.content)) {
            if (15 == info.id) {
                listener.getBlueToothData(msg);
            } else {
                //不执行
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WzhT.show(getString(R.string.no_execute) + info.content);
                    }
                });
            }

        } else if ("1".equals(info.content) || "2".equals(info.content)) {
            listener.getBlueToothData(msg);
        } else if ("3".equals(info.content)) {
            //通讯错误
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WzhT.show(getString(R.string.bluetooth_error) + info.content);
                }
            });
        } else if ("4".equals(info.content)) {
            //超时
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WzhT.show(getString(R.string.bluetooth_timeout) + info.content);
                }
            });
        } else {
            listener.getBlueToothData(msg);
        }
    }

    /**
     * Treats id 15 as a finish report: content 0 marks the left side and 1 the right. Any other
     * content still triggers the alerts and the grade update without marking a side.
     */
    private void bowAutoFinish(ReceiveBlueDataInfo info) {
        if (15 == info.id) {
            if ("0".equals(info.content)) {
                MainApp.isFinishLeft = true;
            } else if ("1".equals(info.content)) {
                MainApp.isFinishRight = true;
            }

            // Each preference defaults to true, so every alert stays on until the user turns it
            // off.
            boolean isOpenVibrate = WzhSpUtil.getSp().getBoolean("isOpenVibrate", true);
            boolean isNotify = WzhSpUtil.getSp().getBoolean("isNotify", true);
            boolean isOpenSound = WzhSpUtil.getSp().getBoolean("isOpenSound", true);

            if (isOpenVibrate) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern starts with a 1000 ms wait, then 50 ms on, 50 off, 1000 on and 50
                // off; -1 plays it once without repeating.
                vibrator.vibrate(new long[]{1000, 50, 50, 1000, 50}, -1);
            }
            if (isNotify) {
                MainApp.getInstance().finishNotify();
            }
            if (isOpenSound) {
                // A failure in sound playback is only printed, so the grade update below still
                // runs.
                try {
                    MainApp.getInstance().finishSound();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            MainApp.getInstance().addUserGrade();


        }
    }

    /**
     * Runs on connect. It announces the link and marks the connection active only when a pairing
     * was pending. It then publishes the device name and address and arms the password step.
     * Clearing isDevicePair means a later connect waits for the password path to set
     * isBlueConnect.
     */
    private void bluetoothConnection() {

        broadcastBluetoothStatus("com.bluetooth.link");

        if (MainApp.isDevicePair) {
            MainApp.isBlueConnect = true;
        }

        MainApp.getInstance().blueName = devicesInfo.getBlueName();
        MainApp.getInstance().blueAddress = devicesInfo.getBlueAddress();

        // The DAO is created once per service instance and reused across reconnects.
        if (mBlueToothDao == null) {
            mBlueToothDao = new BlueToothDao(BlueToothService.this);
        }

        readPassWord = true;
        MainApp.isDevicePair = false;
    }

    /**
     * Resets per-connection state, including the attempt counter, and broadcasts the fail action;
     * readPassWord and the GATT object are not changed here.
     */
    private void bluetoothDisconnection() {
        sendNum = 0;
        WzhL.e("未连接");
        MainApp.isBlueRead = false;
        MainApp.isBlueConnect = false;
        MainApp.isBowLeftRun = false;
        MainApp.isBowRightRun = false;
        MainApp.isLeftFinishWarm = false;
        MainApp.isRightFinishWarm = false;
        broadcastBluetoothStatus("com.bluetooth.linkFail");
    }


    /**
     * 发送广播
     */
    private void broadcastBluetoothStatus(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * 向蓝牙发送数据
     */
    public void sendBluetoothData(List<byte[]> bytes) {
        // Only works after discovery: before that, getService finds nothing and the call sends
        // nothing.
        BluetoothGattService gattService = cookGatt.getService(RX_SERVICE_UUID);
        if (gattService != null) {
            // Packets are written to characteristic 00000002, while notifications and reads come
            // from TX_CHAR_UUID. Both characteristics must exist or the call does nothing.
            BluetoothGattCharacteristic characteristicW = gattService.getCharacteristic(UUID.fromString("00000002-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic characteristicR = gattService.getCharacteristic(TX_CHAR_UUID);
            if (characteristicW != null && characteristicR != null) {

                if (bytes != null && bytes.size() > 0) {
                    // 一次只能有一个GATT操作：先写第一包，其余的在onCharacteristicWrite里逐包写出
                    mWriteBytes = new ArrayList<>(bytes);
                    characteristicW.setValue(mWriteBytes.remove(0));
                    cookGatt.writeCharacteristic(characteristicW);
                } else {
                    // 写包时不能同时读取或写描述符，所以只在没有分包时开启通知；读取在onDescriptorWrite里进行
                    cookGatt.setCharacteristicNotification(characteristicR, true);
                    BluetoothGattDescriptor descriptor = characteristicR.getDescriptor(Contact.CCCD);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    cookGatt.writeDescriptor(descriptor);
                    // Notification is also enabled locally on the write characteristic, with no
                    // descriptor write for it.
                    cookGatt.setCharacteristicNotification(characteristicW, true);
                }
            }
        }
    }

    /**
     * 向蓝牙发送数据，isFirstSend为true时才读取并开启通知
     */
    public void sendBluetoothData(List<byte[]> bytes, boolean isFirstSend) {
        BluetoothGattService gattService = cookGatt.getService(RX_SERVICE_UUID);
        if (gattService != null) {
            BluetoothGattCharacteristic characteristicW = gattService.getCharacteristic(UUID.fromString("00000002-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic characteristicR = gattService.getCharacteristic(TX_CHAR_UUID);
            if (characteristicW != null && characteristicR != null) {

                if (bytes != null && bytes.size() > 0) {
                    // 一次只能有一个GATT操作：先写第一包，其余的在onCharacteristicWrite里逐包写出
                    mWriteBytes = new ArrayList<>(bytes);
                    characteristicW.setValue(mWriteBytes.remove(0));
                    cookGatt.writeCharacteristic(characteristicW);
                }
                // Notification setup happens only on the first send after discovery; the read follows
                // in onDescriptorWrite once the descriptor is written. Later sends only write.
                if (isFirstSend) {
                    cookGatt.setCharacteristicNotification(characteristicR, true);
                    BluetoothGattDescriptor descriptor = characteristicR.getDescriptor(Contact.CCCD);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    cookGatt.writeDescriptor(descriptor);
                    cookGatt.setCharacteristicNotification(characteristicW, true);
                }
            }
        }
    }

    /**
     * 获取固件密码
     */
    private String firmwarePassword() {
        String s = "";
        try {
            // readTXCharacteristic returns null when the service or characteristic is missing; the
            // exception this causes below is caught, and the method returns an empty string.
            byte[] bytes = readTXCharacteristic();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                stringBuilder = stringBuilder.append(hex);
            }
            // Drops the first byte: bytes 05 1a 2b give 051a2b, then 1a2b. An empty value makes
            // substring throw, which is caught, so the result is an empty string.
            s = stringBuilder.toString().substring(2);
        } catch (Exception e) {
            //all do nothing
        }
        return s;
    }

    /**
     * Instance initializers run at construction, so these are set before any method uses them even
     * though they are declared late.
     */
    private UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private UUID TX_CHAR_UUID = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");

    public byte[] readTXCharacteristic() {
        byte[] bs = null;
        BluetoothGattService RxService = cookGatt.getService(RX_SERVICE_UUID);
        if (RxService != null) {
            BluetoothGattCharacteristic txChar = RxService
                    .getCharacteristic(TX_CHAR_UUID);
            if (txChar != null) {
                // Called from onCharacteristicRead: getValue returns what that read just brought.
                // No further read is issued here, since it would hold up the password write.
                bs = txChar.getValue();
            }
        }
        return bs;
    }
}
