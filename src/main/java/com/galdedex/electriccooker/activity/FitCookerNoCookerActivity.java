/*
 * Drives the two-bowl cooker home page over Bluetooth. A Handler chain polls the cooker for each
 * bowl's program and cooking status in turn. The JSON replies passed to getBlueToothData are
 * dispatched by id to handlers that update the static state in MainApp, such as running, stopped,
 * finished and error flags, program names and times. leftAllData and rightAllData then turn those
 * flags into the empty-bowl button, the running panel or the error tip. Polling starts one second
 * after onResume, stops in onPause, in onDestroy or whenever MainApp.isUpdateBow is set, and
 * pauses while a firmware version request is outstanding.
 */
package com.galdedex.electriccooker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetor.app.AppManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pribenia.ricecooker.BleTransformerUtilsImpl;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.CurrentStatusInfo;
import com.galdedex.electriccooker.domain.CurrentTempInfo;
import com.galdedex.electriccooker.domain.CurrentTimeInfo;
import com.galdedex.electriccooker.domain.ReceiveBlueDataInfo;
import com.galdedex.electriccooker.domain.VersionInfo;
import com.galdedex.electriccooker.fragment.BowLeftFragment;
import com.galdedex.electriccooker.fragment.BowRightFragment;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.service.OnReceiverDataListener;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;
import com.galdedex.electriccooker.view.WzhWaitDialog;

import java.util.List;

/**
 * 功能：此页面蓝牙相关
 */
public class FitCookerNoCookerActivity extends BaseActivity implements
        View.OnClickListener, OnReceiverDataListener {

    @ViewInject(R.id.btn_bow1)
    public ImageView btn_bow1;//空碗1

    @ViewInject(R.id.btn_bow2)
    public ImageView btn_bow2;//空碗2

    @ViewInject(R.id.ll_bow1_cooker)
    public LinearLayout ll_bow1_cooker;//工作中碗1

    @ViewInject(R.id.ll_bow2_cooker)
    public LinearLayout ll_bow2_cooker;//工作中碗2

    @ViewInject(R.id.tv_bow1_time2)
    public TextView tv_bow1_time2;//主页显示的时间

    @ViewInject(R.id.tv_bow2_time2)
    public TextView tv_bow2_time2;//主页显示的时间

    /**
     * Filled by leftCook and rightCook from the program's interval tables; with the fields below
     * they hold the reservation range for the program now on each bowl.
     */
    public int mLeftMinHour;//每种程序下 支持的最小 预约时间
    public int mLeftMinMinute;
    public int mLeftMaxHour;//每种程序下 支持的最大 预约时间
    public int mLeftMaxMinute;
    public int mRightMinHour;
    public int mRightMinMinute;
    public int mRightMaxHour;
    public int mRightMaxMinute;

    @ViewInject(R.id.tv_bow1_name)
    private TextView tv_bow1_name;//主页显示的程序名字

    @ViewInject(R.id.tv_bow1_temp)
    private TextView tv_bow1_temp;//主页显示的状态信息

    @ViewInject(R.id.tv_bow2_name)
    private TextView tv_bow2_name;//主页显示的程序名字

    @ViewInject(R.id.tv_bow2_temp)
    private TextView tv_bow2_temp;//主页显示的状态信息

    @ViewInject(R.id.tv_error_bow1)
    private TextView tv_error_bow1;

    @ViewInject(R.id.tv_error_bow2)
    private TextView tv_error_bow2;

    private BowRightFragment rf;
    private BowLeftFragment lf;
    /**
     * Latest time reply (id 3); leftCook and rightCook act only when its leftOrRight matches their
     * side, so a status for a bowl is applied only after a time reply for that same bowl.
     */
    private CurrentTimeInfo mCurrentTimeInfo;
    private boolean mLeftWarm;
    private boolean mRightWarm;
    private BlueToothService service;
    private LinkFailBroadcastReceiver receiver;
    private WzhWaitDialog mReadDialog;
    /**
     * Counts finishSound calls in the current run of each bowl; leftAllData and rightAllData cap
     * it at one and reset it to zero when the bowl returns to empty.
     */
    private int soundNumLeft;
    private int soundNumRight;
    private BleTransformerUtilsImpl ble;
    /**
     * True while a firmware version request is outstanding; set by getCurrentVersion and cleared
     * by the reply, the 5 s fallback thread or onPause, whichever comes first.
     */
    private boolean isSendOrder = false;

    @Override
    protected int layoutRes() {
        return R.layout.activity_fitcooker_bottom;
    }

    private static final int SEND_PROGRAM_DATA = 0;//开始获取左边 程序
    private static final int SEND_LEFT_PROGRAM_DATA = 1;//发送获取左边 程序指令
    private static final int SEND_RIGHT_PROGRAM_DATA = 2;//发送获取右边 程序指令
    private static final int SEND_LEFT_SYNCHRONOUS_DATA = 3;//发送 数据同步的信息
    private static final int SEND_RIGHT_SYNCHRONOUS_DATA = 4;


    /**
     * Runs the polling loop as a chain: each message waits 500 ms, then calls one sender, and that
     * sender queues the next message. From SEND_PROGRAM_DATA the order is left program, left sync,
     * right program, right sync, then back to left program, so one cycle of four requests takes
     * about 2 s. Each step queues exactly one follow-up, so starting the loop twice would run two
     * interleaved chains.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_PROGRAM_DATA://获取版本开始
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            sendLeftGetProgramData();
                        }
                    }, 500L);/**获取左边 程序**/
                    break;
                case SEND_LEFT_PROGRAM_DATA://获取左边 程序完成 数据同步（查看界面显示）
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            sendLeftSynchronousMsg();
                        }
                    }, 500L);
                    break;

                case SEND_LEFT_SYNCHRONOUS_DATA://左边 同步完成 进行 右边
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            sendRightGetProgramData();
                        }
                    }, 500L);
                    break;
                case SEND_RIGHT_SYNCHRONOUS_DATA://右边 同步完成

                    // Right sync goes straight back to the left program request instead of to
                    // SEND_PROGRAM_DATA, so the cycle repeats until something removes the
                    // handler's messages.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            sendLeftGetProgramData();
                        }
                    }, 500L);
                    break;
                // This case is out of numeric order, but the chain order comes from which message
                // each sender queues, not from the case order.
                case SEND_RIGHT_PROGRAM_DATA:
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            sendRightSynchronousMsg();
                        }
                    }, 500L);
                    break;
            }
        }
    };

    /**
     * Every sender first checks MainApp.isUpdateBow and, if it is set, removes all pending
     * callbacks and messages, which ends the loop without sending anything.
     */
    public void sendLeftSynchronousMsg() {
        if (MainApp.isUpdateBow) {
            handler.removeCallbacksAndMessages(null);
        } else {
            // getCookingStatus takes no bowl argument, and a sync reply (id 7) holds both bowls'
            // status, so the left and right steps send the same request.
            List<byte[]> listData = ble.getCookingStatus().getList();
            service.sendBluetoothData(listData);
            handler.sendEmptyMessage(SEND_LEFT_SYNCHRONOUS_DATA);
        }
    }

    /**
     * Last step of a cycle; the message it queues returns the loop to the left program request.
     */
    public void sendRightSynchronousMsg() {
        if (MainApp.isUpdateBow) {
            handler.removeCallbacksAndMessages(null);
        } else {
            List<byte[]> listData2 = ble.getCookingStatus().getList();
            service.sendBluetoothData(listData2);
            handler.sendEmptyMessage(SEND_RIGHT_SYNCHRONOUS_DATA);
        }

    }

    //获取温度
    private void sendGetTempMsg() {
        if (MainApp.isUpdateBow) {
            handler.removeCallbacksAndMessages(null);
        } else {
            List<byte[]> listData = ble.getTemp().getList();
            service.sendBluetoothData(listData);
            handler.sendEmptyMessage(SEND_PROGRAM_DATA);
        }

    }

    //获取左边程序
    private void sendLeftGetProgramData() {
        if (MainApp.isUpdateBow) {
            handler.removeCallbacksAndMessages(null);
        } else {
            // Index 0 is the left bowl and 1 the right, as leftOrRight "0" and "1" are in
            // showCurrentTime.
            List<byte[]> listData = ble.getProgramData(0).getList();
            service.sendBluetoothData(listData);
            handler.sendEmptyMessage(SEND_LEFT_PROGRAM_DATA);
        }

    }

    private void sendRightGetProgramData() {
        if (MainApp.isUpdateBow) {
            handler.removeCallbacksAndMessages(null);
        } else {
            List<byte[]> listData2 = ble.getProgramData(1).getList();
            service.sendBluetoothData(listData2);
            handler.sendEmptyMessage(SEND_RIGHT_PROGRAM_DATA);
        }

    }


    @Override
    protected void initView() {
        // Injection must come first: every @ViewInject field stays null until this call, and the
        // rest of setup uses them.
        ViewUtils.inject(this, this);
        // Clearing the flag lets the senders' isUpdateBow check pass, so the polling loop can run
        // on this page.
        MainApp.isUpdateBow = false;
        // Created once and reused; showBowStatus shows it, and the first Bluetooth reply, onPause,
        // onDestroy or a link failure dismisses it.
        mReadDialog = new WzhWaitDialog(this);
        isShowLeft(true);
        isShowBack(false);
        isShowRight(true);
        tabLeftMenu(false);

        iv_menu.setImageResource(R.drawable.icon_riceleft);
        tv_function.setBackgroundResource(R.drawable.icon_home);
    }


    @Override
    protected void onResume() {

        super.onResume();
        // While isUpdateBow is set, nothing is restored or polled on resume.
        if (!MainApp.isUpdateBow) {
            service = BlueToothService.getInstance(this);
            showBowStatus();//重新恢复 所有电饭煲状态


            // The first request goes out 1 s after resume and enters the chain at the left program
            // step, not at SEND_PROGRAM_DATA, which would add another 500 ms.
            Runnable runnable = new Runnable() {
                public void run() {
                    sendLeftGetProgramData();
                    // Drops any further pending posts of this same runnable; each onResume builds
                    // a new one, so earlier runnables are not affected.
                    handler.removeCallbacks(this);
                }
            };

            handler.postDelayed(runnable, 1000L);
        }


    }

    @Override
    protected void onPause() {

        super.onPause();

        if (mReadDialog != null) {
            mReadDialog.disMiss();
        }
        // Stops the polling loop while the page is hidden, so no Bluetooth commands are sent in
        // the background. A version request still outstanding no longer restarts it (its reply or
        // the 5 s fallback); onResume starts the loop again.
        handler.removeCallbacksAndMessages(null);
        isSendOrder = false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The receiver is registered in initData; setting it to null after unregistering stops a
        // second call from unregistering it again.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // Removes the polling chain so no sender runs once the page is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (mReadDialog != null) {
            mReadDialog.disMiss();
        }


    }

    //显示电饭煲状态
    private void showBowStatus() {
        // Shows the reading dialog until a reply arrives, then rebuilds the page from MainApp's
        // static state rather than from this activity's fields.
        if (mReadDialog != null) {
            mReadDialog.showDialog(getString(R.string.is_reading));
        }
        tv_bow1_name.setText(MainApp.programNameLeft);
        tv_bow2_name.setText(MainApp.programNameRight);

        // Reopens whichever bowl fragment was selected last; leftFragment and rightFragment keep
        // these two flags exclusive.
        if (MainApp.isLeftSelected) {
            leftFragment();
        }
        if (MainApp.isRightSelected) {
            rightFragment();
        }

        // A running bowl with any error flag is drawn as empty here, with its error tip hidden;
        // leftAllData shows the tip again when a later reply runs it. A running bowl without
        // errors shows its panel, and a bowl not running shows the empty-bowl button.
        if (MainApp.isBowLeftRun) {
            if (MainApp.isLeftErrorE1 || MainApp.isLeftErrorE2
                    || MainApp.isLeftErrorE3) {
                ll_bow1_cooker.setVisibility(View.GONE);
                btn_bow1.setVisibility(View.VISIBLE);
                tv_error_bow1.setVisibility(View.GONE);
            } else {
                ll_bow1_cooker.setVisibility(View.VISIBLE);
                btn_bow1.setVisibility(View.GONE);
            }

        } else {
            ll_bow1_cooker.setVisibility(View.GONE);
            btn_bow1.setVisibility(View.VISIBLE);
        }
        // Same rules for the right bowl.
        if (MainApp.isBowRightRun) {
            if (MainApp.isRightErrorE1 || MainApp.isRightErrorE2
                    || MainApp.isRightErrorE3) {
                ll_bow2_cooker.setVisibility(View.GONE);
                btn_bow2.setVisibility(View.VISIBLE);
                tv_error_bow2.setVisibility(View.GONE);
            } else {
                ll_bow2_cooker.setVisibility(View.VISIBLE);
                btn_bow2.setVisibility(View.GONE);
            }

        } else {
            ll_bow2_cooker.setVisibility(View.GONE);
            btn_bow2.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void initData() {

        // The left bowl starts highlighted; the first leftFragment or rightFragment call sets the
        // rest of the selection state.
        btn_bow1.setSelected(true);
        btn_bow2.setSelected(false);

        setMenuListener(false);
        sildingLeftLayout(false);
        // Listens for the com.bluetooth.linkFail broadcast; it is unregistered in onDestroy.
        receiver = new LinkFailBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.bluetooth.linkFail");
        registerReceiver(receiver, filter);
        // ble builds the command byte lists and service sends them; both must be set before any
        // sender or getCurrentVersion runs.
        ble = new BleTransformerUtilsImpl();
        service = BlueToothService.getInstance(this);
        AppManager.getInstance().addActivity(this);
        setListener();

        // Only when neither bowl is running, one program-selection command with these fixed
        // arguments is sent at setup; if either bowl runs, nothing is sent.
        if (!MainApp.isBowLeftRun && !MainApp.isBowRightRun) {//左右碗都没有工作
            List<byte[]> listData = ble.selectProgramBeforeRun(0, 13, 4, 0, 30, 50, true).getList();
            service.sendBluetoothData(listData);
        }
    }

    private void setListener() {
        tv_function.setOnClickListener(this);
        btn_bow1.setOnClickListener(this);
        btn_bow2.setOnClickListener(this);

        ll_bow1_cooker.setOnClickListener(this);
        ll_bow2_cooker.setOnClickListener(this);

        tv_error_bow1.setOnClickListener(this);
        tv_error_bow2.setOnClickListener(this);
    }

    @Override
    public void setMenuMode() {
        // With TOUCHMODE_MARGIN the sliding menu can be dragged open only from the screen edge, so
        // swipes elsewhere reach the page.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    @Override
    public void onClick(View v) {
        // Tapping an empty bowl or its error tip sets isInitBowLeft or isInitBowRight to true, and
        // tapping a running panel sets it to false; either way that bowl's fragment is shown.
        switch (v.getId()) {
            case R.id.tv_error_bow1:
            case R.id.btn_bow1:
                MainApp.isInitBowLeft = true;
                showDifferentBow(true);
                break;
            case R.id.ll_bow1_cooker:
                MainApp.isInitBowLeft = false;
                showDifferentBow(true);
                break;

            case R.id.tv_error_bow2:
            case R.id.btn_bow2:
                MainApp.isInitBowRight = true;
                showDifferentBow(false);
                break;
            case R.id.ll_bow2_cooker:
                MainApp.isInitBowRight = false;
                showDifferentBow(false);
                break;
            case R.id.tv_function:
                // Stopping the loop first matters: getCurrentVersion restarts it with
                // SEND_PROGRAM_DATA, and if the old chain were still queued, two chains would run.
                handler.removeCallbacksAndMessages(null);
                menu.toggle();
                getCurrentVersion();
                break;
        }
    }

    private void showDifferentBow(boolean isLeftBow) {
        if (isLeftBow) {
            leftFragment();
        } else {
            rightFragment();
        }

    }

    //左碗
    private void leftFragment() {
        // The same fragment object is reused for every switch while this activity lives, so fields
        // such as isStartCook keep their values.
        if (lf == null) {
            lf = new BowLeftFragment();
        }
        // replace swaps the other bowl's fragment out of fl_lode_fitcooker, and commit is applied
        // asynchronously; showCurrentTime checks the fragment's tv_bow1_time for null before using
        // it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_lode_fitcooker, lf).commit();

        setTitle(getString(R.string.cooker_bow1));
        btn_bow1.setSelected(true);
        btn_bow2.setSelected(false);
        ll_bow1_cooker.setSelected(true);
        ll_bow2_cooker.setSelected(false);

        tv_error_bow1.setSelected(true);
        tv_error_bow2.setSelected(false);

        // These static flags record the selected bowl for showBowStatus and normalBluetoothData.
        MainApp.isLeftSelected = true;
        MainApp.isRightSelected = false;
    }

    //右碗
    private void rightFragment() {
        // Mirror of leftFragment for the right bowl.
        if (rf == null) {
            rf = new BowRightFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_lode_fitcooker, rf).commit();

        setTitle(getString(R.string.cooker_bow2));

        btn_bow1.setSelected(false);
        btn_bow2.setSelected(true);
        ll_bow1_cooker.setSelected(false);
        ll_bow2_cooker.setSelected(true);

        tv_error_bow1.setSelected(false);
        tv_error_bow2.setSelected(true);


        MainApp.isLeftSelected = false;
        MainApp.isRightSelected = true;
    }


    //获取蓝牙返回的数据
    @Override
    public void getBlueToothData(String data) {
        // Any reply ends the reading dialog, whatever its id.
        if (mReadDialog != null && mReadDialog.isShow()) {
            mReadDialog.disMiss();
        }

        // Parsing runs on the calling thread; only the view work is posted with runOnUiThread. A
        // null result is ignored, as is any id other than 1, 3, 4, 7 and 10.
        final ReceiveBlueDataInfo info = WzhGson.wzhfromJson(data, ReceiveBlueDataInfo.class);
        runOnUiThread(new Runnable() {
            public void run() {
                if (info != null) {

                    switch (info.id) {
                        case 1:    //普通：1 表示电饭煲执行指令的结果 或者电饭煲启动
                            normalBluetoothData(info);
                            break;
                        case 3://时间：3 电饭煲当前时间
                            timeBluetoothData(info);
                            break;
                        case 4://温度：4 实时温度
                            tempBluetoothData(info);
                            break;
                        case 7://数据同步：7 当电饭煲进入制作或保温时
                            synchronizationBluetoothData(info);
                            break;
                        case 10://版本：10 固件版本
                            versionBluetoothData(info);
                            break;
                    }


                }
            }
        });


    }

    //synchronizationBluetoothData  数据同步
    private void synchronizationBluetoothData(ReceiveBlueDataInfo info) {
        // finishBow runs first, so errors and finished runs are applied before the status is used.
        // Status "0" is handled there as an error and "1" is skipped; every other value, including
        // null, goes to leftCook or rightCook.
        CurrentStatusInfo currentStatusInfo = WzhGson.wzhfromJson(info.content,
                CurrentStatusInfo.class);
        if (currentStatusInfo != null) {
            finishBow(currentStatusInfo);//判断是否 是制作完成
            if (!"0".equals(currentStatusInfo.leftStatus)
                    && !"1".equals(currentStatusInfo.leftStatus)) {
                leftCook(currentStatusInfo.leftStatus);
            }
            if (!"0".equals(currentStatusInfo.rightStatus)
                    && !"1".equals(currentStatusInfo.rightStatus)) {
                rightCook(currentStatusInfo.rightStatus);
            }
        }
    }

    //versionBluetoothData 版本
    private void versionBluetoothData(ReceiveBlueDataInfo info) {
        // The version is shown on mRightFragment and saved under "versionBow" only when
        // mRightFragment is set.
        VersionInfo versionInfo = WzhGson.wzhfromJson(info.content,
                VersionInfo.class);

        // Polling restarts here only while the request is outstanding, and isSendOrder is cleared
        // so the 5 s fallback in getCurrentVersion does not start a second loop. Once the fallback
        // or onPause has cleared it, a loop already runs or the page is hidden.
        if (mRightFragment != null) {
            mRightFragment.tv_cooker_version.setText(getString(R.string.fir_version)
                    + versionInfo.frameVersion);
            WzhSpUtil.putSp("versionBow", versionInfo.frameVersion);
            if (isSendOrder) {
                isSendOrder = false;
                handler.sendEmptyMessage(SEND_PROGRAM_DATA);
            }
        }

    }

    //timeBluetoothData 时间
    private void timeBluetoothData(ReceiveBlueDataInfo info) {
        // The latest time reply is kept in mCurrentTimeInfo, whose programId and side leftCook and
        // rightCook read.
        mCurrentTimeInfo = WzhGson.wzhfromJson(info.content,
                CurrentTimeInfo.class);

        String leftOrRight = mCurrentTimeInfo.leftOrRight;
        String workingHour = mCurrentTimeInfo.workingHour;
        String workingMinute = mCurrentTimeInfo.workingMinute;
        boolean isKeepWarm = mCurrentTimeInfo.keepWarm;

        // Single-digit values get a leading zero; for example, hour "1" and minute "5" become "01"
        // and "05", shown as "01:05". Longer values are kept as they are.
        if (workingHour.length() == 1) {
            workingHour = "0" + workingHour;
        }
        if (workingMinute.length() == 1) {
            workingMinute = "0" + workingMinute;
        }
        showCurrentTime(leftOrRight, workingHour, workingMinute, isKeepWarm);
    }

    private void showCurrentTime(String leftOrRight, String workingHour, String workingMinute, boolean isKeepWarm) {
        // "0" is the left bowl and "1" the right; any other side value leaves the page unchanged.
        if ("0".equals(leftOrRight)) {
            // The fragment's time view is written, and its text copied to MainApp.defaultLeftTime,
            // only when the fragment exists and has that view; the home-page time below is written
            // either way.
            if (lf != null) {
                if (lf.tv_bow1_time != null) {
                    lf.tv_bow1_time.setText(workingHour + ":"
                            + workingMinute);
                    MainApp.defaultLeftTime = lf.tv_bow1_time.getText().toString();
                }

            }
            mLeftWarm = isKeepWarm;//左碗是否是保温

            tv_bow1_time2.setText(workingHour + ":"
                    + workingMinute);

        } else if ("1".equals(leftOrRight)) {
            if (rf != null) {
                if (rf.tv_bow1_time != null) {
                    rf.tv_bow1_time.setText(workingHour + ":"
                            + workingMinute);
                    MainApp.defaultRightTime = rf.tv_bow1_time.getText().toString();
                }
            }
            mRightWarm = isKeepWarm;//右碗是否是保温

            tv_bow2_time2.setText(workingHour + ":"
                    + workingMinute);

        }
    }

    //tempBluetoothData 温度
    private void tempBluetoothData(ReceiveBlueDataInfo info) {
        CurrentTempInfo currentTempInfo = WzhGson.wzhfromJson(info.content,
                CurrentTempInfo.class);
        String leftBottom = currentTempInfo.leftBottom;
        String rightBottom = currentTempInfo.rightBottom;

        showCurrentTemp(leftBottom, rightBottom);
    }

    private void showCurrentTemp(String currentLeftTemp,
                                 String currentRightTemp) {
    }

    //普通指令结果
    private void normalBluetoothData(ReceiveBlueDataInfo info) {
        // Acts only after a fragment has set isStartCook. Both flags are cleared whatever the
        // content, so one result answers one start; content "2" redraws the selected bowl, and any
        // other content only clears the flags.
        if ((lf != null && lf.isStartCook) || (rf != null && rf.isStartCook)) {
            if (lf != null) {
                lf.isStartCook = false;
            }
            if (rf != null) {
                rf.isStartCook = false;
            }
            if ("2".equals(info.content)) {// 2开始启动成功

                if (MainApp.isLeftSelected) {
                    leftAllData();
                }
                if (MainApp.isRightSelected) {
                    rightAllData();
                }

            }
        }
    }

    /**
     * Applies a right-bowl status only when the latest time reply was for the right bowl ("1");
     * otherwise the status is dropped until a later sync reply. programId is parsed as an int and
     * indexes the Contact tables, so it must be numeric and within their length.
     */
    private void rightCook(String rightStatus) {
        if (mCurrentTimeInfo != null
                && "1".equals(mCurrentTimeInfo.leftOrRight)) {
            // A running status means the bowl is not stopped; the fast-cooker flag is true only
            // for program 1.
            MainApp.isBowRightStop = false;
            MainApp.programNameRight = Contact.PROGRAM_NAMES[Integer
                    .parseInt(mCurrentTimeInfo.programId)];
            if ("1".equals(mCurrentTimeInfo.programId)) {
                MainApp.isRightFastCooker = true;
            } else {
                MainApp.isRightFastCooker = false;
            }
            // Programs 1 and 2 keep whatever default temp and time were already stored. The others
            // load them from the tables, e.g. a PROGRAM_TEMP entry "100" becomes "100°"; DIY (13)
            // takes its temp from the cooker.
            if (!"1".equals(mCurrentTimeInfo.programId)
                    && !"2".equals(mCurrentTimeInfo.programId)) {
                MainApp.defaultRightTemp = ("13".equals(mCurrentTimeInfo.programId) ? mCurrentTimeInfo.temp
                        : Contact.PROGRAM_TEMP[Integer.parseInt(mCurrentTimeInfo.programId)]) + "\u00b0";
                MainApp.defaultRightTime = Contact.PROGRAM_TIMES[Integer
                        .parseInt(mCurrentTimeInfo.programId)];
            }
            // Status codes map to state text: "2" is cooking (reheat text when programId is 22),
            // "3" waiting, "4" keep warm, "5" reservation timer, "6" boost. Any other code keeps
            // the previous rightCookState.
            if ("2".equals(rightStatus)) {
                if (22 == Integer
                        .parseInt(mCurrentTimeInfo.programId)) {
                    MainApp.rightCookState = getString(R.string.reheart);
                } else {
                    MainApp.rightCookState = getString(R.string.cooking);
                }

            } else if ("3".equals(rightStatus)) {
                MainApp.rightCookState = getString(R.string.waiting_product);
            } else if ("4".equals(rightStatus)) {
                MainApp.rightCookState = getString(R.string.keep_warm);
            } else if ("5".equals(rightStatus)) {
                MainApp.rightCookState = getString(R.string.reservation_timer);
            } else if ("6".equals(rightStatus)) {
                MainApp.rightCookState = getString(R.string.boost);
            }

            btn_bow2.setVisibility(View.GONE);
            tv_bow2_name.setText(MainApp.programNameRight);
            tv_bow2_temp.setText(MainApp.rightCookState);

            // The program's reservation range comes from two string tables and is split into hour
            // and minute by Contact helpers, filling the mRight fields.
            String minTimesInterval = Contact.PROGRAM_MIN_TIMES_INTERVAL[Integer
                    .parseInt(mCurrentTimeInfo.programId)];
            String maxTimesInterval = Contact.PROGRAM_MAX_TIMES_INTERVAL[Integer
                    .parseInt(mCurrentTimeInfo.programId)];

            mRightMinHour = Contact.timeStr2Hour(minTimesInterval);
            mRightMinMinute = Contact.timeStr2Minute(minTimesInterval);
            mRightMaxHour = Contact.timeStr2Hour(maxTimesInterval);
            mRightMaxMinute = Contact.timeStr2Minute(maxTimesInterval);

            // rightAllData then redraws the panel from the flags set above.
            rightAllData();
        }
    }

    /**
     * Left-bowl twin of rightCook: it runs only when the latest time reply has leftOrRight "0",
     * and it writes the same data into the left fields and MainApp's left state.
     */
    private void leftCook(String leftStatus) {
        if (mCurrentTimeInfo != null
                && "0".equals(mCurrentTimeInfo.leftOrRight)) {
            MainApp.isBowLeftStop = false;
            MainApp.programNameLeft = Contact.PROGRAM_NAMES[Integer
                    .parseInt(mCurrentTimeInfo.programId)];
            if ("1".equals(mCurrentTimeInfo.programId)) {
                MainApp.isLeftFastCooker = true;
            } else {
                MainApp.isLeftFastCooker = false;
            }
            if (!"1".equals(mCurrentTimeInfo.programId)
                    && !"2".equals(mCurrentTimeInfo.programId)) {
                MainApp.defaultLeftTemp = ("13".equals(mCurrentTimeInfo.programId) ? mCurrentTimeInfo.temp
                        : Contact.PROGRAM_TEMP[Integer.parseInt(mCurrentTimeInfo.programId)]) + "\u00b0";
                MainApp.defaultLeftTime = Contact.PROGRAM_TIMES[Integer
                        .parseInt(mCurrentTimeInfo.programId)];
            }
            if ("2".equals(leftStatus)) {

                if (22 == Integer
                        .parseInt(mCurrentTimeInfo.programId)) {
                    MainApp.leftCookState = getString(R.string.reheart);
                } else {
                    MainApp.leftCookState = getString(R.string.cooking);
                }
            } else if ("3".equals(leftStatus)) {
                MainApp.leftCookState = getString(R.string.waiting_product);
            } else if ("4".equals(leftStatus)) {
                MainApp.leftCookState = getString(R.string.keep_warm);
            } else if ("5".equals(leftStatus)) {
                MainApp.leftCookState = getString(R.string.reservation_timer);
            } else if ("6".equals(leftStatus)) {
                MainApp.leftCookState = getString(R.string.boost);
            }

            btn_bow1.setVisibility(View.GONE);
            tv_bow1_name.setText(MainApp.programNameLeft);
            tv_bow1_temp.setText(MainApp.leftCookState);//显示当前状态

            String minTimesInterval = Contact.PROGRAM_MIN_TIMES_INTERVAL[Integer
                    .parseInt(mCurrentTimeInfo.programId)];
            String maxTimesInterval = Contact.PROGRAM_MAX_TIMES_INTERVAL[Integer
                    .parseInt(mCurrentTimeInfo.programId)];

            mLeftMinHour = Contact.timeStr2Hour(minTimesInterval);
            mLeftMinMinute = Contact.timeStr2Minute(minTimesInterval);
            mLeftMaxHour = Contact.timeStr2Hour(maxTimesInterval);
            mLeftMaxMinute = Contact.timeStr2Minute(maxTimesInterval);

            leftAllData();
        }
    }

    // 处理错误状态 以及制作完成
    private void finishBow(CurrentStatusInfo currentStatusInfo) {
        // Status "0" passes errorId[0] and errorId[1] to MainApp, then redraws the bowl; both
        // sides use the same two entries, so errorId must hold at least two.
        if ("0".equals(currentStatusInfo.leftStatus)) {
            MainApp.getInstance().showLeftError(currentStatusInfo.errorId[0], currentStatusInfo.errorId[1]);
            leftAllData();
        }
        if ("0".equals(currentStatusInfo.rightStatus)) {
            MainApp.getInstance().showRightError(currentStatusInfo.errorId[0], currentStatusInfo.errorId[1]);
            rightAllData();
        }
        // When isFinishLeft is set, it is consumed once here. Status "4" means the run ended into
        // keep warm, so the bowl stays shown as running; any other status marks it stopped, so
        // leftAllData resets it to empty.
        if (MainApp.isFinishLeft) {
            if ("4".equals(currentStatusInfo.leftStatus)) {
                MainApp.isLeftFinishWarm = true;
                MainApp.isBowLeftRun = true;
                MainApp.isBowLeftStop = false;
            } else {
                MainApp.isBowLeftStop = true;//初始化 左碗
                MainApp.isLeftFinishWarm = false;
            }
            MainApp.isFinishLeft = false;
            leftAllData();
        }
        // Same handling for the right bowl.
        if (MainApp.isFinishRight) {
            if ("4".equals(currentStatusInfo.rightStatus)) {
                MainApp.isRightFinishWarm = true;
                MainApp.isBowRightRun = true;
                MainApp.isBowRightStop = false;
            } else {
                MainApp.isBowRightStop = true;//初始化 右碗
                MainApp.isRightFinishWarm = false;
            }
            MainApp.isFinishRight = false;
            rightAllData();
        }
    }

    /**
     * Sends the firmware version request and marks it outstanding. A reply (id 10) clears
     * isSendOrder and restarts polling itself. If no reply clears the flag within 5 s, the
     * background thread clears it and restarts polling instead, so exactly one of them restarts
     * the loop, and neither does once onPause has cleared the flag.
     */
    public void getCurrentVersion() {
        //获取固件版本 指令
        List<byte[]> listData = ble.getFirmwareVersion().getList();
        service.sendBluetoothData(listData);
        isSendOrder = true;
        // The 5 s fallback waits on its own thread so the UI thread is not blocked. handler was
        // created on the activity's thread, so sendEmptyMessage from here still runs the loop
        // there. An interrupted sleep is only printed, and the flag check still follows.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isSendOrder) {
                    isSendOrder = false;
                    handler.sendEmptyMessage(SEND_PROGRAM_DATA);
                }
            }
        }.start();
    }

    /**
     * Turns the left-bowl flags into the page state. isBowLeftStop means the run has ended: the
     * fragment shows its idle view, the page shows the empty-bowl button, and the flags are reset
     * to an idle bowl. The stop flag is consumed, so the reset happens once.
     */
    private void leftAllData() {

        if (MainApp.isBowLeftStop) {//左碗空

            if (lf != null) {
                lf.showDifferentView(false);
                lf.isStartCook = false;
            }
            ll_bow1_cooker.setVisibility(View.GONE);
            btn_bow1.setVisibility(View.VISIBLE);
            tv_error_bow1.setVisibility(View.GONE);

            MainApp.isInitBowLeft = true;
            MainApp.isBowLeftStop = false;//初始化 左碗
            MainApp.isLeftFinishWarm = false;
            MainApp.isBowLeftRun = false;
            soundNumLeft = 0;

        } else {
            // Otherwise the bowl is treated as running. An error flag shows the error tip, with
            // leftCookState as its text, in place of the panel, and the empty-bowl button is
            // hidden.
            if (lf != null) {
                lf.showDifferentView(true);
            }


            if (MainApp.isLeftErrorE1 || MainApp.isLeftErrorE2
                    || MainApp.isLeftErrorE3) {
                leftErrorTip(MainApp.leftCookState);

            } else {
                ll_bow1_cooker.setVisibility(View.VISIBLE);
            }
            btn_bow1.setVisibility(View.GONE);

            // finishSound is called at most once per run and never when the run ended into keep
            // warm, since soundNumLeft returns to 0 only on the stop branch. An exception from it
            // is printed so the redraw still finishes.
            if (!MainApp.isLeftFinishWarm) {


                if (soundNumLeft < 1) {
                    try {
                        MainApp.getInstance().finishSound();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    soundNumLeft++;
                }

            }
            MainApp.isFinishLeft = false;
            MainApp.isBowLeftRun = true;
            MainApp.isInitBowLeft = false;
        }

        // The program name is redrawn in both branches.
        tv_bow1_name.setText(MainApp.programNameLeft);
    }

    private void leftErrorTip(String str) {
        ll_bow1_cooker.setVisibility(View.GONE);
        tv_error_bow1.setVisibility(View.VISIBLE);
        tv_error_bow1.setText(str);
    }

    private void rightErrorTip(String str) {
        ll_bow2_cooker.setVisibility(View.GONE);
        tv_error_bow2.setVisibility(View.VISIBLE);
        tv_error_bow2.setText(str);
    }

    /**
     * Right-bowl twin of leftAllData, with the same flag handling, sound limit and reset.
     */
    private void rightAllData() {
        if (MainApp.isBowRightStop) {
            if (rf != null) {
                rf.showDifferentView(false);
                rf.isStartCook = false;
            }
            ll_bow2_cooker.setVisibility(View.GONE);
            btn_bow2.setVisibility(View.VISIBLE);
            tv_error_bow2.setVisibility(View.GONE);

            MainApp.isInitBowRight = true;
            MainApp.isBowRightStop = false;//初始化 右碗
            MainApp.isRightFinishWarm = false;
            MainApp.isBowRightRun = false;
            soundNumRight = 0;

        } else {
            if (rf != null) {
                rf.showDifferentView(true);
            }

            if (MainApp.isRightErrorE1 || MainApp.isRightErrorE2
                    || MainApp.isRightErrorE3) {
                rightErrorTip(MainApp.rightCookState);

            } else {
                ll_bow2_cooker.setVisibility(View.VISIBLE);
            }
            btn_bow2.setVisibility(View.GONE);

            if (!MainApp.isRightFinishWarm) {

                if (soundNumRight < 1) {
                    try {
                        MainApp.getInstance().finishSound();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    soundNumRight++;
                }

            }
            MainApp.isFinishRight = false;
            MainApp.isInitBowRight = false;
            MainApp.isBowRightRun = true;
        }

        tv_bow2_name.setText(MainApp.programNameRight);
    }

    /**
     * Any link-failure broadcast dismisses the reading dialog, shows the disconnect toast and
     * closes the page; onDestroy then unregisters this receiver and stops the loop.
     */
    private class LinkFailBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mReadDialog != null && mReadDialog.isShow()) {
                mReadDialog.disMiss();
            }
            WzhT.show(getString(R.string.bluetooth_disconnect));
            finish();
        }
    }

}
