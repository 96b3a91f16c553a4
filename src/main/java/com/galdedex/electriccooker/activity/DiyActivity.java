/*
 * Lets the user set a custom temperature and duration for one bowl of a two-bowl cooker and start
 * it over Bluetooth. The time and temperature text views hold the program values: initData and
 * startBow both parse them, build packets with BleTransformerUtilsImpl and pass them to
 * BlueToothService. Starting takes two steps. The program packets go out at once and the start
 * packets go out 450 ms later through the handler, which sets isStartCook. When the cooker then
 * reports id 1 with content "2", startCookerNow copies the settings into MainApp and opens the
 * cooking page. Bowl selection, run state and saved settings live in MainApp static fields that
 * are shared with other screens.
 */
package com.galdedex.electriccooker.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pribenia.ricecooker.BleTransformerUtilsImpl;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.ReceiveBlueDataInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.service.OnReceiverDataListener;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.List;

public class DiyActivity extends BaseActivity implements View.OnClickListener, NumberPicker.Formatter, NumberPicker.OnScrollListener, OnReceiverDataListener {

    /**
     * Message code for the delayed start command that startBow posts.
     */
    private static final int START_COOK=0;
    /**
     * Uses the looper of the thread that builds the activity. For START_COOK it sends the packet
     * list carried in msg.obj and records that a start was issued. startCookerNow ignores ready
     * notices until that has happened.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_COOK:// 开始烹饪
                    // The unchecked cast relies on msg.obj being the List<byte[]> built by
                    // ble.startCooking in startBow.
                    service.sendBluetoothData((List<byte[]>) msg.obj);
                    isStartCook=true;
                    break;
            }
        }

    };
    @ViewInject(R.id.btn_bow2_start)
    private ImageView btn_bow2_start;
    @ViewInject(R.id.ll_bow2_cooker)
    private LinearLayout ll_bow2_cooker;// bow2
    @ViewInject(R.id.tv_bow2_name)
    private TextView tv_bow2_name;// 右锅菜名
    @ViewInject(R.id.tv_bow2_temp)
    private TextView tv_bow2_temp;// 右锅温度
    @ViewInject(R.id.tv_bow2_time2)
    private TextView tv_bow2_time2;// 右锅剩余时间
    @ViewInject(R.id.tv_error_diy_bow2)
    private TextView tv_error_diy_bow2;// 右锅错误
    @ViewInject(R.id.btn_bow1_start)
    private ImageView btn_bow1_start;
    @ViewInject(R.id.ll_bow1_cooker)
    private LinearLayout ll_bow1_cooker; // 左炉正在烹饪
    @ViewInject(R.id.tv_bow1_name)
    private TextView tv_bow1_name; // 左炉食谱
    @ViewInject(R.id.tv_bow1_temp)
    private TextView tv_bow1_temp; // 左温度
    @ViewInject(R.id.tv_bow1_time2)
    private TextView tv_bow1_time2; // 左炉时间
    @ViewInject(R.id.tv_error_diy_bow1)
    private TextView tv_error_diy_bow1; // 左炉错误
    @ViewInject(R.id.tv_adjust_temp)
    private TextView tv_adjust_temp; // 调节温度
    @ViewInject(R.id.tv_adjust_time)
    private TextView tv_adjust_time; // 调节时间
    @ViewInject(R.id.btn_bow_start)
    private Button btn_bow_start; // 开始按钮
    @ViewInject(R.id.cb_bow1_wd)
    private CheckBox cb_bow1_wd;// 保温选择
    @ViewInject(R.id.tv_bow1_currtemp)
    private TextView tv_bow1_currtemp;// 当前温度
    @ViewInject(R.id.tv_bow1_time)
    private TextView tv_bow1_time;// 当前时间
    @ViewInject(R.id.tv_diy_op)
    private TextView tv_diy_op;// 操作显示

    /**
     * One popup is reused by both the time and the temperature dialogs; showPop swaps in the new
     * content each time.
     */
    private PopupWindow pw;
    /**
     * These are looked up again each time a dialog opens, and the OK handlers read them, so each
     * is usable only after its showPopup call.
     */
    private NumberPicker temp_picker,hourPicker,minutePicker;
    private boolean isStartCook;// 是否开始烹饪
    /**
     * Fetched in both onResume and initData, so packets can be sent from either path.
     */
    private BlueToothService service;

    @Override
    protected int layoutRes() {
        return R.layout.activity_diy;
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        ViewUtils.inject(this, this);
        setTitle("DIY");
        isShowLeft(false);
        isShowRight(true);
        cb_bow1_wd.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        service = BlueToothService.getInstance(this);
        // Highlights each bowl's widgets to match the selection stored in MainApp.
        if (MainApp.isLeftSelected) {
            btn_bow1_start.setSelected(true);
            ll_bow1_cooker.setSelected(true);
            tv_error_diy_bow1.setSelected(true);
        } else {
            btn_bow1_start.setSelected(false);
            ll_bow1_cooker.setSelected(false);
            tv_error_diy_bow1.setSelected(false);
        }
        if (MainApp.isRightSelected) {
            btn_bow2_start.setSelected(true);
            ll_bow2_cooker.setSelected(true);
            tv_error_diy_bow2.setSelected(true);
        } else {
            btn_bow2_start.setSelected(false);
            ll_bow2_cooker.setSelected(false);
            tv_error_diy_bow2.setSelected(false);
        }
        // With no bowl selected, the left start button is highlighted by default and the right one
        // is cleared.
        if (!MainApp.isLeftSelected && !MainApp.isRightSelected) {
            btn_bow1_start.setSelected(true);
            btn_bow2_start.setSelected(false);
        }
        // Left bowl has three cases. If it is running with an E1, E2 or E3 error,
        // MainApp.leftCookState is shown as the error text. If it is running normally, the cooking
        // panel is shown. If it is idle, the start button is shown.
        if (MainApp.isBowLeftRun) {// 正在运行
            if (MainApp.isLeftErrorE1||MainApp.isLeftErrorE2||MainApp.isLeftErrorE3) {
                btn_bow1_start.setVisibility(View.GONE);
                ll_bow1_cooker.setVisibility(View.GONE);
                tv_error_diy_bow1.setVisibility(View.VISIBLE);
                tv_error_diy_bow1.setText(MainApp.leftCookState);
            } else {
                btn_bow1_start.setVisibility(View.GONE);
                ll_bow1_cooker.setVisibility(View.VISIBLE);
                tv_error_diy_bow1.setVisibility(View.GONE);
            }
        } else {
            ll_bow1_cooker.setVisibility(View.GONE);
            btn_bow1_start.setVisibility(View.VISIBLE);
        }
        // The same three-way choice for the right bowl.
        if (MainApp.isBowRightRun) {
            if (MainApp.isRightErrorE1||MainApp.isRightErrorE2||MainApp.isRightErrorE3) {
                btn_bow2_start.setVisibility(View.GONE);
                ll_bow2_cooker.setVisibility(View.GONE);
                tv_error_diy_bow2.setVisibility(View.VISIBLE);
                tv_error_diy_bow2.setText(MainApp.rightCookState);
            } else {
                btn_bow2_start.setVisibility(View.GONE);
                ll_bow2_cooker.setVisibility(View.VISIBLE);
                tv_error_diy_bow2.setVisibility(View.GONE);

            }
        } else {
            ll_bow2_cooker.setVisibility(View.GONE);
            btn_bow2_start.setVisibility(View.VISIBLE);
        }

        tv_bow1_name.setText(MainApp.programNameLeft);
        tv_bow2_name.setText(MainApp.programNameRight);

        tv_bow1_name.setText(MainApp.programNameLeft);
        tv_bow2_name.setText(MainApp.programNameRight);
        // The running panels show the temperature and time last saved by startCookerNow.
        tv_bow1_temp.setText(MainApp.defaultLeftTemp);
        tv_bow1_time2.setText(MainApp.defaultLeftTime);
        tv_bow2_temp.setText(MainApp.defaultRightTemp);
        tv_bow2_time2.setText(MainApp.defaultRightTime);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        service = BlueToothService.getInstance(this);
        setListener();
        // The time view must read "HH:mm" and the temperature view must end in exactly one unit
        // character. For example, "11:27" gives hour "11" and minute "27", and "35°" gives "35".
        // Shorter or non-numeric text makes substring or parseInt throw.
        String currentTime = tv_bow1_time.getText().toString().trim();//11:27
        String currentTemp = tv_bow1_currtemp.getText().toString().trim();//35°

        String currentHour = currentTime.substring(0, 2);
        String currentMinute = currentTime.substring(3, 5);
        String tempValue = currentTemp.substring(0, currentTemp.length() -1);

        // Sends the current settings to the selected bowl as soon as the page opens, without
        // starting it. Bowl index 1 is the right bowl and 0 is the left. When both bowls are
        // selected, only the right one is sent.
        BleTransformerUtilsImpl ble = new BleTransformerUtilsImpl();
        if (MainApp.isRightSelected) {
            List<byte[]> list0 = ble.selectProgramBeforeRun(1, 13, 4, Integer.parseInt(currentHour), Integer.parseInt(currentMinute), Integer.parseInt(tempValue), cb_bow1_wd.isChecked()).getList();
            service.sendBluetoothData(list0);
        } else if (MainApp.isLeftSelected) {
            List<byte[]> list0 = ble.selectProgramBeforeRun(0, 13, 4, Integer.parseInt(currentHour), Integer.parseInt(currentMinute), Integer.parseInt(tempValue), cb_bow1_wd.isChecked()).getList();
            service.sendBluetoothData(list0);
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // The popups' OK and Cancel buttons are wired when each popup opens, and they share this
        // same onClick.
        tv_adjust_temp.setOnClickListener(this);
        tv_adjust_time.setOnClickListener(this);
        btn_bow_start.setOnClickListener(this);
        cb_bow1_wd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_adjust_temp:
                showPopupTemp();
                break;
            case R.id.tv_adjust_time:
                showPopupTime();
                break;
            case R.id.btn_bow_start:
                startCook();
                break;
            case R.id.cb_bow1_wd:
                // The checkbox has already toggled itself by this point; the code then sets it to
                // the opposite of the stored warm flag, so the flag, not the box, decides the
                // result. When both bowls are selected, the right bowl's flag is applied last.
                // With neither selected, the box keeps its own toggle and no flag changes.
                if (MainApp.isLeftSelected) {
                    if (MainApp.isWarmLeft) {
                        cb_bow1_wd.setChecked(false);
                        MainApp.isWarmLeft = false;
                    } else {
                        cb_bow1_wd.setChecked(true);
                        MainApp.isWarmLeft = true;
                    }
                }
                if (MainApp.isRightSelected) {
                    if (MainApp.isWarmRight) {
                        cb_bow1_wd.setChecked(false);
                        MainApp.isWarmRight = false;
                    } else {
                        cb_bow1_wd.setChecked(true);
                        MainApp.isWarmRight = true;
                    }
                }
                break;
            case R.id.tv_adjust_temp_canel:
            case R.id.tv_adjust_time_canel:
                pwDismiss();
                break;
            case R.id.tv_adjust_temp_ok:
                int temp = temp_picker.getValue();
                // Writes the value back in the "35°" form that startBow later strips and parses.
                tv_bow1_currtemp.setText(temp + "°");
                pwDismiss();
                break;
            case R.id.tv_adjust_time_ok:
                int hour = hourPicker.getValue();
                int minute = minutePicker.getValue();
                String h = String.valueOf(hour);
                String m = String.valueOf(minute);
                // Single digits get a leading zero, written as the string concatenation 0+h, to
                // keep the "HH:mm" shape that startBow slices. For example, hour 7 and minute 5
                // become "07:05".
                if (h.length() == 1)
                    h = 0+h;
                if (m.length() == 1)
                    m = 0+m;
                tv_bow1_time.setText(h+":"+m);
                pwDismiss();
                break;
        }
    }

    /**
     * 开始烹饪
     */
    private void startCook() {
        // Nothing is sent unless MainApp reports a successful Bluetooth read. When both bowls are
        // selected, only the right one is started and named "DIY".
        if(!MainApp.isBlueReadSuccess) {// 读取失败
            WzhT.show(getString(R.string.read_failed));
        } else {
            if (MainApp.isRightSelected) {
                startBow(1);
                MainApp.programNameRight = "DIY";
            } else if (MainApp.isLeftSelected) {
                startBow(0);
                MainApp.programNameLeft = "DIY";
            }
        }
    }

    private void pwDismiss() {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
    }

    /**
     * 开始烹饪函数
     * @param bow 锅编号，0左锅，1右锅
     */
    private void startBow(int bow) {
        String currentTime = tv_bow1_time.getText().toString().trim();//11:27
        String currentTemp = tv_bow1_currtemp.getText().toString().trim();// 35°

        String currentHour = currentTime.substring(0, 2);
        String currentMinute = currentTime.substring(3, 5);
        String tempValue = currentTemp.substring(0, currentTemp.length() -1);
        BleTransformerUtilsImpl ble = new BleTransformerUtilsImpl();
        // The same text parsing and packet build as in initData, but for the given bowl index.
        List<byte[]> list0 = ble.selectProgramBeforeRun(bow, 13, 4, Integer.parseInt(currentHour), Integer.parseInt(currentMinute), Integer.parseInt(tempValue), cb_bow1_wd.isChecked()).getList();

        List<byte[]> list1 = ble.startCooking(bow).getList();
        // The program packets go out now. The start packets are handed to the handler, so they
        // always follow the setup by 450 ms.
        service.sendBluetoothData(list0);

        Message msg = new Message();
        msg.what = START_COOK;
        msg.obj = list1;
        handler.sendMessageDelayed(msg, 450);
    }

    /**
     * 调节时间的popupWindow
     */
    private void showPopupTime() {
        // Each opening inflates a new layout and replaces the previous pickers. Both buttons route
        // back to onClick.
        View view = View.inflate(this, R.layout.pop_adjust_time, null);
        showPop(view);
        TextView tv_adjust_time_cancel = (TextView) view.findViewById(R.id.tv_adjust_time_canel);
        TextView tv_adjust_time_ok = (TextView) view.findViewById(R.id.tv_adjust_time_ok);
        hourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);// 小时
        minutePicker = (NumberPicker) view.findViewById(R.id.minute_picker);// 分钟

        tv_adjust_time_cancel.setOnClickListener(this);
        tv_adjust_time_ok.setOnClickListener(this);

        setTimeNumberPicker();
    }

    /**
     * 调节温度的popupWindow
     */
    private void showPopupTemp() {
        View view = View.inflate(this, R.layout.pop_adjust_temp, null);
        showPop(view);
        TextView tv_adjust_temp_cancel = (TextView) view.findViewById(R.id.tv_adjust_temp_canel);
        TextView tv_adjust_temp_ok = (TextView) view.findViewById(R.id.tv_adjust_temp_ok);
        temp_picker = (NumberPicker) view.findViewById(R.id.temp_picker);
        tv_adjust_temp_cancel.setOnClickListener(this);
        tv_adjust_temp_ok.setOnClickListener(this);

        setTempNumberPicker();
    }

    /**
     * 设置时间选择器
     */
    private void setTimeNumberPicker() {
        // Hours range from DIY_TIME[0] to DIY_TIME[2], and minutes up to DIY_TIME[3]. The minute
        // minimum is DIY_TIME[1] when the hour is 0 and 0 otherwise, so a zero-hour duration has a
        // minute floor.
        hourPicker.setMaxValue(Contact.DIY_TIME[2]);
        hourPicker.setMinValue(Contact.DIY_TIME[0]);
        minutePicker.setMaxValue(Contact.DIY_TIME[3]);
        if (hourPicker.getValue() == 0) {
            minutePicker.setMinValue(Contact.DIY_TIME[1]);
        } else {
            minutePicker.setMinValue(0);
        }
        hourPicker.setOnScrollListener(this);
        minutePicker.setOnScrollListener(this);
        hourPicker.setFormatter(this);
        minutePicker.setFormatter(this);
        // Blocking descendant focus keeps the pickers' inner edit fields from taking focus and
        // raising the keyboard.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void setTempNumberPicker() {
        // Temperature is limited to 35–100.
        temp_picker.setMaxValue(100);
        temp_picker.setMinValue(35);
        temp_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public String format(int value) {
        String str = String.valueOf(value);
        if (value < 10) {
            str = "0" + str;
        }
        return str;
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                if (hourPicker.getValue() == 0) {
                    minutePicker.setMinValue(Contact.DIY_TIME[1]);
                } else {
                    minutePicker.setMinValue(0);
                }
                break;
            case SCROLL_STATE_FLING:
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    /**
     * 展示popupWindow
     * @param view 弹窗内容
     */
    private void showPop(View view) {
        // Created lazily once, then reused with new content.
        if (pw == null) {
            pw = new PopupWindow();
        }
        pw.setContentView(view);
        pw.setOutsideTouchable(true); // 设置点击周围可以去掉pw
        pw.setFocusable(true);

        // A background drawable is set because PopupWindow needs one to dismiss on outside touches
        // and the back key on older platform versions.
        pw.setBackgroundDrawable(new BitmapDrawable());

        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setAnimationStyle(R.style.pw_anim);
        pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void getBlueToothData(String json) {
        // Parses on the calling thread and moves all view changes onto the UI thread.
        final ReceiveBlueDataInfo info = WzhGson.wzhfromJson(json, ReceiveBlueDataInfo.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (info.id) {
                    case 1:// 是否可以烹饪标志，2代表可以，1代表不可以
                        if ("2".equals(info.content))
                            startCookerNow();
                        break;
                    case 15:// 完成提示
                        // Each bowl whose finish flag is set in MainApp goes back from the cooking
                        // panel to its start button.
                        if (MainApp.isFinishLeft) {
                            ll_bow1_cooker.setVisibility(View.GONE);
                            btn_bow1_start.setVisibility(View.VISIBLE);
                        }
                        if (MainApp.isFinishRight) {
                            ll_bow2_cooker.setVisibility(View.GONE);
                            btn_bow2_start.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 可以烹饪时保存当前设置并进入烹饪页面
     */
    private void startCookerNow() {
        // Clears both fast-cook flags before any start is recorded.
        MainApp.isLeftFastCooker = false;
        MainApp.isRightFastCooker = false;
        // Values are copied from the shared views into the started bowl's defaults. If both bowls
        // are selected, only the right one was started (as in startCook), so only it is marked.
        if (isStartCook) {// 开始烹饪
            if (MainApp.isLeftSelected && !MainApp.isRightSelected) {
                MainApp.defaultLeftTemp = tv_bow1_currtemp.getText().toString();
                MainApp.defaultLeftTime = tv_bow1_time.getText().toString();
                if (cb_bow1_wd.isChecked()) {
                    MainApp.isWarmLeft = true;
                } else {
                    MainApp.isWarmLeft = false;
                }
                MainApp.isInitBowLeft = false;
                MainApp.isBowLeftRun = true;// 左炉正在运行中
            }
            if (MainApp.isRightSelected) {
                MainApp.defaultRightTemp = tv_bow1_currtemp.getText().toString();
                MainApp.defaultRightTime = tv_bow1_time.getText().toString();
                if (cb_bow1_wd.isChecked()) {
                    MainApp.isWarmRight = true;
                } else {
                    MainApp.isWarmRight = false;
                }
                MainApp.isInitBowRight = false;
                MainApp.isBowRightRun = true;
            }
            // Runs only when a start was issued, after the bowl settings have been copied.
            startPager(FitCookerNoCookerActivity.class);
        }
    }
}
