/*
 * Shows the stored cooker devices and, while a Bluetooth link is up, a panel with the state of the
 * connected cooker's two bowls. Tapping a row's checkbox stops any current link, starts
 * BlueToothService for that device and checks MainApp.isBlueConnect one second later through the
 * handler. While a bowl is running, the handler drives a polling loop that sends program and
 * cooking-status packets from BleTransformerUtilsImpl. Replies arriving in getBlueToothData update
 * the time, status icon and error display. Link state, program names and bowl flags live in static
 * MainApp fields, which this screen both reads and writes.
 */
package com.galdedex.electriccooker.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytetor.app.AppManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pribenia.ricecooker.BleTransformerUtilsImpl;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.base.WzhBaseAdapter;
import com.galdedex.electriccooker.dao.BlueToothDao;
import com.galdedex.electriccooker.domain.CurrentStatusInfo;
import com.galdedex.electriccooker.domain.CurrentTimeInfo;
import com.galdedex.electriccooker.domain.DevicesInfo;
import com.galdedex.electriccooker.domain.ReceiveBlueDataInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.service.OnReceiverDataListener;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;
import com.galdedex.electriccooker.view.ListViewForScrollView;
import com.galdedex.electriccooker.view.WzhDialog;
import com.galdedex.electriccooker.view.WzhWaitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 连接成功的列表界面
 */
public class ConnectHistoryActivity extends BaseActivity implements View.OnClickListener, OnReceiverDataListener {
    /**
     * Message codes for the handler. Code 1 carries the DevicesInfo to check after a connect
     * attempt; codes 2 to 5 chain the polling loop, each one scheduling the next send 500 ms
     * later.
     */
    private static final int LINK_BLUETOOTH = 1;    //连接蓝牙
    private static final int LEFT_BOW_TIME = 2;
    private static final int RIGHT_BOW_TIME = 3;
    private static final int SEND_LEFT_SYNCHRONOUS_DATA = 4;
    private static final int SEND_RIGHT_SYNCHRONOUS_DATA = 5;
    @ViewInject(R.id.cb_success)
    private CheckBox cb_success;
    @ViewInject(R.id.iv_cook1_status)
    private ImageView iv_cook1_status;
    @ViewInject(R.id.iv_cook2_status)
    private ImageView iv_cook2_status;
    /**
     * Created on the first list load and reused after that; later reloads push the new
     * mDevicesInfos into it through updateData.
     */
    private HistoryDevicesAdapter adapter;
    @ViewInject(R.id.tv_item_device)
    private TextView tv_item_device;
    private BlueToothDao mBlueToothDao;
    @ViewInject(R.id.lv_devices)
    private ListViewForScrollView lv_devices;
    /**
     * Device list behind the adapter. Reloads from BlueToothDao replace the reference, and row
     * scans, connects and deletes remove entries from it.
     */
    private List<DevicesInfo> mDevicesInfos = new ArrayList<>();
    @ViewInject(R.id.ll_pair_device)
    private LinearLayout ll_pair_device;
    private BluetoothAdapter blueTooth;
    private LinkFailBroadcastReceiver receiver;
    /**
     * Device carried by the last LINK_BLUETOOTH message.
     */
    private DevicesInfo devicesInfo;
    private WzhWaitDialog wzhWaitDialog;
    /**
     * Last delayed connect check posted from a row click; onDestroy removes it from the handler.
     */
    private Runnable runnable;
    @ViewInject(R.id.ll_connect_success)
    private LinearLayout ll_connect_success;
    private BlueToothService service;
    private BleTransformerUtilsImpl ble;
    @ViewInject(R.id.tv_bow1_content)
    private TextView tv_bow1_content;
    @ViewInject(R.id.tv_bow2_content)
    private TextView tv_bow2_content;
    @ViewInject(R.id.tv_bow1_time)
    private TextView tv_bow1_time;
    @ViewInject(R.id.tv_bow2_time)
    private TextView tv_bow2_time;
    @ViewInject(R.id.tv_bow1_status)
    private TextView tv_bow1_status;
    @ViewInject(R.id.tv_bow2_status)
    private TextView tv_bow2_status;
    @ViewInject(R.id.tv_pair_device)
    private TextView tv_pair_device;
    @ViewInject(R.id.tv_online)
    private TextView tv_online;
    @ViewInject(R.id.ll_cooker_now1)
    private LinearLayout ll_cooker_now1;
    @ViewInject(R.id.ll_cooker_now2)
    private LinearLayout ll_cooker_now2;
    /**
     * Last time report parsed by setBowData. synchronizationBluetoothData reads its programId, so
     * each status reply is paired with the most recent time report.
     */
    private CurrentTimeInfo mCurrentTimeInfo;
    /**
     * Zero-padded working time per bowl, reset to "0" on each resume and overwritten by each time
     * report.
     */
    private String leftWorkingHour;
    private String leftWorkingMinute;
    private String rightWorkingHour;
    private String rightWorkingMinute;
    /**
     * Bowl named by the last time report, compared with "0" and "1". It stays null until the first
     * report arrives.
     */
    private String mLeftOrRight;
    @ViewInject(R.id.sv)
    private ScrollView sv;

    @Override
    protected int layoutRes() {
        return R.layout.activity_connect_success;
    }

    @Override
    protected void initView() {
        // Injection must come first, since every @ViewInject field is null until it runs.
        ViewUtils.inject(this, this);
        sv.smoothScrollTo(0, 0);
        setTitle(getString(R.string.app_name));
        isShowRight(true);
        isShowBack(false);
        isShowLeft(true);
        // The title bar's function view becomes the add button; its click is handled in onClick.
        tv_function.setBackgroundResource(R.drawable.icon_add);
        wzhWaitDialog = new WzhWaitDialog(this);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void initData() {
        // The DAO is created before the receiver is registered, because the receiver and
        // findBlueTooth both query it.
        mBlueToothDao = new BlueToothDao(this);
        blueTooth = BluetoothAdapter.getDefaultAdapter();
        setListener();
        receiver = new LinkFailBroadcastReceiver();
        // Any broadcast with this action hides the connected panel and reloads the stored list.
        IntentFilter filter = new IntentFilter("com.bluetooth.linkFail");
        registerReceiver(receiver, filter);
        // Service singleton used by the polling sends; linkBlueTooth fetches it again before
        // starting the loop.
        service = BlueToothService.getInstance(this);
        // Source of the byte packets the loop sends: program data for index 0 from
        // sendLeftTimeMsg, for index 1 from sendRightTimeMsg, and a cooking-status request from
        // both status senders.
        ble = new BleTransformerUtilsImpl();
    }

    /**
     * 连接失败广播接收者
     */
    private class LinkFailBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so the panel is hidden directly; the list reload then goes
            // through findBlueTooth's worker thread.
            ll_connect_success.setVisibility(View.GONE);
            mDevicesInfos = mBlueToothDao.findDeviceInfos();
            findBlueTooth();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The time strings are cleared on every return to the screen; the next time reports refill
        // them.
        leftWorkingHour = "0";
        leftWorkingMinute = "0";
        rightWorkingHour = "0";
        rightWorkingMinute = "0";
        // Refreshes the connected panel from MainApp.isBlueConnect and restarts the polling loop
        // that onPause cancelled.
        linkBlueTooth(null, false);
        // When no link is shown, the stored list is reloaded, which also sets the paired section's
        // visibility; otherwise the paired section is simply shown.
        if (ll_connect_success.getVisibility() == View.GONE) {
            findBlueTooth();
        } else {
            ll_pair_device.setVisibility(View.VISIBLE);
        }
        // Program names are read from MainApp, so names set elsewhere in the app appear here on
        // resume.
        tv_bow1_content.setText(MainApp.programNameLeft);
        tv_bow2_content.setText(MainApp.programNameRight);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tv_bow1_content.setText(MainApp.programNameLeft);
        tv_bow2_content.setText(MainApp.programNameRight);
        // The language comes from the "english" preference; the app locale is switched, and the
        // labels set in code are rewritten to match.
        boolean isEnglish = WzhSpUtil.getSp().getBoolean("english", false);
        if (isEnglish) {
            setTitle("3 meal");
            MainApp.getInstance().updateLocale(Locale.ENGLISH);
            tv_pair_device.setText("pair device");
            tv_online.setText("On-line");
        } else {
            setTitle(getString(R.string.app_name));
            MainApp.getInstance().updateLocale(Locale.CHINESE);
            tv_pair_device.setText("配对装置");
            tv_online.setText("在线");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the link-fail receiver from initData and drops a still-pending connect
        // check.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 这里通过刷新adapter适配器来更新蓝牙列表
     */
    private void findBlueTooth() {
        // The DAO query runs on a worker thread; only the view updates go back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                mDevicesInfos = mBlueToothDao.findDeviceInfos();
                System.out.println("mDevicesInfos Conn:" + mDevicesInfos.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The paired section is hidden when nothing is stored.
                        if (mDevicesInfos.isEmpty()) {
                            ll_pair_device.setVisibility(View.GONE);
                        } else {
                            ll_pair_device.setVisibility(View.VISIBLE);
                        }
                        // The adapter is built once; later calls reuse it, set it on the list
                        // again and push the new list into it.
                        if (adapter == null) {
                            adapter = new HistoryDevicesAdapter(mDevicesInfos);
                        }
                        lv_devices.setAdapter(adapter);
                        adapter.updateData(mDevicesInfos);
                    }
                });
            }
        }.start();
    }

    /**
     * 历史的adapter
     */
    class HistoryDevicesAdapter extends WzhBaseAdapter {
        public HistoryDevicesAdapter() {
        }

        public HistoryDevicesAdapter(List lists) {
            super(lists);
        }

        /**
         * Rows are recycled through the ViewHolder kept in the view tag, so inflate and
         * findViewById run only for new rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            final DevicesInfo info = (DevicesInfo) getItem(position);
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = View.inflate(ConnectHistoryActivity.this, R.layout.item_enable_devices, null);
                holder.tv_item_device = (TextView) view.findViewById(R.id.tv_item_device);
                holder.cb_enable_setting = (CheckBox) view.findViewById(R.id.cb_enable_setting);
                holder.rl_device = (RelativeLayout) view.findViewById(R.id.rl_device);
                view.setTag(holder);
            }
            // The scan flag is cleared on the first row drawn after it was set. Only that row's
            // device is compared with the connected device name, and removed from the list if they
            // match while it is connected.
            if (ConnectACDevicesActivity.isScanDevice) {
                String deviceName = tv_item_device.getText().toString();
                if (MainApp.isBlueConnect && deviceName.equals(info.getBlueName())) {
                    mDevicesInfos.remove(info);
                }
                ConnectACDevicesActivity.isScanDevice = false;
            }
            // Shows the device name followed by its other name in brackets, for example
            // "Cooker(Kitchen)".
            holder.tv_item_device.setText(info.getBlueName() + "(" + info.getBlueOtherName() + ")");
            // A long press asks to delete the device; returning false leaves the event unconsumed.
            holder.rl_device.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteDevice(info);
                    return false;
                }
            });
            // Connecting needs a stored login. The box is unchecked at once: it only starts a
            // connect attempt and never shows link state.
            holder.cb_enable_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WzhSpUtil.getSp().getBoolean("isLogin", false)) {
                        holder.cb_enable_setting.setChecked(false);
                        if (blueTooth != null && blueTooth.isEnabled()) {
                            if (BlueToothService.getInstance() != null) {
                                // Any current link is stopped first, which also hides the
                                // connected panel and reloads the list.
                                stopGatt();
                            }
                            // Marks a pairing in MainApp before the service is started with this
                            // device.
                            MainApp.isDevicePair = true;
                            startBlueToothService(info);
                            wzhWaitDialog.showDialog(getString(R.string.connecting));
                            // After 1000 ms the handler gets LINK_BLUETOOTH with this device, and
                            // linkBlueTooth reads MainApp.isBlueConnect once. If the link is not
                            // flagged by then, the attempt is reported as not found and the
                            // service is stopped.
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = Message.obtain();
                                    msg.what = LINK_BLUETOOTH;
                                    msg.obj = info;
                                    handler.sendMessage(msg);
                                }
                            };
                            handler.postDelayed(runnable, 1000);
                        } else {
                            // Bluetooth off or missing: a dialog offers to turn it on and unchecks
                            // this row on cancel.
                            openDialog(holder);
                        }
                    } else {
                        // Without a login, the login screen opens and the box is unchecked.
                        WzhT.show(getString(R.string.login));
                        startPager(LoginActivity.class);
                        holder.cb_enable_setting.setChecked(false);
                    }
                }
            });
            return view;
        }
    }

    /**
     * Bound to the main looper, since the activity is created on the main thread. Apart from code
     * 1, the messages form a loop: left program data, a status request 500 ms later, right program
     * data 500 ms after that, another status request, then left program data again. A full round
     * takes about 2 s. Only removeCallbacksAndMessages(null) ends it, as called in onPause,
     * linkBlueTooth and the two status senders.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LINK_BLUETOOTH:
                    // The device is kept in devicesInfo and passed on with isScan true, so a
                    // failed link shows the not-found toast.
                    devicesInfo = (DevicesInfo) msg.obj;
                    linkBlueTooth(devicesInfo, true);
                    break;
                case LEFT_BOW_TIME:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendLeftSynchronousMsg();
                        }
                    }, 500);
                    break;
                case RIGHT_BOW_TIME:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendRightSynchronousMsg();
                        }
                    }, 500);
                    break;
                case SEND_LEFT_SYNCHRONOUS_DATA:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendRightTimeMsg();
                        }
                    }, 500);
                    break;
                case SEND_RIGHT_SYNCHRONOUS_DATA:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendLeftTimeMsg();
                        }
                    }, 500);
                    break;
            }
        }
    };

    /**
     * 蓝牙连接相关
     */
    private void linkBlueTooth(DevicesInfo devicesInfo, boolean isScan) {
        // When linked, the panel shows MainApp's connected name, and a just-connected device
        // leaves the stored list. The adapter exists here because a non-null device only comes
        // from a row click.
        if (MainApp.isBlueConnect) {
            ll_connect_success.setVisibility(View.VISIBLE);
            tv_item_device.setText(MainApp.getInstance().blueName);
            if (devicesInfo != null) {
                mDevicesInfos.remove(devicesInfo);
                adapter.updateData(mDevicesInfos);
            }
            //接入蓝牙时发送进度查询
            if (MainApp.isBowLeftRun && !MainApp.isFinishLeft) {
                ll_cooker_now1.setVisibility(View.VISIBLE);
                service = BlueToothService.getInstance(this);
                sendLeftTimeMsg();
            } else {
                ll_cooker_now1.setVisibility(View.GONE);
            }
            if (MainApp.isBowRightRun && !MainApp.isFinishRight) {
                ll_cooker_now2.setVisibility(View.VISIBLE);
                // With the left bowl active, the loop was already started above. Starting it here
                // only when the left bowl is inactive keeps a second chain from running alongside
                // the first.
                if (!MainApp.isBowLeftRun || MainApp.isFinishLeft) {
                    service = BlueToothService.getInstance(this);
                    sendLeftTimeMsg();
                }
            } else {
                ll_cooker_now2.setVisibility(View.GONE);
            }
            if (MainApp.isBowLeftRun || MainApp.isBowRightRun) {
                // The polling loop is stopped once both bowls have finished, or when neither is
                // running. Its pending work is delayed runnables, so all callbacks are dropped.
                if (MainApp.isFinishLeft && MainApp.isFinishRight) {
                    handler.removeCallbacksAndMessages(null);
                }
            } else {
                handler.removeCallbacksAndMessages(null);
            }
        } else {
            // Only a row-click check reports the failure with a toast; the resume check stays
            // silent.
            if (isScan) {
                WzhT.show(getString(R.string.no_find_device));
            }
            ll_connect_success.setVisibility(View.GONE);
            // Without a connection, the service is stopped and the polling loop with it.
            MainApp.getInstance().stopBlueToothService();
            handler.removeCallbacksAndMessages(null);
        }
        // Closes the connecting dialog whichever branch ran.
        wzhWaitDialog.disMiss();
    }

    /**
     * Sends the program-data packets for index 1 and queues RIGHT_BOW_TIME, whose handler sends a
     * status request 500 ms later. While service or ble is null, nothing is sent or queued, and
     * the loop stops.
     */
    private void sendRightTimeMsg() {
        if (service != null && ble != null) {
            List<byte[]> bytes = ble.getProgramData(1).getList();
            service.sendBluetoothData(bytes);
            handler.sendEmptyMessage(RIGHT_BOW_TIME);
        }
    }

    /**
     * Sends the program-data packets for index 0 and queues LEFT_BOW_TIME, which leads to a status
     * request 500 ms later. A null service or ble sends nothing and ends the loop.
     */
    private void sendLeftTimeMsg() {
        if (service != null && ble != null) {
            List<byte[]> bytes = ble.getProgramData(0).getList();
            service.sendBluetoothData(bytes);
            handler.sendEmptyMessage(LEFT_BOW_TIME);
        }
    }

    /**
     * 左边时间
     */
    public void sendLeftSynchronousMsg() {
        // A set MainApp.isUpdateBow ends the loop here instead of sending. Otherwise a status
        // request goes out, and the right program data follows 500 ms later.
        if (MainApp.isUpdateBow) {
            handler.removeCallbacksAndMessages(null);
        } else {
            service.sendBluetoothData(ble.getCookingStatus().getList());
            handler.sendEmptyMessage(SEND_LEFT_SYNCHRONOUS_DATA);
        }
    }

    /**
     * 右边时间
     */
    public void sendRightSynchronousMsg() {
        // Same as the left status sender, except that the left program data follows, which closes
        // the round.
        if (MainApp.isUpdateBow) {
            handler.removeCallbacksAndMessages(null);
        } else {
            service.sendBluetoothData(ble.getCookingStatus().getList());
            handler.sendEmptyMessage(SEND_RIGHT_SYNCHRONOUS_DATA);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels the loop and any pending connect check; onResume restarts the loop
        // through linkBlueTooth.
        handler.removeCallbacksAndMessages(null);
    }

    private void setListener() {
        // All three views share this activity's onClick, which switches on the view id.
        tv_function.setOnClickListener(this);
        //断开连接
        cb_success.setOnClickListener(this);
        //连接成功的列表项的点击事件
        ll_connect_success.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_function:      //跳转到扫描蓝牙设备界面
                if (WzhSpUtil.getSp().getBoolean("isLogin", false)) {   //是否登录
                    if (blueTooth != null && blueTooth.isEnabled()) {   //蓝牙是否开启
                        startPager(ScanDevicesActivity.class);
                    } else {
                        openDialog(null);
                    }
                } else {
                    WzhT.show(getString(R.string.login));
                    startPager(LoginActivity.class);
                }
                break;
            case R.id.ll_connect_success:
                connectBluetooth();
                break;
            case R.id.cb_success:
                //断开连接
                stopGatt();
                break;
        }
    }

    /**
     * 连接蓝牙
     */
    private void connectBluetooth() {
        if (MainApp.isBlueConnect) {
            // The connected cooker's address is kept by MainApp on every connect path. An empty
            // stored password shows R.string.flash instead of opening the cooker screen.
            String linkPwd = mBlueToothDao.findLinkBluetoothPwd(MainApp.getInstance().blueAddress);
            if (!"".equals(linkPwd)) {
                startPager(FitCookerNoCookerActivity.class);
            } else {
                WzhT.show(getString(R.string.flash));
            }
        } else {
            WzhT.show(getString(R.string.connect_dismiss));
        }
    }

    /**
     * 在线电饭煲断开连接
     */
    private void stopGatt() {
        // The disconnect box is checked and the panel hidden. The connected flag is cleared before
        // the list reload and the service stop, so later reads of MainApp.isBlueConnect see no
        // link.
        cb_success.setChecked(true);
        ll_connect_success.setVisibility(View.GONE);
        MainApp.isBlueConnect = false;
        findBlueTooth();
        MainApp.getInstance().stopBlueToothService();
    }

    /**
     * 连按两次返回键退出
     *
     * @param keyCode
     * @param event
     * @return
     */
    private long[] backPressTimes = new long[2];

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When logged in, two back presses less than 1000 ms apart stop the service and close the
        // screen. For example, presses at 5000 and 5600 ms differ by 600 and exit. Returning true
        // consumes the back key; other keys (volume and the rest) get their usual handling.
        if (WzhSpUtil.getSp().getBoolean("isLogin", false)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Shifts the last press time down and records this one. Both slots start at 0, so
                // the very first press compares against 0 and never exits.
                backPressTimes[0] = backPressTimes[1];
                backPressTimes[1] = System.currentTimeMillis();
                if (backPressTimes[1] - backPressTimes[0] < 1000) {
                    if (BlueToothService.getInstance() != null) {
                        MainApp.getInstance().stopBlueToothService();
                    }
                    finish();
                } else {
                    WzhT.show(getString(R.string.again_out));
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When logged out, back closes the screen.
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 请求授权
     *
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Whatever the request code or grant results, the adapter is asked to turn on if it is
        // off; enable() returns before Bluetooth is actually on.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!blueTooth.isEnabled()) {
            blueTooth.enable();
        }
    }

    /**
     * 接收蓝牙返回的数据
     *
     * @param result
     */
    @Override
    public void getBlueToothData(String result) {
        // The JSON reply is parsed on the calling thread and handled on the UI thread; a null
        // parse result is ignored, as are ids other than 3 and 7. Id 3 is parsed as a time report
        // and id 7 as a status report. Status handling depends on the last time report, so an id 7
        // that arrives before any id 3 can only update the error displays.
        final ReceiveBlueDataInfo info = WzhGson.wzhfromJson(result, ReceiveBlueDataInfo.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    switch (info.id) {
                        case 3:
                            setBowData(info);
                            break;
                        case 7:
                            //同步烹饪状态（其中就有status即状态id）
                            synchronizationBluetoothData(info);
                            break;
                    }
                }

            }
        });
    }

    /**
     * 隐藏：烹饪状态和烹饪的步骤
     */
    private void hideLeftTimeWithStatus() {
        // Hides only the time, icon and status text; the bowl panel itself keeps its visibility.
        tv_bow1_time.setVisibility(View.GONE);
        iv_cook1_status.setVisibility(View.GONE);
        tv_bow1_status.setVisibility(View.GONE);
    }

    /**
     * 显示：烹饪状态和烹饪的步骤
     */
    private void showLeftTimeWithStatus() {
        tv_bow1_time.setVisibility(View.VISIBLE);
        iv_cook1_status.setVisibility(View.VISIBLE);
        tv_bow1_status.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏：烹饪状态和烹饪的步骤
     */
    private void hideRightTimeWithStatus() {
        tv_bow2_time.setVisibility(View.GONE);
        iv_cook2_status.setVisibility(View.GONE);
        tv_bow2_status.setVisibility(View.GONE);
    }

    /**
     * 显示：烹饪状态和烹饪的步骤
     */
    private void showRightTimeWithStatus() {
        tv_bow2_time.setVisibility(View.VISIBLE);
        iv_cook2_status.setVisibility(View.VISIBLE);
        tv_bow2_status.setVisibility(View.VISIBLE);
    }

    /**
     * 同步烹饪状态（其中就有status即状态id）
     */
    private void synchronizationBluetoothData(ReceiveBlueDataInfo info) {
        // The content string is parsed again as CurrentStatusInfo, and a null result skips all
        // handling. The two sides are checked separately: an error status on one side leaves the
        // other side's views alone.
        CurrentStatusInfo currentStatusInfo = WzhGson.wzhfromJson(info.content, CurrentStatusInfo.class);
        if (currentStatusInfo != null) {
            // Status "0" takes the error path. showLeftError gets both error bytes, and the E1 to
            // E3 flags read right after it hide the time and status. Without those flags, two zero
            // bytes or one of the listed byte values hides the whole panel.
            if ("0".equals(currentStatusInfo.leftStatus)) {
                MainApp.getInstance().showLeftError(currentStatusInfo.errorId[0], currentStatusInfo.errorId[1]);
                if (MainApp.isLeftErrorE1) {
                    hideLeftTimeWithStatus();
                } else if (MainApp.isLeftErrorE2) {
                    hideLeftTimeWithStatus();
                } else if (MainApp.isLeftErrorE3) {
                    hideLeftTimeWithStatus();
                } else {
                    if (currentStatusInfo.errorId[0] == 0 && currentStatusInfo.errorId[1] == 0) {
                        ll_cooker_now1.setVisibility(View.GONE);
                    } else if ((0x40 == currentStatusInfo.errorId[0])
                            || (-0x80 == currentStatusInfo.errorId[1])
                            || (0x08 == currentStatusInfo.errorId[1])) {
                        ll_cooker_now1.setVisibility(View.GONE);
                    }
                }
                // The label gets the error suffix whichever branch ran above, and a finished bowl
                // hides its panel in any case.
                tv_bow1_content.setText(MainApp.programNameLeft + "错误");
                if (MainApp.isFinishLeft) {
                    ll_cooker_now1.setVisibility(View.GONE);
                }
            }
            // Right-bowl mirror of the block above, with its own byte values.
            if ("0".equals(currentStatusInfo.rightStatus)) {
                MainApp.getInstance().showRightError(currentStatusInfo.errorId[0], currentStatusInfo.errorId[1]);
                if (MainApp.isRightErrorE1) {
                    hideRightTimeWithStatus();
                } else if (MainApp.isRightErrorE2) {
                    hideRightTimeWithStatus();
                } else if (MainApp.isRightErrorE3) {
                    hideRightTimeWithStatus();
                } else {
                    if (currentStatusInfo.errorId[0] == 0 && currentStatusInfo.errorId[1] == 0) {
                        ll_cooker_now2.setVisibility(View.GONE);
                    } else if ((-0x80 == currentStatusInfo.errorId[0])
                            || (0x20 == currentStatusInfo.errorId[1])
                            || (0x02 == currentStatusInfo.errorId[1])) {
                        ll_cooker_now2.setVisibility(View.GONE);
                    }
                }
                tv_bow2_content.setText(MainApp.programNameRight + "错误");
                if (MainApp.isFinishRight) {
                    ll_cooker_now2.setVisibility(View.GONE);
                }

            }
            //准备，锁盖，进度
            if (!"0".equals(currentStatusInfo.leftStatus) && !"1".equals(currentStatusInfo.leftStatus) && "0".equals(mLeftOrRight)) {
                // Reached for statuses other than "0" and "1", and only for the bowl named by the
                // last time report. For example, leftStatus "4" after a left report with programId
                // "3" shows the panel, takes PROGRAM_NAMES[3] as the name and sets the keep-warm
                // icon and text. programId must be a decimal index inside PROGRAM_NAMES; otherwise
                // parseInt or the array access throws.
                showLeftTimeWithStatus();
                ll_cooker_now1.setVisibility(View.VISIBLE);
                MainApp.programNameLeft = Contact.PROGRAM_NAMES[Integer.parseInt(mCurrentTimeInfo.programId)];
                setBowCurrentStatus(currentStatusInfo.leftStatus, iv_cook1_status, tv_bow1_status);
                tv_bow1_content.setText(MainApp.programNameLeft);
                // Clears this bowl's MainApp init flag once a live status has been shown.
                MainApp.isInitBowLeft = false;
            }
            // Right-bowl counterpart, taken only when the last time report named bowl "1".
            if (!"0".equals(currentStatusInfo.rightStatus) && !"1".equals(currentStatusInfo.rightStatus) && "1".equals(mLeftOrRight)) {
                showRightTimeWithStatus();
                ll_cooker_now2.setVisibility(View.VISIBLE);
                MainApp.programNameRight = Contact.PROGRAM_NAMES[Integer.parseInt(mCurrentTimeInfo.programId)];
                setBowCurrentStatus(currentStatusInfo.rightStatus, iv_cook2_status, tv_bow2_status);
                tv_bow2_content.setText(MainApp.programNameRight);
                MainApp.isInitBowRight = false;
            }
        }
    }

    /**
     * Each bowl's state goes to its own field (leftCookState or rightCookState). An unknown status
     * keeps the previous icon and shows the previous text.
     */
    private void setBowCurrentStatus(String cookStatus, ImageView iv, TextView tv) {
        // The left or right field is chosen by which TextView is passed in.
        boolean isLeft = tv == tv_bow1_status;
        String state = isLeft ? MainApp.leftCookState : MainApp.rightCookState;
        if ("2".equals(cookStatus)) {          //烹饪中
            // Status "2" with programId 22 shows R.string.reheart; any other program shows
            // R.string.cooking. programId must parse as an integer here too.
            if (22 == Integer.parseInt(mCurrentTimeInfo.programId)) {
                state = getString(R.string.reheart);
            } else {
                state = getString(R.string.cooking);
            }
            iv.setBackgroundResource(R.drawable.ing_icon);
        } else if ("3".equals(cookStatus)) {   //等待取出
            state = getString(R.string.waiting_product);
            iv.setBackgroundResource(R.drawable.ing_icon);
        } else if ("4".equals(cookStatus)) {   //保温
            state = getString(R.string.keep_warm);
            iv.setBackgroundResource(R.drawable.keep_warm_icon);
        } else if ("5".equals(cookStatus)) {   //预约定时
            state = getString(R.string.reservation_timer);
            iv.setBackgroundResource(R.drawable.delay_icon);
        } else if ("6".equals(cookStatus)) {   //加热
            state = getString(R.string.boost);
            iv.setBackgroundResource(R.drawable.ing_icon);
        }
        if (isLeft) {
            MainApp.leftCookState = state;
        } else {
            MainApp.rightCookState = state;
        }
        tv.setText(state);
    }

    private void setBowData(ReceiveBlueDataInfo info) {
        // The content is parsed into CurrentTimeInfo, and its bowl id is kept for the next status
        // reply. Hours and minutes are padded to two digits: "7" and "5" show "07:05", while "12"
        // and "30" stay as they are. A bowl id other than "0" or "1" changes no time text.
        mCurrentTimeInfo = WzhGson.wzhfromJson(info.content, CurrentTimeInfo.class);
        mLeftOrRight = mCurrentTimeInfo.leftOrRight;
        if (mLeftOrRight.equals("0")) {
            leftWorkingHour = mCurrentTimeInfo.workingHour;
            leftWorkingMinute = mCurrentTimeInfo.workingMinute;
            if (leftWorkingHour.length() == 1) {
                leftWorkingHour = "0" + leftWorkingHour;
            }
            if (leftWorkingMinute.length() == 1) {
                leftWorkingMinute = "0" + leftWorkingMinute;
            }
            tv_bow1_time.setText(leftWorkingHour + ":" + leftWorkingMinute);
        } else if (mLeftOrRight.equals("1")) {
            rightWorkingHour = mCurrentTimeInfo.workingHour;
            rightWorkingMinute = mCurrentTimeInfo.workingMinute;
            if (rightWorkingHour.length() == 1) {
                rightWorkingHour = "0" + rightWorkingHour;
            }
            if (rightWorkingMinute.length() == 1) {
                rightWorkingMinute = "0" + rightWorkingMinute;
            }
            tv_bow2_time.setText(rightWorkingHour + ":" + rightWorkingMinute);
        }
    }

    /**
     * 删除设备
     *
     * @param info
     */
    private void deleteDevice(final DevicesInfo info) {

        // Deleting needs a stored login; otherwise the login screen opens.
        if (WzhSpUtil.getSp().getBoolean("isLogin", false)) {
            final WzhDialog deleteDeviceDialog = new WzhDialog();
            // The confirm text is built from the device name; cancel does nothing.
            deleteDeviceDialog.showDialog(this, "是否删除" + info.getBlueName() + "?", false, "", new WzhDialog.WzhDialogOp() {
                @Override
                public void setCancel() {
                }

                @Override
                public void setOk() {
                    // The row leaves the in-memory list and the adapter at once, and the database
                    // row is deleted by address. A worker thread then reloads the stored list only
                    // to set the paired section's visibility.
                    mDevicesInfos.remove(info);
                    adapter.updateData(mDevicesInfos);
                    mBlueToothDao.delete(info.getBlueAddress());
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            final List<DevicesInfo> deviceInfos = mBlueToothDao.findDeviceInfos();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (deviceInfos.isEmpty()) {
                                        ll_pair_device.setVisibility(View.GONE);
                                    } else {
                                        ll_pair_device.setVisibility(View.VISIBLE);
                                    }
                                    // The dialog stays open until that reload finishes, and the
                                    // stored bowl password preference is then cleared.
                                    deleteDeviceDialog.dismissDialog();
                                    WzhSpUtil.putSp("bowPassword", "");
                                }
                            });
                        }
                    }.start();
                }
            });
        } else {
            WzhT.show(getString(R.string.login));
            startPager(LoginActivity.class);
        }
    }

    /**
     * 开启服务
     *
     * @param device
     */
    private void startBlueToothService(DevicesInfo device) {
        // The service receives the device as a Serializable extra under "device".
        Intent intent = new Intent(this, BlueToothService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * 打开蓝牙
     */
    private void openDialog(final ViewHolder holder) {
        // holder is null when the title-bar add button opened this dialog, so cancel then unchecks
        // nothing.
        final WzhDialog dialog = new WzhDialog();
        dialog.showDialog(this, getString(R.string.device_open_bluetooth), false, "",
                new WzhDialog.WzhDialogOp() {
                    @Override
                    public void setCancel() {
                        if (holder != null) {
                            holder.cb_enable_setting.setChecked(false);
                        }
                    }

                    @Override
                    public void setOk() {
                        // Enabling is requested before the dialog closes.
                        openBlueTooth(holder);
                        dialog.dismissDialog();
                    }
                });
    }

    /**
     * 打开蓝牙
     */
    private void openBlueTooth(ViewHolder holder) {
        // With no adapter on the device, a toast shows and the row is unchecked. If Bluetooth is
        // already on, nothing happens; otherwise enable() starts turning it on and returns at
        // once.
        if (blueTooth == null) {
            WzhT.show(getString(R.string.nofind_bluetooth));
            if (holder != null) {
                holder.cb_enable_setting.setChecked(false);
            }
        } else if (!blueTooth.isEnabled()) {
            blueTooth.enable();
        }
    }

    @Override
    public void setMenuMode() {
        // The sliding menu opens from the left.
        menu.setMode(SlidingMenu.LEFT);
    }


    /**
     * 已配对蓝牙列表的ViewHolder
     */
    private static class ViewHolder {
        /**
         * Row views cached in each recycled row's tag by getView.
         */
        private CheckBox cb_enable_setting;
        private TextView tv_item_device;
        private RelativeLayout rl_device;
    }
}
