/*
 * Controls one cooker slot (slot index 0) over Bluetooth and mirrors that slot's state on screen.
 * Button clicks and the warming checkbox build command byte lists through BleTransformerUtilsImpl
 * and hand them to BlueToothService. A quick start sends the program selection at once and the
 * start command 450 ms later through the handler. Static fields on MainApp (running, warming,
 * error, fast mode, program name, time and temperature) are written here and read back by
 * showDifferentView, which switches between the idle and cooking panels. Time and temperature
 * edits go through one reused PopupWindow whose NumberPickers take their limits from the host
 * activity.
 */
package com.galdedex.electriccooker.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pribenia.ricecooker.BleTransformerUtilsImpl;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.activity.FitCookerNoCookerActivity;
import com.galdedex.electriccooker.activity.ProgramsActivity;
import com.galdedex.electriccooker.activity.RecipesActivity;
import com.galdedex.electriccooker.base.WzhBaseFragment;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.List;

/**
 * The fragment is its own click listener, NumberPicker formatter and scroll listener, so one
 * onClick switch serves both the page controls and the buttons inside the popups inflated later.
 */
public class BowLeftFragment extends WzhBaseFragment implements View.OnClickListener, NumberPicker.Formatter, NumberPicker.OnScrollListener {
    @ViewInject(R.id.btn_fitcooker_recipes)
    private Button btn_fitcooker_recipes;
    @ViewInject(R.id.btn_fitcooker_programs)
    private Button btn_fitcooker_programs;
    @ViewInject(R.id.btn_quick_start)
    private Button btn_quick_start;
    @ViewInject(R.id.tv_start_op1)
    private TextView tv_start_op1;
    @ViewInject(R.id.tv_start_op2)
    private TextView tv_start_op2;
    @ViewInject(R.id.tv_start_op3)
    private TextView tv_start_op3;
    @ViewInject(R.id.tv_start_op4)
    private TextView tv_start_op4;
    @ViewInject(R.id.tv_adjust_time)
    private TextView tv_adjust_time;
    @ViewInject(R.id.rl_bow_time)
    private RelativeLayout rl_bow_time;
    @ViewInject(R.id.tv_adjust_temp)
    private TextView tv_adjust_temp;
    @ViewInject(R.id.btn_bow1_stop)
    private Button btn_bow1_stop;
    @ViewInject(R.id.tv_bow1_time)
    public TextView tv_bow1_time;
    @ViewInject(R.id.tv_bow1_currtemp)
    public TextView tv_bow1_currtemp;
    @ViewInject(R.id.tv_bow1_op)
    public TextView tv_bow1_op;
    @ViewInject(R.id.iv_cook_status)
    private ImageView iv_cook_status;
    @ViewInject(R.id.tv_cooker_cook)
    public TextView tv_cooker_cook;
    @ViewInject(R.id.rl_diy_set_temp)
    private RelativeLayout rl_diy_set_temp;
    @ViewInject(R.id.sv_cooker)
    private ScrollView sv_cooker;
    @ViewInject(R.id.ll_nocooker_content)
    private LinearLayout ll_nocooker_content;

    /**
     * One popup is shared by the time and temperature dialogs, and each opening replaces its
     * content view, so at most one of them is shown at a time.
     */
    private PopupWindow pw;

    /**
     * Tracks whether the four quick-start labels are visible; btn_quick_start flips it through
     * showBowPrograms and hideBowPrograms.
     */
    public boolean isShowProgram;
    /**
     * The pickers are assigned only when their popup is inflated, so adjustCookTime,
     * adjustCookTemp and onScrollStateChange rely on the matching popup having been opened first.
     */
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker temp_picker;
    private BleTransformerUtilsImpl ble;
    private BlueToothService service;
    @ViewInject(R.id.cb_bow1_wd)
    private CheckBox cb_bow1_wd;
    @ViewInject(R.id.ll_bow_error)
    private LinearLayout ll_bow_error;
    @ViewInject(R.id.tv_error_tip)
    private TextView tv_error_tip;
    @ViewInject(R.id.tv_error_content)
    private TextView tv_error_content;
    private AnimationDrawable mAnimationDrawable;
    private FitCookerNoCookerActivity activity;
    /**
     * Set false when a start or a warming change is issued, and set true once the delayed start
     * command is sent or a stop is issued; this class only writes it.
     */
    public boolean isStartCook;
    private AnimationDrawable mFastAnim;
    @ViewInject(R.id.iv_fast_cook)
    private ImageView iv_fast_cook;
    /**
     * A once-only guard, where 0 means the fast-cook animation has not yet been started in the
     * current fast run; the normal layout branch and bowErrorTip reset it to 0.
     */
    private int fastCookAnimNum = 0;
    private static final int SEND_SECOND = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, and it
     * delivers the deferred start command queued by sendStartCookData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_SECOND:
                    // msg.obj holds the start-cooking byte list, so isStartCook turns true only
                    // after that second packet has actually been handed to the service.
                    service.sendBluetoothData((List<byte[]>) msg.obj);
                    isStartCook = true;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_fitcooker_index;
    }

    @Override
    protected void initView() {
        // Injection has to run before any @ViewInject field is touched, because every later method
        // dereferences those views.
        ViewUtils.inject(this, rootView);
        // The cast ties this fragment to FitCookerNoCookerActivity, whose time label and picker
        // limits are used further down.
        activity = (FitCookerNoCookerActivity) getActivity();
        service = BlueToothService.getInstance();
        ble = new BleTransformerUtilsImpl();
        // The labels show PROGRAM_NAMES at indices 3, 7, 8 and 1. These are the same program ids
        // that onClick passes to fastStartProgram for each label, so the name shown matches the
        // program started.
        tv_start_op1.setText(Contact.PROGRAM_NAMES[3]);
        tv_start_op2.setText(Contact.PROGRAM_NAMES[7]);
        tv_start_op3.setText(Contact.PROGRAM_NAMES[8]);
        tv_start_op4.setText(Contact.PROGRAM_NAMES[1]);
    }

    @Override
    public void onResume() {
        super.onResume();
        showDifferentView(MainApp.isBowLeftRun);
        // While a bow update is in progress, no command is sent on resume. Otherwise, depending on
        // the init flag, a preset selection is sent with index 0 or a stop with index 1. The stop
        // only cancels the right bowl's preset, so it is not sent while the right bowl runs.
        if (!MainApp.isUpdateBow) {
            if (activity != null && MainApp.isInitBowLeft) {
                List<byte[]> bytes = ble.selectProgramBeforeRun(0, 13, 4, 0, 30, 50, true).getList();
                service.sendBluetoothData(bytes);
            } else if (activity != null && MainApp.isInitBowRight && !MainApp.isBowRightRun) {
                List<byte[]> bytes = ble.stopCooking(1).getList();
                service.sendBluetoothData(bytes);
            }
        }
        // The checkbox is re-synced from the shared flag on every resume, so it matches
        // MainApp.isWarmLeft whatever the box showed before the pause.
        if (MainApp.isWarmLeft) {
            cb_bow1_wd.setChecked(true);
        } else {
            cb_bow1_wd.setChecked(false);
        }
    }

    @Override
    protected void initData() {
        setListener();
    }

    private void setListener() {
        btn_quick_start.setOnClickListener(this);
        btn_bow1_stop.setOnClickListener(this);
        btn_fitcooker_recipes.setOnClickListener(this);
        btn_fitcooker_programs.setOnClickListener(this);
        tv_start_op1.setOnClickListener(this);
        tv_start_op2.setOnClickListener(this);
        tv_start_op3.setOnClickListener(this);
        tv_start_op4.setOnClickListener(this);
        tv_adjust_time.setOnClickListener(this);
        tv_adjust_temp.setOnClickListener(this);
        //checkbox的check关联
        cb_bow1_wd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartCook = false;
                if (!MainApp.isWarmLeft) {
                    MainApp.isWarmLeft = true;
                    cb_bow1_wd.setChecked(true);
                } else {
                    MainApp.isWarmLeft = false;
                    cb_bow1_wd.setChecked(false);
                    // Turning warming off after warming has already finished also sends a stop for
                    // slot 0; the change command below is still sent afterwards.
                    if (MainApp.isLeftFinishWarm) {
                        sendStopCookData(false);
                    }
                }
                // The current time is read from the activity's copy of the time label and resent
                // unchanged, so only the warming flag differs in the new command.
                String currentTime = activity.tv_bow1_time2.getText().toString();
                int currentHour = Contact.timeStr2Hour(currentTime);
                int currentMinute = Contact.timeStr2Minute(currentTime);
                changeSendData(MainApp.isWarmLeft, currentHour, currentMinute);
            }
        });
    }

    /**
     * Resends slot 0's running settings with the given time and the temperature currently on
     * screen. If the temperature label is empty, nothing is sent and the time_no_null string is
     * passed to WzhT.show. For programs other than DIY, showDifferentView sets the label to "0°",
     * so that is the text converted here.
     */
    private void changeSendData(boolean isChecked, int hour, int minute) {
        String currentTemp = tv_bow1_currtemp.getText().toString();
        if (TextUtils.isEmpty(currentTemp)) {
            WzhT.show(context.getString(R.string.time_no_null));
        } else {
            List<byte[]> bytes = ble.changeProgramWhenCooking(0, hour, minute, Contact.tempStr2Int(currentTemp), isChecked).getList();
            service.sendBluetoothData(bytes);
        }
    }

    /**
     * Popup buttons reach this switch too, because adjustTime and adjustTemp register this
     * fragment on the cancel and ok views they inflate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_adjust_temp:
                adjustTemp();
                break;
            case R.id.tv_adjust_time:
                adjustTime();
                break;
            case R.id.btn_fitcooker_recipes:
                startPager(RecipesActivity.class);
                break;
            case R.id.btn_fitcooker_programs:
                startPager(ProgramsActivity.class);
                break;
            case R.id.btn_quick_start:
                if (isShowProgram) {
                    hideBowPrograms();
                } else {
                    showBowPrograms();
                }
                break;
            case R.id.tv_start_op1:
                fastStartProgram(tv_start_op1, false, 3);
                break;
            case R.id.tv_start_op2:
                fastStartProgram(tv_start_op2, false, 7);
                break;
            case R.id.tv_start_op3:
                fastStartProgram(tv_start_op3, false, 8);
                break;
            case R.id.tv_start_op4:
                // Only the fourth label starts in fast-cooker mode, which showDifferentView draws
                // with the fast-cook animation in place of the time row.
                fastStartProgram(tv_start_op4, true, 1);
                break;
            case R.id.btn_bow1_stop:
                // Passing false makes sendStopCookData actually transmit the stop command, not
                // just update flags.
                sendStopCookData(false);
                break;
            case R.id.tv_adjust_temp_canel:
                hidePop();
                break;
            case R.id.tv_adjust_temp_ok:
                adjustCookTemp();
                break;
            case R.id.tv_adjust_time_canel:
                hidePop();
                break;
            case R.id.tv_adjust_time_ok:
                adjustCookTime();

                break;
            default:
                break;
        }
    }

    /**
     * Nothing is sent until MainApp.isBlueReadSuccess is set. Otherwise the label text is recorded
     * as the program name, and programId is started with its preset time and temperature.
     * PROGRAM_TIMES, PROGRAM_TEMP and PROGRAM_NAMES are all indexed by the same programId.
     */
    private void fastStartProgram(TextView tv, boolean isFastCooker, int programId) {
        if (!MainApp.isBlueReadSuccess) {
            WzhT.show(getString(R.string.read_failed));
        } else {
            // Presets never use the DIY temperature row, so it is hidden before the start is sent.
            rl_diy_set_temp.setVisibility(View.GONE);
            MainApp.programNameLeft = tv.getText().toString();
            cb_bow1_wd.setChecked(true);
            // Quick starts always send warming on, so the stored flag follows the box.
            MainApp.isWarmLeft = true;
            // showDifferentView reads this flag to choose between the fast-cook animation and the
            // normal timed layout.
            MainApp.isLeftFastCooker = isFastCooker;
            sendStartCookData(programId,
                    Contact.timeStr2Hour(Contact.PROGRAM_TIMES[programId]),
                    Contact.timeStr2Minute(Contact.PROGRAM_TIMES[programId]),
                    Contact.tempStr2Int(Contact.PROGRAM_TEMP[programId]));
        }
    }

    /**
     * Takes the picker value (35 to 100, see setTempNumberPicker) and stores it as text, for
     * example 60 becomes "60°". showDifferentView shows that text for DIY. The command is then
     * resent with the current time; if the time label is empty, only the display changes.
     */
    private void adjustCookTemp() {
        int temp = temp_picker.getValue();
        MainApp.defaultLeftTemp = temp + "°";
        tv_bow1_currtemp.setText(MainApp.defaultLeftTemp);
        hidePop();
        String time = tv_bow1_time.getText().toString();
        if (!TextUtils.isEmpty(time)) {
            int hour = Contact.timeStr2Hour(time);
            int minute = Contact.timeStr2Minute(time);
            changeSendData(cb_bow1_wd.isChecked(), hour, minute);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed start command so it is not sent after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * For example, hour 1 and minute 5 are shown as "01:05" through setTimeChange and sent as 1
     * and 5 with the checkbox's warming state.
     */
    private void adjustCookTime() {
        int hour = hourPicker.getValue();
        int minute = minutePicker.getValue();
        String currentHour = String.valueOf(hour);
        String currentMinute = String.valueOf(minute);
        setTimeChange(currentHour, currentMinute);
        changeSendData(cb_bow1_wd.isChecked(), Integer.parseInt(currentHour), Integer.parseInt(currentMinute));
        hidePop();
    }

    /**
     * Zero-pads single-digit parts, so ("3", "5") becomes "03:05". The result is written to
     * MainApp.defaultLeftTime, this fragment's label and the activity's second time label, keeping
     * all three the same. This requires activity to be non-null.
     */
    private void setTimeChange(String currentHour, String currentMinute) {
        if (currentHour.length() == 1) {
            currentHour = "0" + currentHour;
        }
        if (currentMinute.length() == 1) {
            currentMinute = "0" + currentMinute;
        }
        MainApp.defaultLeftTime = currentHour + ":" + currentMinute;
        tv_bow1_time.setText(MainApp.defaultLeftTime);
        activity.tv_bow1_time2.setText(currentHour + ":" + currentMinute);
    }

    private void hidePop() {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
    }

    /**
     * With isStart true the cooking panel is shown. Error flags win first (E1, then E2, then E3),
     * then fast-cooker mode, then the normal timed layout. After that, the program label, DIY row
     * and status icon are filled from MainApp. When activity is null, only the panel visibility
     * changes. With isStart false the idle panel is shown and the program name is cleared.
     */
    public void showDifferentView(boolean isStart) {
        if (isStart) {
            sv_cooker.setVisibility(View.VISIBLE);
            ll_nocooker_content.setVisibility(View.GONE);
            if (activity != null) {
                //错误代码
                if (MainApp.isLeftErrorE1) {
                    bowErrorTip(context.getString(R.string.error_tip) + "E1", context.getString(R.string.E1_tip));
                    // Replacing the program name with the error code makes the label update at the
                    // end of this method show the code.
                    MainApp.programNameLeft = "E1";
                } else if (MainApp.isLeftErrorE2) {
                    bowErrorTip(context.getString(R.string.error_tip) + "E2", context.getString(R.string.E2_tip));
                    MainApp.programNameLeft = "E2";
                } else if (MainApp.isLeftErrorE3) {
                    bowErrorTip(context.getString(R.string.error_tip) + "E3", context.getString(R.string.E3_tip));
                    MainApp.programNameLeft = "E3";
                } else if (MainApp.isLeftFastCooker) {
                    btn_bow1_stop.setVisibility(View.VISIBLE);
                    ll_bow_error.setVisibility(View.GONE);
                    rl_diy_set_temp.setVisibility(View.GONE);
                    rl_bow_time.setVisibility(View.GONE);
                    iv_fast_cook.setVisibility(View.VISIBLE);
                    // The guard keeps repeated refreshes during one fast run from restarting the
                    // animation from its first frame.
                    if (fastCookAnimNum == 0) {
                        iv_fast_cook.setBackgroundResource(R.anim.anim_fast_cook);
                        mFastAnim = (AnimationDrawable) iv_fast_cook.getBackground();
                        mFastAnim.setOneShot(false);
                        mFastAnim.start();
                        fastCookAnimNum++;
                    }
                } else {
                    btn_bow1_stop.setVisibility(View.VISIBLE);
                    ll_bow_error.setVisibility(View.GONE);
                    rl_bow_time.setVisibility(View.VISIBLE);
                    iv_fast_cook.setVisibility(View.GONE);
                    fastCookAnimNum = 0;
                    if (mFastAnim != null && mFastAnim.isRunning()) {
                        mFastAnim.stop();
                        mFastAnim = null;
                    }
                }

                // The label and temperature refresh only once both the name and the time are
                // known. DIY shows the user-set temperature and every other program shows "0°".
                if (MainApp.programNameLeft != null && MainApp.defaultLeftTime != null) {
                    //程序
                    tv_bow1_op.setText(MainApp.programNameLeft);

                    if ("DIY".equals(MainApp.programNameLeft)) {
                        rl_diy_set_temp.setVisibility(View.VISIBLE);
                        tv_bow1_currtemp.setText(MainApp.defaultLeftTemp);
                    } else {
                        rl_diy_set_temp.setVisibility(View.GONE);
                        tv_bow1_currtemp.setText("0°");
                    }
                }
                //工作状态
                if (MainApp.leftCookState != null) {
                    tv_adjust_time.setVisibility(View.VISIBLE);
                    iv_cook_status.setVisibility(View.VISIBLE);
                    iv_cook_status.setBackgroundColor(Color.WHITE);
                    tv_cooker_cook.setText(MainApp.leftCookState);
                    if ("E1".equals(MainApp.leftCookState)) {
                        stopAnim();
                        iv_cook_status.setBackgroundColor(Color.WHITE);
                    } else if ("E2".equals(MainApp.leftCookState)) {
                        stopAnim();
                        iv_cook_status.setBackgroundColor(Color.WHITE);
                    } else if ("E3".equals(MainApp.leftCookState)) {
                        stopAnim();
                        iv_cook_status.setBackgroundColor(Color.WHITE);
                    } else if (context.getString(R.string.cooking).equals(MainApp.leftCookState)) {
                        stopAnim();
                        iv_cook_status.setBackgroundResource(R.drawable.ing_icon);
                    } else if (context.getString(R.string.reheart).equals(MainApp.leftCookState)) {
                        // Time adjustment is hidden while reheating and while keeping warm; the
                        // other states keep it visible.
                        tv_adjust_time.setVisibility(View.GONE);
                        stopAnim();
                        iv_cook_status.setBackgroundResource(R.drawable.ing_icon);
                    } else if (context.getString(R.string.waiting_product).equals(MainApp.leftCookState)) {
                        stopAnim();
                        iv_cook_status.setBackgroundResource(R.drawable.ing_icon);
                    } else if (context.getString(R.string.keep_warm).equals(MainApp.leftCookState)) {
                        tv_adjust_time.setVisibility(View.GONE);
                        stopAnim();
                        iv_cook_status.setBackgroundResource(R.drawable.keep_warm_icon);
                    } else if (context.getString(R.string.reservation_timer).equals(MainApp.leftCookState)) {
                        stopAnim();
                        playCookAnim(R.anim.anim_reservation);
                    } else if (context.getString(R.string.boost).equals(MainApp.leftCookState)) {
                        stopAnim();
                        playCookAnim(R.anim.anim_boost);
                    }
                }
            }
        } else {
            rl_diy_set_temp.setVisibility(View.GONE);
            tv_adjust_time.setVisibility(View.GONE);
            // Only the status animation is stopped here; mFastAnim is left untouched in the idle
            // branch.
            if (mAnimationDrawable != null) {
                mAnimationDrawable.stop();
            }
            sv_cooker.setVisibility(View.GONE);
            iv_cook_status.setVisibility(View.GONE);
            ll_nocooker_content.setVisibility(View.VISIBLE);
            tv_cooker_cook.setText(MainApp.leftCookState);
            // Clearing the name here means the final setText below empties the program label
            // when nothing is running.
            MainApp.programNameLeft = "";
        }
        tv_bow1_op.setText(MainApp.programNameLeft);
    }

    /**
     * Swaps the cooking controls for the error panel and stops the fast-cook animation. It resets
     * the guard to 0 so a later fast run starts the animation again.
     */
    private void bowErrorTip(String title, String content) {
        iv_fast_cook.setVisibility(View.GONE);
        rl_diy_set_temp.setVisibility(View.GONE);
        rl_bow_time.setVisibility(View.GONE);
        btn_bow1_stop.setVisibility(View.GONE);
        ll_bow_error.setVisibility(View.VISIBLE);
        fastCookAnimNum = 0;
        if (mFastAnim != null && mFastAnim.isRunning()) {
            mFastAnim.stop();
            mFastAnim = null;
        }
        tv_error_tip.setText(title);
        tv_error_content.setText(content);
    }

    /**
     * Nulling the field after stopping lets later calls skip it, and lets playCookAnim install a
     * fresh drawable.
     */
    private void stopAnim() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
    }

    /**
     * The cast needs animId to be an animation-list resource, and setOneShot(false) loops it until
     * stopAnim runs.
     */
    private void playCookAnim(int animId) {
        iv_cook_status.setBackgroundResource(animId);
        mAnimationDrawable = (AnimationDrawable) iv_cook_status.getBackground();
        mAnimationDrawable.setOneShot(false);
        mAnimationDrawable.start();
    }

    /**
     * With isFinish true nothing is transmitted and only the flags change; with false a stop for
     * slot 0 is also sent. In both cases the program name is cleared, MainApp.isBowLeftStop is set
     * and isStartCook becomes true.
     */
    public void sendStopCookData(boolean isFinish) {
        MainApp.programNameLeft = "";
        MainApp.isBowLeftStop = true;
        if (!isFinish) {
            List<byte[]> bytes = ble.stopCooking(0).getList();
            service.sendBluetoothData(bytes);
        }
        isStartCook = true;
    }

    /**
     * Sends the program selection right away and queues the start command 450 ms later through the
     * handler, so the two packets go out in order with a gap between them. It then shows the
     * chosen time and stores the temperature as text, for example 100 becomes "100°".
     */
    private void sendStartCookData(int programsId, int hour, int minute, int defalutTemp) {
        isStartCook = false;
        List<byte[]> bytes0 = ble.selectProgramBeforeRun(0, programsId, 4, hour, minute, defalutTemp, true).getList();
        List<byte[]> bytes1 = ble.startCooking(0).getList();
        service.sendBluetoothData(bytes0);
        Message msg = new Message();
        msg.what = SEND_SECOND;
        msg.obj = bytes1;
        handler.sendMessageDelayed(msg, 450);
        cb_bow1_wd.setChecked(true);
        // Passing plain numbers relies on setTimeChange to pad them, for example hour 1 and minute
        // 0 become "01:00".
        setTimeChange("" + hour, "" + minute);
        MainApp.defaultLeftTemp = defalutTemp + "°";
    }

    private void showBowPrograms() {
        tv_start_op1.setVisibility(View.VISIBLE);
        tv_start_op2.setVisibility(View.VISIBLE);
        tv_start_op3.setVisibility(View.VISIBLE);
        tv_start_op4.setVisibility(View.VISIBLE);
        isShowProgram = true;
    }

    private void hideBowPrograms() {
        // INVISIBLE rather than GONE keeps the labels' space in the layout, so the page does not
        // shift when they are toggled.
        tv_start_op1.setVisibility(View.INVISIBLE);
        tv_start_op2.setVisibility(View.INVISIBLE);
        tv_start_op3.setVisibility(View.INVISIBLE);
        tv_start_op4.setVisibility(View.INVISIBLE);
        isShowProgram = false;
    }

    /**
     * A fresh time layout is inflated on every opening and swapped into the shared popup, so
     * hourPicker and minutePicker always point at the pickers on screen. The ok and cancel buttons
     * route back to onClick.
     */
    private void adjustTime() {
        if (pw == null) {
            pw = new PopupWindow();
        }
        View view = View.inflate(context, R.layout.pop_adjust_time, null);
        TextView tv_adjust_time_cancel = (TextView) view.findViewById(R.id.tv_adjust_time_canel);
        TextView tv_adjust_time_ok = (TextView) view.findViewById(R.id.tv_adjust_time_ok);
        hourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker) view.findViewById(R.id.minute_picker);
        setNumberPicker();
        pw.setContentView(view);
        pw.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a non-null background for outside touches to dismiss it, so an empty
        // BitmapDrawable is set.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setAnimationStyle(R.style.pw_anim);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        tv_adjust_time_cancel.setOnClickListener(this);
        tv_adjust_time_ok.setOnClickListener(this);
    }

    /**
     * The ranges come from the host activity. While the hour reads 0 the minute floor is
     * mLeftMinMinute; otherwise it is 0. For example, with a minimum of 10 minutes the minute
     * picker starts at 10 only at hour 0. If activity is null, the pickers keep their default
     * range.
     */
    private void setNumberPicker() {
        if (activity == null) {
            return;
        }
        hourPicker.setMaxValue(activity.mLeftMaxHour);
        hourPicker.setMinValue(activity.mLeftMinHour);
        minutePicker.setMaxValue(activity.mLeftMaxMinute);
        if (hourPicker.getValue() == 0) {
            minutePicker.setMinValue(activity.mLeftMinMinute);
        } else {
            minutePicker.setMinValue(0);
        }
        hourPicker.setFormatter(this);
        minutePicker.setFormatter(this);
        hourPicker.setOnScrollListener(this);
        minutePicker.setOnScrollListener(this);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Pads to two digits, so 7 is shown as "07" and 12 stays "12"; both time pickers use this, but
     * the temperature picker does not.
     */
    @Override
    public String format(int value) {
        String str = String.valueOf(value);
        if (value < 10) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Re-applies the minute floor once scrolling stops, so landing on hour 0 raises the minute
     * minimum and any other hour lowers it to 0. Both pickers register this listener, so it runs
     * after either one settles.
     */
    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:// 当屏幕停止滚动时
                if (hourPicker.getValue() == 0) {
                    minutePicker.setMinValue(activity.mLeftMinMinute);
                } else {
                    minutePicker.setMinValue(0);
                }
                break;
        }

    }

    /**
     * The popup is shown before the buttons and picker are wired; the lookups run on the inflated
     * view, so they still find them.
     */
    private void adjustTemp() {
        View view = View.inflate(context, R.layout.pop_adjust_temp, null);
        showTempPop(view);
        TextView tv_adjust_temp_cancel = (TextView) view.findViewById(R.id.tv_adjust_temp_canel);
        TextView tv_adjust_temp_ok = (TextView) view.findViewById(R.id.tv_adjust_temp_ok);
        temp_picker = (NumberPicker) view.findViewById(R.id.temp_picker);
        tv_adjust_temp_cancel.setOnClickListener(this);
        tv_adjust_temp_ok.setOnClickListener(this);
        setTempNumberPicker();
    }


    private void showTempPop(View view) {
        if (pw == null) {
            pw = new PopupWindow();
        }
        pw.setContentView(view);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setAnimationStyle(R.style.pw_anim);
        pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets a temperature range of 35 to 100. Blocking descendant focus stops the picker's text
     * field from taking focus and opening the keyboard.
     */
    private void setTempNumberPicker() {
        temp_picker.setMaxValue(100);
        temp_picker.setMinValue(35);
        temp_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }
}
