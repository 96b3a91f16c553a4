/*
 * Shows one cooking program for the two-pot cooker, lets the user set a reservation time and a
 * keep-warm option, and starts the left pot, the right pot or both over Bluetooth. initView reads
 * the intent extras and the time bounds, onResume redraws each pot's panel from the static flags
 * in MainApp, and initData sends a program-selection frame to every selected side. Starting a
 * normal program sends that selection frame again and then, 450 ms later through the handler, a
 * start frame that sets isStartCook. A reply with id 1 and content "2" then makes startCookerNow
 * copy the settings into MainApp and open FitCookerNoCookerActivity. A DIY recipe instead sends
 * its steps in packets of up to five, chained through delayed handler messages 200 ms apart and
 * ending with a start-DIY frame that marks the pot as running and starts its service.
 */
package com.galdedex.electriccooker.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.pribenia.ricecooker.StepMsg;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.BowProgramsInfo;
import com.galdedex.electriccooker.domain.ElectricCookerStep;
import com.galdedex.electriccooker.domain.ReceiveBlueDataInfo;
import com.galdedex.electriccooker.domain.RecipesMsgInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.service.BowLeftStartService;
import com.galdedex.electriccooker.service.BowRightStartService;
import com.galdedex.electriccooker.service.OnReceiverDataListener;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.TimeFormatt;
import com.galdedex.electriccooker.utils.WzhT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜谱详情页面
 * 
 */
public class ProgramsDetailActivity extends BaseActivity implements
		View.OnClickListener, NumberPicker.OnScrollListener,
		NumberPicker.Formatter, OnReceiverDataListener {

	/**
	 * 蓝牙服务
	 * */
	private BlueToothService service;
	/**
	 * 蓝牙数据帧工具类
	 * */
	private BleTransformerUtilsImpl ble;
	/**
	 * Opens the hour and minute picker popup when clicked; it is made invisible for DIY recipes,
	 * so their time cannot be adjusted.
	 */
	@ViewInject(R.id.tv_adjust_time)
	private TextView tv_adjust_time;// 调整时间

	@ViewInject(R.id.tv_bow1_name)
	private TextView tv_bow1_name;// 锅的名字
	/**
	 * Holds the reservation time being edited as "HH:MM"; initData parses it into currentHour and
	 * currentMinute, adjustCookTime rewrites it, and startCookerNow stores its text as the
	 * selected side's default time.
	 */
	@ViewInject(R.id.tv_bow1_time)
	private TextView tv_bow1_time;// 锅的预约时间
	/**
	 * Shows MainApp.defaultLeftTime in onResume, unlike tv_bow1_time, which holds the time still
	 * being edited.
	 */
	@ViewInject(R.id.tv_bow1_time2)
	private TextView tv_bow1_time2;
	@ViewInject(R.id.tv_bow1_temp)
	private TextView tv_bow1_temp;// 锅的预约温度
	/**
	 * This one checkbox serves both sides: its checked state is the keep-warm flag in every
	 * program frame, whichever side is sent.
	 */
	@ViewInject(R.id.cb_bow1_wd)
	private CheckBox cb_bow1_wd;// 保温

	/**
	 * Visible while the left pot is idle; its selected state mirrors MainApp.isLeftSelected.
	 */
	@ViewInject(R.id.btn_bow1_start)
	private ImageView btn_bow1_start;
	@ViewInject(R.id.ll_bow1_cooker)
	private LinearLayout ll_bow1_cooker;

	/**
	 * Replaces the left start button and cooker panel when a running left pot reports error E1, E2
	 * or E3, and shows MainApp.leftCookState.
	 */
	@ViewInject(R.id.tv_error_programs_bow1)
	private TextView tv_error_programs_bow1;// 当前状态

	@ViewInject(R.id.tv_bow2_name)
	private TextView tv_bow2_name;// 锅的名字
	@ViewInject(R.id.tv_bow2_time2)
	private TextView tv_bow2_time2;
	@ViewInject(R.id.tv_bow2_temp)
	private TextView tv_bow2_temp;// 锅的预约温度

	@ViewInject(R.id.btn_bow2_start)
	private ImageView btn_bow2_start;
	@ViewInject(R.id.ll_bow2_cooker)
	private LinearLayout ll_bow2_cooker;

	@ViewInject(R.id.tv_error_programs_bow2)
	private TextView tv_error_programs_bow2;

	/**
	 * Shown only when the page was opened from a DIY recipe; clicking it opens
	 * RecipesDetailActivity with the recipe and its steps.
	 */
	@ViewInject(R.id.ll_recipes_des)
	private LinearLayout ll_recipes_des;

	@ViewInject(R.id.btn_start)
	private Button btn_bow_start;// 开始工作

	/**
	 * Created each time adjustTime inflates the popup, so they are null until the popup has been
	 * opened once; only the popup's OK button reads them.
	 */
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	/**
	 * Reused across openings; adjustTime gives it a freshly inflated content view every time.
	 */
	private PopupWindow pw;

	/** 当前调整的小时 */
	private String currentHour;
	/** 当前调整的分钟 */
	private String currentMinute;

	/** 最小的小时和最小的分钟、最大的小时和最大的分钟 */
	private int mMinHour, mMinMinute, mMaxHour, mMaxMinute;

	/**
	 * Set true only by the SEND_SECOND handler case after a normal program's start frame is sent;
	 * every DIY handler step resets it to false. startCookerNow does nothing while it is false.
	 */
	private boolean isStartCook;

	/**
	 * 看是否是点击了自拟菜谱过来的
	 * */
	private boolean mIsFromRecipes;

	/** 存储步骤的集合 */
	private List<StepMsg> mStepMsgs;

	/**
	 * 菜谱的步骤集合
	 * */
	private List<ElectricCookerStep> mElectricCookerSteps;

	/**
	 * Recipe time from the intent, split by TimeFormatt into tv_bow1_time during initData; a
	 * non-empty defaultTime overwrites it afterwards.
	 */
	private String recipesTime;

	/**
	 * Recipe temperature from the intent; a non-empty defaultTemp replaces it when mNowTemp is
	 * built.
	 */
	private String recipesTemperature;

	/**
	 * 程序ID
	 * */
	private int programsId;

	/**
	 * 页面标题
	 * */
	private String title;

	/**
	 * 当前温度
	 * */
	private String mNowTemp;

	/**
	 * 从bowprogramsInfo获取的信息
	 * */
	private String defaultTime;

	/**
	 * Default temperature from BowProgramsInfo; applied after recipesTemperature, so it wins when
	 * both are present.
	 */
	private String defaultTemp;

	@Override
	protected int layoutRes() {
		return R.layout.activity_programs_detail;
	}

	/**
	 * Bounds come from BowProgramsInfo first; a DIY recipe then replaces all four with
	 * Contact.DIY_TIME, even when BowProgramsInfo was supplied.
	 */
	@Override
	protected void initView() {
		// 注入控件
		ViewUtils.inject(this, this);
		// 获取数据集
		BowProgramsInfo bowProgramsInfo = (BowProgramsInfo) getIntent()
				.getSerializableExtra("bowProgramsInfo");
		// 接收title
		title = getIntent().getStringExtra("titleName");
		// 接收程序ID
		programsId = getIntent().getIntExtra("programsId", 1);
		// 是否是菜谱过来的
		mIsFromRecipes = getIntent()
				.getBooleanExtra("isFromRecipes", false);
		// 接收数据
		if (bowProgramsInfo != null) {
			defaultTime = bowProgramsInfo.getDefaultTime();
			defaultTemp = bowProgramsInfo.getDefaultTemp();
			String adjustMinTime = bowProgramsInfo.getMinTime();
			String adjustMaxTime = bowProgramsInfo.getMaxTime();

			// The program's minimum and maximum time strings are split by Contact into hour and
			// minute parts, which setNumberPicker and onScrollStateChange use as the picker
			// limits.
			mMinHour = Contact.timeStr2Hour(adjustMinTime);
			mMinMinute = Contact.timeStr2Minute(adjustMinTime);
			mMaxHour = Contact.timeStr2Hour(adjustMaxTime);
			mMaxMinute = Contact.timeStr2Minute(adjustMaxTime);
		}

		if(mIsFromRecipes){
			mMinHour = Contact.DIY_TIME[0];
			mMinMinute = Contact.DIY_TIME[1];
			mMaxHour = Contact.DIY_TIME[2];
			mMaxMinute = Contact.DIY_TIME[3];
			// 接收步骤
			mElectricCookerSteps = (List<ElectricCookerStep>) getIntent()
					.getSerializableExtra("step");
			// DIY recipes hide the time adjuster, so their time stays the one written in initData.
			tv_adjust_time.setVisibility(View.INVISIBLE);
		}else {
			tv_adjust_time.setVisibility(View.VISIBLE);
		}
		
		// 接收时间
		recipesTime = getIntent().getStringExtra("recipesTime");
		// 接收温度
		recipesTemperature = getIntent().getStringExtra("recipesTemperature");

		// 设置锅种类名称
		setTitle(title);

		isShowLeft(false);
		isShowRight(false);

		// Always starts checked; keepWarm toggles from the MainApp warm flags rather than from
		// this checked state.
		cb_bow1_wd.setChecked(true);
	}

	/**
	 * Rebuilds both pot panels from MainApp each time the page returns to the foreground, so
	 * changes made on other pages are reflected.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		service = BlueToothService.getInstance(this);
		if(mIsFromRecipes){
			ll_recipes_des.setVisibility(View.VISIBLE);
		}else {
			ll_recipes_des.setVisibility(View.GONE);
		}

		// Each side's widgets show the selected look exactly when MainApp marks that side as
		// selected.
		btn_bow1_start.setSelected(MainApp.isLeftSelected);
		ll_bow1_cooker.setSelected(MainApp.isLeftSelected);
		tv_error_programs_bow1.setSelected(MainApp.isLeftSelected);

		btn_bow2_start.setSelected(MainApp.isRightSelected);
		ll_bow2_cooker.setSelected(MainApp.isRightSelected);
		tv_error_programs_bow2.setSelected(MainApp.isRightSelected);

		// With no side selected, the left side is taken and its start button shown as selected.
		if (MainApp.isLeftSelected || MainApp.isRightSelected) {

		} else {
			MainApp.isLeftSelected = true;
			btn_bow1_start.setSelected(true);
			btn_bow2_start.setSelected(false);
		}
		/** 左边的工作情况 */
		if (MainApp.isBowLeftRun) {
			// A running pot with any of the three error flags shows its state text in place of its
			// controls; a running pot without errors shows its cooker panel; an idle pot shows its
			// start button.
			if (MainApp.isLeftErrorE1 || MainApp.isLeftErrorE2
					|| MainApp.isLeftErrorE3) {
				btn_bow1_start.setVisibility(View.GONE);
				ll_bow1_cooker.setVisibility(View.GONE);
				tv_error_programs_bow1.setVisibility(View.VISIBLE);
				tv_error_programs_bow1.setText(MainApp.leftCookState);
			} else {
				btn_bow1_start.setVisibility(View.GONE);
				ll_bow1_cooker.setVisibility(View.VISIBLE);
				tv_error_programs_bow1.setVisibility(View.GONE);
			}
		} else {
			ll_bow1_cooker.setVisibility(View.GONE);
			btn_bow1_start.setVisibility(View.VISIBLE);
		}

		/** 右边的工作情况 */
		if (MainApp.isBowRightRun) {
			if (MainApp.isRightErrorE1 || MainApp.isRightErrorE2
					|| MainApp.isRightErrorE3) {
				btn_bow2_start.setVisibility(View.GONE);
				ll_bow2_cooker.setVisibility(View.GONE);
				tv_error_programs_bow2.setVisibility(View.VISIBLE);
				tv_error_programs_bow2.setText(MainApp.rightCookState);
			} else {
				btn_bow2_start.setVisibility(View.GONE);
				ll_bow2_cooker.setVisibility(View.VISIBLE);
				tv_error_programs_bow2.setVisibility(View.GONE);
			}
		} else {
			ll_bow2_cooker.setVisibility(View.GONE);
			btn_bow2_start.setVisibility(View.VISIBLE);
		}

		// These values are written into MainApp by startCookerNow or the DIY handler when a pot
		// starts.
		tv_bow1_name.setText(MainApp.programNameLeft);
		tv_bow2_name.setText(MainApp.programNameRight);
		tv_bow1_temp.setText(MainApp.defaultLeftTemp);
		tv_bow1_time2.setText(MainApp.defaultLeftTime);
		tv_bow2_temp.setText(MainApp.defaultRightTemp);
		tv_bow2_time2.setText(MainApp.defaultRightTime);

	}

	@Override
	protected void initData() {
		// 设定时间
		if (!TextUtils.isEmpty(recipesTime)) {
			// A non-empty recipe time is written first; a non-empty defaultTime then overwrites
			// it.
			setDefaultTime(recipesTime);
		}
		// 设定时间
		if (!TextUtils.isEmpty(defaultTime)) {
			tv_bow1_time.setText(defaultTime);
		}

		service = BlueToothService.getInstance(this);
		// 实例化蓝牙数据帧工具类
		ble = new BleTransformerUtilsImpl();
		// 初始化时转数字
		String time = tv_bow1_time.getText().toString().trim();
		// The current text is converted to numbers, then back to strings, so later frames parse
		// plain digits.
		currentHour = String.valueOf(Contact.timeStr2Hour(time));
		currentMinute = String.valueOf(Contact.timeStr2Minute(time));
		// 设置一些监听
		setListener();
		// 设定温度
		if (!TextUtils.isEmpty(recipesTemperature)) {
			// The degree sign appended here is stripped again below and in startBow, e.g. "100"
			// becomes "100°", then "100" for Integer.parseInt.
			mNowTemp = recipesTemperature + "°";
		}
		// 设定温度
		if (!TextUtils.isEmpty(defaultTemp)) {
			mNowTemp = defaultTemp + "°";
		}
		String currentTemp = mNowTemp.substring(0, mNowTemp.length() - 1);
		// A selection frame is sent for each selected side (1 is right, 0 is left), so with both
		// selected the device receives two frames; the fixed argument 4 is passed unchanged.
		if (MainApp.isRightSelected) {
			// 右边的
			List<byte[]> bytes1 = ble.selectProgramBeforeRun(1, programsId,
					4, Integer.parseInt(currentHour),
					Integer.parseInt(currentMinute),
					Integer.parseInt(currentTemp), cb_bow1_wd.isChecked())
					.getList();
			service.sendBluetoothData(bytes1);
		}

		if (MainApp.isLeftSelected) {

			List<byte[]> bytes1 = ble.selectProgramBeforeRun(0, programsId,
					4, Integer.parseInt(currentHour),
					Integer.parseInt(currentMinute),
					Integer.parseInt(currentTemp), cb_bow1_wd.isChecked())
					.getList();
			service.sendBluetoothData(bytes1);
		}
	}

	/**
	 * 设置当前的时间
	 * 
	 * @param time
	 *            菜谱的时间
	 * */
	private void setDefaultTime(String time) {

		// TimeFormatt splits the recipe time into hour and minute strings, which are joined into
		// the "HH:MM" text that initData parses back.
		String hourStr = TimeFormatt.hourTime(time);
		String minuteStr = TimeFormatt.minuteTime(time);

		tv_bow1_time.setText(hourStr + ":" + minuteStr);

	}

	/**
	 * The popup's cancel and OK buttons are registered in adjustTime, because they exist only
	 * after the popup view is inflated.
	 */
	private void setListener() {
		btn_bow_start.setOnClickListener(this);
		tv_adjust_time.setOnClickListener(this);
		cb_bow1_wd.setOnClickListener(this);
		ll_recipes_des.setOnClickListener(this);
	}

	/**
	 * Handles both page buttons and popup buttons, because adjustTime registers this activity as
	 * the popup's listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_adjust_time:// 调整时间
			adjustTime();
			break;
		case R.id.cb_bow1_wd:
			keepWarm();
			break;
		case R.id.btn_start:

			startCook();
			break;
		case R.id.ll_recipes_des:
			goToRecipesDetail();
			break;
		case R.id.tv_adjust_time_canel:
			hidePop();
			break;
		case R.id.tv_adjust_time_ok:
			adjustCookTime();
			break;
		}
	}

	/**
	 * 跳转到菜谱步骤
	 * */
	private void goToRecipesDetail() {
		// Forwards the recipesMsg extra this page received and the DIY step list so the recipe
		// page can show them.
		Intent intent = new Intent(this, RecipesDetailActivity.class);
		RecipesMsgInfo recipesMsgInfo = (RecipesMsgInfo) getIntent()
				.getSerializableExtra("recipesMsg");
		// 传递对象
		Bundle recipesBundle = new Bundle();
		recipesBundle.putSerializable("recipesMsg", recipesMsgInfo);
		intent.putExtras(recipesBundle);
		// 传递对象
		Bundle stepBundle = new Bundle();
		stepBundle.putSerializable("step", (Serializable) mElectricCookerSteps);
		intent.putExtras(stepBundle);
		startActivity(intent);
	}

	/**
	 * 发送自定义菜谱步骤数据
	 * 
	 * @param leftOrRight
	 *            0 左边 1右边
	 * */
	private void sendDiyStep(int leftOrRight) {
		// The step count picks the packet chain: 0 shows a message, 1–5 steps go in one packet,
		// 6–15 start with the two-packet path (the handler adds a third packet above 10), and more
		// than 15 shows a limit message. E.g. 7 steps send steps 0–4, then 5–6, then start.
		int stepSize = mElectricCookerSteps.size();

		if (stepSize == 0) {
			WzhT.show(getString(R.string.no_step));
		} else {
			// 得到步骤信息
			mStepMsgs = getDiyStepMsgs(mElectricCookerSteps.size());

			if (stepSize <= 15) {
				if (stepSize <= 5) {
					// 只发送一包数据
					sendDiyFirst5Step(leftOrRight, mStepMsgs);
				} else if (stepSize > 5 && stepSize <= 10) {
					// 发送两包
					sendDiyMiddle5Step(leftOrRight, mStepMsgs);
				} else if (stepSize > 10 && stepSize <= 15) {
					// 可以发送三包
					sendDiyMiddle5Step(leftOrRight, mStepMsgs);
				}
			} else {
				WzhT.show(getString(R.string.recipes_max_step));
			}
		}

	}

	/**
	 * 发送最后5步的数据
	 * 
	 * @param leftOrRight
	 *            0左边 1 右边
	 * */
	private void sendDiyLast5Step(int leftOrRight, List<StepMsg> stepMsgs) {
		// Takes steps from index 10 onward, e.g. with 12 steps indices 10 and 11 form the third
		// packet.
		List<StepMsg> lastStepMsgs = stepMsgs.subList(10, mStepMsgs.size());
		// 发送数据
		List<byte[]> bytes0 = ble.send5StepThirdPart(leftOrRight, lastStepMsgs)
				.getList();
		// 发送蓝牙数据
		service.sendBluetoothData(bytes0);
		// 发送开始步骤
		sendStartDiyStep(leftOrRight);
	}

	/**
	 * 自定义菜谱发送中间5步的数据
	 * 
	 * @param leftOrRight
	 *            0 左边 1右边
	 * */
	private void sendDiyMiddle5Step(int leftOrRight, List<StepMsg> stepMsgs) {
		// Callers reach this only with more than five steps, so indices 0–4 always exist.
		List<StepMsg> firstStepMsgs = stepMsgs.subList(0, 5);
		List<StepMsg> middleStepMsgs = null;
		if (stepMsgs.size() <= 10) {
			middleStepMsgs = stepMsgs.subList(5, stepMsgs.size());
		} else if (stepMsgs.size() > 10) {
			middleStepMsgs = stepMsgs.subList(5, 10);
		}
		// 第一包数据
		List<byte[]> bytes0 = ble.send5StepFirstPart(leftOrRight, firstStepMsgs)
				.getList();
		// 发送蓝牙数据
		service.sendBluetoothData(bytes0);
		// 第二包数据
		List<byte[]> bytes1 = ble.send5StepSecondPart(leftOrRight,
				middleStepMsgs).getList();

		// The delayed SEND_MIDDLE5_STEP and SEND_LAST_STEP messages carry the side in arg1, so with
		// both sides selected each side's later packets go to that side.
		Message message = Message.obtain();
		message.arg1 = leftOrRight;
		message.obj = bytes1;
		message.what = SEND_MIDDLE5_STEP;
		// The second packet waits 200 ms after the first; the handler sends it and decides between
		// a third packet and the start frame.
		handler.sendMessageDelayed(message, 200);

	}

	/**
	 * 自定义菜谱发送5步的数据
	 * 
	 * @param leftOrRight
	 *            0 左边 1右边
	 * */
	private void sendDiyFirst5Step(int leftOrRight, List<StepMsg> stepMsgs) {
		// 第一包数据
		List<byte[]> bytes0 = ble.send5StepFirstPart(leftOrRight, stepMsgs)
				.getList();
		// 发送蓝牙数据
		service.sendBluetoothData(bytes0);
		// 发送开始步骤
		sendStartDiyStep(leftOrRight);
	}

	/**
	 * 发送开始DIY按钮
	 * */
	private void sendStartDiyStep(int leftOrRight) {
		// The frame carries the total step count; the message sets no arg1, because the
		// SEND_START_DIY_STEP case chooses the side from the MainApp selection flags, left first.
		List<byte[]> bytes1 = ble.sendStartDIY(leftOrRight,
				mElectricCookerSteps.size()).getList();
		Message message = Message.obtain();
		message.obj = bytes1;
		message.what = SEND_START_DIY_STEP;
		handler.sendMessageDelayed(message, 200);
	}

	/** 开始DIY步骤 */
	private static final int SEND_START_DIY_STEP = 0;

	/**
	 * Handler codes for the second DIY packet, the third DIY packet, and a normal program's
	 * delayed start frame.
	 */
	private static final int SEND_MIDDLE5_STEP = 1;

	private static final int SEND_LAST_STEP = 2;

	private static final int SEND_SECOND = 3;

	/**
	 * Created without a Looper argument in a field initializer, so it handles messages on the
	 * thread that built the activity; every delayed send above goes through it.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Final DIY step: sends the start frame, records the first step's temperature as the
			// pot's default temperature, marks the pot running, starts that side's service with
			// this page's intent extras and opens FitCookerNoCookerActivity. Only one side is
			// handled, left first.
			case SEND_START_DIY_STEP: {
				isStartCook = false;
				List<byte[]> bytes0 = (List<byte[]>) msg.obj;
				service.sendBluetoothData(bytes0);

				if (MainApp.isLeftSelected) {
					MainApp.defaultLeftTemp = mStepMsgs.get(0).getTemp() + "°";
					MainApp.isBowLeftRun = true;
					startService(new Intent(ProgramsDetailActivity.this, BowLeftStartService.class).putExtras(getIntent()));
				} else if (MainApp.isRightSelected) {
					MainApp.defaultRightTemp = mStepMsgs.get(0).getTemp() + "°";
					MainApp.isBowRightRun = true;
					startService(new Intent(ProgramsDetailActivity.this, BowRightStartService.class).putExtras(getIntent()));
				}
				startPager(FitCookerNoCookerActivity.class);
			}
				break;
			case SEND_MIDDLE5_STEP: {
				isStartCook = false;
				List<byte[]> bytes1 = (List<byte[]>) msg.obj;
				service.sendBluetoothData(bytes1);
				// Above 10 steps the third packet follows after another 200 ms, e.g. 12 steps:
				// first packet at 0 ms, second at 200, third at 400, start frame at 600.
				if (mStepMsgs.size() > 10) {
					handler.sendMessageDelayed(handler.obtainMessage(SEND_LAST_STEP, msg.arg1, 0), 200);
				} else {
					sendStartDiyStep(msg.arg1);
				}
			}
				break;
			case SEND_LAST_STEP: {
				isStartCook = false;
				sendDiyLast5Step(msg.arg1, mStepMsgs);
			}
				break;
			// Sends the start frame 450 ms after the selection frame and enables isStartCook, so
			// the device's reply with id 1 and content "2" now runs startCookerNow.
			case SEND_SECOND: {
				service.sendBluetoothData((List<byte[]>) msg.obj);
				isStartCook = true;
			}
				break;
			}
		}

	};

	/**
	 * Builds one StepMsg per recipe step with condition 1 and the integer time and temperature;
	 * stepSize must not exceed the list size, and an empty list gives null.
	 */
	private List<StepMsg> getDiyStepMsgs(int stepSize) {
		List<StepMsg> list = null;
		if (mElectricCookerSteps.size() > 0) {
			list = new ArrayList<StepMsg>();

			for (int i = 0; i < stepSize; i++) {
				String stepTime = mElectricCookerSteps.get(i).timeTotal;
				String stepTemp = mElectricCookerSteps.get(i).temperature;
				StepMsg stepMsg = new StepMsg();
				stepMsg.setCondition(1);
				stepMsg.setTemp(Integer.parseInt(stepTemp));
				stepMsg.setTime(Integer.parseInt(stepTime));
				list.add(stepMsg);
			}
		}
		return list;
	}

	/**
	 * 点击左边或者右边的保温按钮
	 * */
	private void keepWarm() {

		// Each selected side flips its own MainApp warm flag and sets the checkbox to match; with
		// both sides selected, the right side's flag decides the final checked state.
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
	}

	/**
	 * 开始工作
	 * */
	private void startCook() {

		// Nothing is sent until MainApp reports a successful Bluetooth read; the right side is
		// handled before the left when both are selected.
		if (!MainApp.isBlueReadSuccess) {
			WzhT.show(getString(R.string.read_failed));
		} else {
			if (MainApp.isRightSelected) {

				if (mIsFromRecipes) {
					sendDiyStep(1);
				} else {
					startBow(1);
				}

			}
			if (MainApp.isLeftSelected) {
				if (mIsFromRecipes) {
					sendDiyStep(0);
				} else {
					startBow(0);
				}
			}

		}
	}

	/** 开始工作 */
	private void startBow(int bow) {
		// Removes the trailing degree sign added in initData, e.g. "100°" becomes "100".
		String currentTemp = mNowTemp.substring(0, mNowTemp.length() - 1);

		List<byte[]> bytes1 = ble.selectProgramBeforeRun(bow, programsId,
				4, Integer.parseInt(currentHour),
				Integer.parseInt(currentMinute), Integer.parseInt(currentTemp),
				cb_bow1_wd.isChecked()).getList();
		// The start frame is built now but sent by the handler 450 ms after the selection frame.
		List<byte[]> bytes2 = ble.startCooking(bow).getList();

		service.sendBluetoothData(bytes1);
		Message msg = new Message();
		msg.what = SEND_SECOND;
		msg.obj = bytes2;
		handler.sendMessageDelayed(msg, 450);
	}

	/**
	 * 调整完成的时间
	 * */
	private void adjustCookTime() {

		// The picker values are padded to two digits, e.g. hour 7 and minute 5 give "07:05";
		// Integer.parseInt still reads "07" as 7.
		int hour = hourPicker.getValue();
		int minute = minutePicker.getValue();

		currentHour = String.valueOf(hour);
		currentMinute = String.valueOf(minute);
		if (currentHour.length() == 1) {
			currentHour = "0" + currentHour;
		}
		if (currentMinute.length() == 1) {
			currentMinute = "0" + currentMinute;
		}
		tv_bow1_time.setText(currentHour + ":" + currentMinute);
		hidePop();
	}

	private void hidePop() {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}

	/**
	 * 预约时间调整
	 * */
	private void adjustTime() {
		// The popup object is kept, but a new view with new pickers is inflated on each opening.
		if (pw == null) {
			pw = new PopupWindow();
		}
		View view = View.inflate(this, R.layout.pop_adjust_time, null);
		TextView tv_adjust_time_cancel = (TextView) view
				.findViewById(R.id.tv_adjust_time_canel);
		TextView tv_adjust_time_ok = (TextView) view
				.findViewById(R.id.tv_adjust_time_ok);

		hourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);
		minutePicker = (NumberPicker) view.findViewById(R.id.minute_picker);
		setNumberPicker();
		pw.setContentView(view);
		pw.setWidth(LayoutParams.MATCH_PARENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.pw_anim);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		// 在最下面显示
		pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		tv_adjust_time_cancel.setOnClickListener(this);
		tv_adjust_time_ok.setOnClickListener(this);

	}

	/**
	 * 设置步进器支持的最大值和最小值
	 * */
	private void setNumberPicker() {

		hourPicker.setMaxValue(mMaxHour);
		hourPicker.setMinValue(mMinHour);

		// At the minimum hour the minute floor is mMinMinute, at the maximum hour the minute cap is
		// mMaxMinute; any other hour allows minutes 0 to 59. onScrollStateChange reapplies this
		// rule whenever scrolling stops.
		minutePicker.setMaxValue(hourPicker.getValue() == mMaxHour ? mMaxMinute : 59);
		if (hourPicker.getValue() == mMinHour) {
			minutePicker.setMinValue(mMinMinute);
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
	 * Pads values below 10 with a zero, e.g. 5 shows as "05" and 12 stays "12".
	 */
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
		case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
			// E.g. bounds 0:30 to 2:00: hour 0 allows minutes 30–59, hour 1 allows 0–59, hour 2
			// allows only 0.
			minutePicker.setMaxValue(hourPicker.getValue() == mMaxHour ? mMaxMinute : 59);
			if (hourPicker.getValue() == mMinHour) {

				minutePicker.setMinValue(mMinMinute);

			} else {
				minutePicker.setMinValue(0);
			}
			break;
		case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	/**
	 * Parses the device JSON into ReceiveBlueDataInfo and handles it on the UI thread: id 1 with
	 * content "2" confirms a start, and id 15 returns each finished pot to its idle start button.
	 */
	@Override
	public void getBlueToothData(String json) {
		// 解析数据
		final ReceiveBlueDataInfo info = WzhGson
				.wzhfromJson(json, ReceiveBlueDataInfo.class);
		// 发送回主线程操作界面
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (info.id) {
				case 1:
					if ("2".equals(info.content)) {
						startCookerNow();
					}
					break;
				case 15:
					if (MainApp.isFinishLeft) {
						// 左边
						ll_bow1_cooker.setVisibility(View.GONE);
						btn_bow1_start.setVisibility(View.VISIBLE);
					}
					if (MainApp.isFinishRight) {
						// 右边
						ll_bow2_cooker.setVisibility(View.GONE);
						btn_bow2_start.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		});

	}

	/**
	 * 左边或者右边点击立即启动按钮之后所做的逻辑处理
	 * */
	private void startCookerNow() {
		// The fast-cooker flags for both sides are cleared on every start confirmation, even when
		// isStartCook is false.
		MainApp.isLeftFastCooker = false;
		MainApp.isRightFastCooker = false;

		// Only a normal program's start, armed by SEND_SECOND, proceeds; DIY starts are finished
		// in the handler instead.
		if (isStartCook) {
			Intent intent = new Intent(this, FitCookerNoCookerActivity.class);
			if (MainApp.isLeftSelected) {
				if (mIsFromRecipes) {
					intent.putExtra("isDiy1", true);
				}
				MainApp.programNameLeft = title;
				MainApp.isBowLeftRun = true;
				MainApp.defaultLeftTemp = mNowTemp;
				// Both sides take their name, temperature, time and warm flag from the same
				// widgets, so with both sides selected they store identical settings.
				MainApp.defaultLeftTime = tv_bow1_time.getText().toString();

				if (cb_bow1_wd.isChecked()) {
					MainApp.isWarmLeft = true;
				} else {
					MainApp.isWarmLeft = false;
				}

				MainApp.isInitBowLeft = false;
			}
			if (MainApp.isRightSelected) {
				if (mIsFromRecipes) {
					intent.putExtra("isDiy2", true);
				}
				MainApp.programNameRight = title;
				MainApp.isBowRightRun = true;
				MainApp.defaultRightTemp = mNowTemp;
				MainApp.defaultRightTime = tv_bow1_time.getText().toString();
				if (cb_bow1_wd.isChecked()) {
					MainApp.isWarmRight = true;
				} else {
					MainApp.isWarmRight = false;
				}
				MainApp.isInitBowRight = false;
			}

			startActivity(intent);
		}

	}

}
