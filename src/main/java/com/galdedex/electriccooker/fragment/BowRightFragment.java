/*
 * Drives the right bowl of a two-bowl cooker from one fragment. Button taps and number-picker
 * popups become byte-packet lists, built by BleTransformerUtilsImpl and sent through the
 * BlueToothService singleton. The static MainApp fields are shared state: they are read to redraw
 * the screen and written whenever a command is sent. A quick start sends a program-selection
 * packet list at once and the start list 450 ms later through the handler. Time, temperature and
 * warming changes resend the running program with changeProgramWhenCooking. showDifferentView
 * switches between the idle and running layouts, and inside the running layout picks the error,
 * fast-cook or normal view and the cook-state icon.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnScrollListener;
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
import com.galdedex.electriccooker.utils.WzhL;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.List;

/**
 *
 * 右锅
 */
public class BowRightFragment extends WzhBaseFragment implements OnClickListener,Formatter,OnScrollListener{
	/**
	 * Message code the handler uses for the delayed start packets queued by sendStartCookData.
	 */
	private static final int SEND_SECOND = 0;
	@ViewInject(R.id.btn_fitcooker_programs)
	private Button btn_fitcooker_programs;
	@ViewInject(R.id.btn_quick_start)
	private Button btn_quick_start;
	@ViewInject(R.id.btn_bow1_stop)
	private Button btn_bow1_stop;
	@ViewInject(R.id.tv_bow1_currtemp)
	public TextView tv_bow1_currtemp;
	@ViewInject(R.id.tv_bow1_time)
	public TextView tv_bow1_time;
	@ViewInject(R.id.btn_fitcooker_recipes)
	private Button btn_fitcooker_recipes;
	@ViewInject(R.id.cb_bow1_wd)
	private CheckBox cb_bow1_wd;
	@ViewInject(R.id.tv_start_op1)
	private TextView tv_start_op1;
	@ViewInject(R.id.tv_start_op2)
	private TextView tv_start_op2;
	@ViewInject(R.id.tv_start_op3)
	private TextView tv_start_op3;
	@ViewInject(R.id.tv_start_op4)
	private TextView tv_start_op4;
	@ViewInject(R.id.tv_bow1_op)
	public TextView tv_bow1_op;
	@ViewInject(R.id.tv_adjust_time)
	private TextView tv_adjust_time;
	@ViewInject(R.id.tv_adjust_temp)
	private TextView tv_adjust_temp;
	@ViewInject(R.id.rl_diy_set_temp)
	private RelativeLayout rl_diy_set_temp;
	@ViewInject(R.id.rl_bow_time)
	private RelativeLayout rl_bow_time;
	
	@ViewInject(R.id.tv_cooker_cook)
	public TextView tv_cooker_cook;
	@ViewInject(R.id.iv_cook_status)
	private ImageView iv_cook_status;
	
	@ViewInject(R.id.iv_fast_cook)
	private ImageView iv_fast_cook;
	@ViewInject(R.id.ll_bow_error)
	private LinearLayout ll_bow_error;
	
	private BleTransformerUtilsImpl ble;
	private FitCookerNoCookerActivity activity;
	/**
	 * One popup shared by the time and temperature dialogs. It is created on first use and reused,
	 * so opening one dialog replaces the other's content.
	 */
	private PopupWindow pw;
	private NumberPicker temp_picker;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	
	private BlueToothService service;
	private AnimationDrawable mAnimationDrawable;
	private AnimationDrawable mFastAnim;
	/**
	 * False from the moment a start or warm change is issued. True once the delayed start packets
	 * are handed to the service, or after a stop.
	 */
	public boolean isStartCook;
	/**
	 * Tracks whether the four quick-start labels are visible, so the quick-start button can toggle
	 * them.
	 */
	public boolean isShowProgram;
	@ViewInject(R.id.sv_cooker)
	private ScrollView sv_cooker;
	@ViewInject(R.id.tv_error_tip)
	private TextView tv_error_tip;
	@ViewInject(R.id.tv_error_content)
	private TextView tv_error_content;
	@ViewInject(R.id.ll_nocooker_content)
	private LinearLayout ll_nocooker_content;
	/**
	 * 0 means the fast-cook animation is not running. It is set to 1 after starting it, so
	 * repeated redraws don't restart it, and reset to 0 when fast mode or an error view ends.
	 */
	private int fastCookAnimNum = 0;
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_SECOND://发送第二条数据
				// The cast holds because sendStartCookData, the only sender of SEND_SECOND, puts a
				// List<byte[]> in msg.obj.
				service.sendBluetoothData((List<byte[]>) msg.obj);
				isStartCook = true;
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
		// Must come first, because every @ViewInject field stays null until it runs, and the label
		// setup below uses them.
		ViewUtils.inject(this, rootView);
		// The fragment assumes it is hosted by FitCookerNoCookerActivity. Any other host throws
		// ClassCastException here.
		activity = (FitCookerNoCookerActivity) getActivity();
		service = BlueToothService.getInstance();
		ble = new BleTransformerUtilsImpl();
		// The label indices 3, 7, 8 and 1 match the program ids onClick passes for each label.
		// This keeps the program name shown and the program sent in step.
		tv_start_op1.setText(Contact.PROGRAM_NAMES[3]);
		tv_start_op2.setText(Contact.PROGRAM_NAMES[7]);
		tv_start_op3.setText(Contact.PROGRAM_NAMES[8]);
		tv_start_op4.setText(Contact.PROGRAM_NAMES[1]);
	}
	@Override
	public void onResume() {
		super.onResume();
		//设置Tab显示
		showDifferentView(MainApp.isBowRightRun);
		//同步数据
		// The stop only cancels the left bowl's preset, so it is not sent while the left bowl runs.
		if(!MainApp.isUpdateBow){
			// Both branches need the activity. The right-bowl branch wins whenever the right bowl
			// is initialised. Index 1 is the bowl index every right-bowl command in this fragment
			// uses.
			if((activity != null && MainApp.isInitBowRight)){
				List<byte[]> bytes = ble.selectProgramBeforeRun(1, 13, 4, 0, 30, 50, true).getList();
				service.sendBluetoothData(bytes);
			}else if((activity != null && MainApp.isInitBowLeft && !MainApp.isBowLeftRun)){
				List<byte[]> bytes = ble.stopCooking(0).getList();
				service.sendBluetoothData(bytes);
			}
		}
		
		// Re-syncs the checkbox from the shared flag on every resume, so a warming change made
		// elsewhere shows here.
		if(MainApp.isWarmRight){
			cb_bow1_wd.setChecked(true);
		}else{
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
		// Flips the shared warming flag and the box together. When warming is turned off while
		// isRightFinishWarm is set, a stop is sent first. Either way, the current program is then
		// resent with the new warming flag.
		cb_bow1_wd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isStartCook = false;
				if(!MainApp.isWarmRight){
					MainApp.isWarmRight = true;
					cb_bow1_wd.setChecked(true);
				}else{
					MainApp.isWarmRight = false;
					cb_bow1_wd.setChecked(false);
					if(MainApp.isRightFinishWarm){
						sendStopCookData(false);
					}
				}
				// Reads the time from the activity's mirror label, which setTimeChange keeps in
				// the "HH:MM" form it writes.
				String currentTime = activity.tv_bow2_time2.getText().toString();
				int currentHour = Contact.timeStr2Hour(currentTime);
				int currentMinute = Contact.timeStr2Minute(currentTime);
				WzhL.e(currentHour+":"+currentMinute);
				changeSendData(MainApp.isWarmRight,currentHour,currentMinute);
			}
		});
	}
	
	/**
	 * Resends the running program with a new time and warming flag, reusing the temperature shown
	 * on screen. If that text is empty, only a toast is shown and nothing is sent.
	 */
	private void changeSendData(boolean isChecked,int hour,int minute){
		String currentTemp = tv_bow1_currtemp.getText().toString();
		if(TextUtils.isEmpty(currentTemp)){
			WzhT.show(context.getString(R.string.time_no_null));
		}else{
			// The temperature text such as "60°" is turned into an int by Contact.tempStr2Int
			// before it is packed.
			List<byte[]> bytes = ble.changeProgramWhenCooking(1,
					hour, minute, Contact.tempStr2Int(currentTemp),isChecked).getList();
			service.sendBluetoothData(bytes);
		}
	}
	@Override
	public void onClick(View v) {
		// Handles both the fragment's own buttons and the popup buttons, which adjustTime and
		// adjustTemp register with this same listener.
		switch (v.getId()) {
		case R.id.tv_adjust_temp:
			//调整温度
			adjustTemp();
			break;
		case R.id.tv_adjust_time://调整时间
			adjustTime();
			break;
		case R.id.btn_fitcooker_recipes:
			startPager(RecipesActivity.class);
			break;
		case R.id.btn_fitcooker_programs:
			startPager(ProgramsActivity.class);
			break;
		case R.id.btn_quick_start://快速选项
			if(isShowProgram){
				hideBowPrograms();
			}else{
				showBowPrograms();
			}
			break;
		case R.id.tv_start_op1:
			// Only the fourth option is flagged as fast cooking. That flag makes showDifferentView
			// hide the time and temperature rows and play the fast-cook animation.
			fastStartProgram(tv_start_op1,false,3);
			break;
		case R.id.tv_start_op2:
			fastStartProgram(tv_start_op2,false,7);
			break;
		case R.id.tv_start_op3:
			fastStartProgram(tv_start_op3,false,8);
			break;
		case R.id.tv_start_op4:
			fastStartProgram(tv_start_op4,true,1);
			break;
		case R.id.btn_bow1_stop://停止
			sendStopCookData(false);
			break;
		// Cancel only dismisses the popup, so the device keeps its current settings.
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
		}
	}
	/**
	 * 快速启动
	 */
	private void fastStartProgram(TextView tv,boolean isFastCooker,int programId) {
		// Nothing is changed or sent until the device data has been read.
		if(!MainApp.isBlueReadSuccess){
			WzhT.show(getString(R.string.read_failed));
			return;
		}
		rl_diy_set_temp.setVisibility(View.GONE);
		// The tapped label becomes the program name that showDifferentView later displays.
		MainApp.programNameRight =  tv.getText().toString();
		cb_bow1_wd.setChecked(true);
		// Quick starts always send warming on, so the stored flag follows the box.
		MainApp.isWarmRight = true;
		MainApp.isRightFastCooker = isFastCooker;
		// Default time and temperature come from PROGRAM_TIMES and PROGRAM_TEMP at the same index
		// as the program id.
		sendStartCookData(programId,Contact.timeStr2Hour(Contact.PROGRAM_TIMES[programId]),Contact.timeStr2Minute(Contact.PROGRAM_TIMES[programId]),Contact.tempStr2Int(Contact.PROGRAM_TEMP[programId]));
	}
	/**
	 * The picker value, in the range 35 to 100, is stored with a degree sign. For example, 60
	 * becomes "60°" in MainApp.defaultRightTemp. It is sent only if a cooking time is already
	 * displayed.
	 */
	private void adjustCookTemp() {
		int temp = temp_picker.getValue();
		MainApp.defaultRightTemp = temp+"°";
		tv_bow1_currtemp.setText(MainApp.defaultRightTemp);
		hidePop();
		String time = tv_bow1_time.getText().toString();
		if(!TextUtils.isEmpty(time)){
			int hour = Contact.timeStr2Hour(time);
			int minute = Contact.timeStr2Minute(time);
			changeSendData(cb_bow1_wd.isChecked(),hour,minute);
		}
	}
	
	/**
	 * With isFinish true, only local state is reset, for a cook that has already ended. With
	 * false, a stop for index 1 is also sent. Both paths clear the program name and mark the bowl
	 * stopped.
	 */
	public void sendStopCookData(boolean isFinish) {
		//重置相关状态
		MainApp.programNameRight = "";
		MainApp.isBowRightStop = true;
		MainApp.isBowRightRun = false;
		if(!isFinish){
			List<byte[]> bytes = ble.stopCooking(1).getList();
			service.sendBluetoothData(bytes);
		}
		isStartCook = true;
	}
	
	/**
	 * Sends the selection packets now and queues the start packets to go 450 ms later, so the two
	 * lists never go out together. isStartCook stays false until the handler sends the second
	 * list.
	 */
	private void sendStartCookData(int programsId,int hour,int minute,int defalutTemp){
		isStartCook = false;
		List<byte[]> bytes0 = ble.selectProgramBeforeRun(1, programsId, 4, hour, minute, defalutTemp, true).getList();
		List<byte[]> bytes1 = ble.startCooking(1).getList();
		service.sendBluetoothData(bytes0);
		Message msg = new Message();
		msg.what = SEND_SECOND;
		msg.obj = bytes1;
		handler.sendMessageDelayed(msg,450);
		//勾选上保温
		cb_bow1_wd.setChecked(true);
		// Ints become strings for padding. For example, hour 1 and minute 30 display as "01:30".
		setTimeChange(hour+"", minute+"");
		MainApp.defaultRightTemp = defalutTemp+"°";
	}

	/**
	 * The display is updated before the command is sent, and the popup closes last. For example,
	 * pickers at 2 and 5 show "02:05" and send hour 2, minute 5.
	 */
	private void adjustCookTime(){
		int hour = hourPicker.getValue();
		int minute = minutePicker.getValue();
		String currentHour = String.valueOf(hour);
		String currentMinute = String.valueOf(minute);
		setTimeChange(currentHour,currentMinute);
		changeSendData(cb_bow1_wd.isChecked(),Integer.parseInt(currentHour),Integer.parseInt(currentMinute));
		hidePop();
	}
	
	/**
	 * 改变显示并改变记录内容
	 * @param currentHour
	 * @param currentMinute
	 */
	private void setTimeChange(String currentHour,String currentMinute) {
		// Single-digit parts get a leading zero, so "5" becomes "05". Longer strings pass
		// unchanged.
		MainApp.defaultRightTime = (currentHour.length()==1?"0"+currentHour:currentHour)+":"+(currentMinute.length() == 1?"0"+currentMinute:currentMinute);
		tv_bow1_time.setText(MainApp.defaultRightTime);
		// The activity's label is kept in step because the warming toggle reads its time from
		// there.
		activity.tv_bow2_time2.setText(MainApp.defaultRightTime);
	}
	private void hidePop() {
		if(pw != null && pw.isShowing()){
			pw.dismiss();
		}
	}
	/**
	 * When running, the error flags are checked in the order E1, E2, E3, then fast cook, then the
	 * normal view. Next the program name and temperature are applied, then the cook-state icon.
	 * When idle, the cooker view is hidden and the program name is cleared.
	 */
	public void showDifferentView(boolean isStart){
		if(isStart){//如果机器正在运行的话
			sv_cooker.setVisibility(View.VISIBLE);
			ll_nocooker_content.setVisibility(View.GONE);
			// The whole running view is skipped while activity is null, which is the case before
			// initView runs.
			if(activity != null){
				if(MainApp.isRightErrorE1){
					bowErrorTip(context.getString(R.string.error_tip)+"E1",context.getString(R.string.E1_tip));
					MainApp.programNameRight = "E1";
				}else if(MainApp.isRightErrorE2){
					bowErrorTip(context.getString(R.string.error_tip)+"E2",context.getString(R.string.E2_tip));
					MainApp.programNameRight = "E2";
				}else if(MainApp.isRightErrorE3){
					bowErrorTip(context.getString(R.string.error_tip)+"E3",context.getString(R.string.E3_tip));
					MainApp.programNameRight = "E3";
				}else if(MainApp.isRightFastCooker){//如果是快速煮
					btn_bow1_stop.setVisibility(View.VISIBLE);
					ll_bow_error.setVisibility(View.GONE);
					rl_diy_set_temp.setVisibility(View.GONE);
					rl_bow_time.setVisibility(View.GONE);
					iv_fast_cook.setVisibility(View.VISIBLE);
					// Starts the looping fast-cook animation only on the first redraw in fast
					// mode.
					if(fastCookAnimNum == 0){
						iv_fast_cook.setBackgroundResource(R.anim.anim_fast_cook);
						mFastAnim = (AnimationDrawable) iv_fast_cook.getBackground();
						mFastAnim.setOneShot(false);
						mFastAnim.start();
						fastCookAnimNum++;
					}
				}else{
					// Leaving fast mode stops the fast animation and drops it, so a later fast
					// cook builds a fresh one.
					if(mFastAnim != null && mFastAnim.isRunning()){
						mFastAnim.stop();
						mFastAnim = null;
					}
					btn_bow1_stop.setVisibility(View.VISIBLE);
					ll_bow_error.setVisibility(View.GONE);
					rl_bow_time.setVisibility(View.VISIBLE);
					iv_fast_cook.setVisibility(View.GONE);
					fastCookAnimNum = 0;
				}
				
				// Only the DIY program shows the user temperature. Every other program shows "0°".
				if(MainApp.programNameRight != null && MainApp.defaultRightTime!=null){
					tv_bow1_op.setText(MainApp.programNameRight);
					if("DIY".equals(MainApp.programNameRight)){
						rl_diy_set_temp.setVisibility(View.VISIBLE);
						tv_bow1_currtemp.setText(MainApp.defaultRightTemp);
					}else{
						rl_diy_set_temp.setVisibility(View.GONE);
						tv_bow1_currtemp.setText("0°");
					}
				}
				// The state is compared against localized resource strings, so it must be stored
				// with those same strings. An unmatched state keeps the white background and
				// leaves any running animation as it is.
				if(MainApp.rightCookState != null){
					tv_adjust_time.setVisibility(View.VISIBLE);
					iv_cook_status.setVisibility(View.VISIBLE);
					iv_cook_status.setBackgroundColor(Color.WHITE);
					tv_cooker_cook.setText(MainApp.rightCookState);
					if("E1".equals(MainApp.rightCookState)){
						stopAnim();
						iv_cook_status.setBackgroundColor(Color.WHITE);
					}else if("E2".equals(MainApp.rightCookState)){
						stopAnim();
						iv_cook_status.setBackgroundColor(Color.WHITE);
					}else if("E3".equals(MainApp.rightCookState)){
						stopAnim();
						iv_cook_status.setBackgroundColor(Color.WHITE);
					}else if(context.getString(R.string.cooking).equals(MainApp.rightCookState)){
						iv_cook_status.setBackgroundResource(R.drawable.ing_icon);
					}else if(context.getString(R.string.reheart).equals(MainApp.rightCookState)){
						// The adjust-time button is hidden while reheating and while keeping warm.
						tv_adjust_time.setVisibility(View.GONE);
						stopAnim();
						iv_cook_status.setBackgroundResource(R.drawable.ing_icon);
					}else if(context.getString(R.string.waiting_product).equals(MainApp.rightCookState)){
						stopAnim();
						iv_cook_status.setBackgroundResource(R.drawable.ing_icon);
					}else if(context.getString(R.string.keep_warm).equals(MainApp.rightCookState)){
						tv_adjust_time.setVisibility(View.GONE);
						stopAnim();
						iv_cook_status.setBackgroundResource(R.drawable.keep_warm_icon);
					}else if(context.getString(R.string.reservation_timer).equals(MainApp.rightCookState)){//预约
						stopAnim();
						playCookAnim(R.anim.anim_reservation);
					}else if(context.getString(R.string.boost).equals(MainApp.rightCookState)){
						stopAnim();
						playCookAnim(R.anim.anim_boost);
					}
				}
			}
		}else{
			// The status animation is stopped here but not set to null.
			rl_diy_set_temp.setVisibility(View.GONE);
			tv_adjust_time.setVisibility(View.GONE);
			if(mAnimationDrawable != null){
				mAnimationDrawable.stop();
			}
			sv_cooker.setVisibility(View.GONE);
			iv_cook_status.setVisibility(View.GONE);
			ll_nocooker_content.setVisibility(View.VISIBLE);
			tv_cooker_cook.setText(MainApp.rightCookState);
			MainApp.programNameRight = "";
		}
		// Runs in both branches and overrides the earlier label text. In the error cases the label
		// shows the error code that was stored in programNameRight.
		tv_bow1_op.setText(MainApp.programNameRight);
	}

	/**
	 * Hides every control, including the stop button, and shows the error panel. The fast-cook
	 * counter is reset so the animation restarts after the error clears.
	 */
	private void bowErrorTip(String title, String content) {
		iv_fast_cook.setVisibility(View.GONE);
		rl_diy_set_temp.setVisibility(View.GONE);
		rl_bow_time.setVisibility(View.GONE);
		btn_bow1_stop.setVisibility(View.GONE);
		ll_bow_error.setVisibility(View.VISIBLE);
		fastCookAnimNum = 0;
		if(mFastAnim != null && mFastAnim.isRunning()){
			mFastAnim.stop();
			mFastAnim = null;
		}
		tv_error_tip.setText(title);
		tv_error_content.setText(content);
	}
	private void stopAnim(){
		if(mAnimationDrawable != null){
			mAnimationDrawable.stop();
			mAnimationDrawable = null;
		}
	}
	/**
	 * animId must resolve to an AnimationDrawable, or the cast throws. The drawable loops until
	 * stopAnim or the idle branch stops it.
	 */
	private void playCookAnim(int animId){
		iv_cook_status.setBackgroundResource(animId);
		mAnimationDrawable = (AnimationDrawable) iv_cook_status.getBackground();
		mAnimationDrawable.setOneShot(false);
		mAnimationDrawable.start();
	}
	/**
	 * 显示右锅的主菜单
	 */
	private void showBowPrograms(){
		tv_start_op1.setVisibility(View.VISIBLE);
		tv_start_op2.setVisibility(View.VISIBLE);
		tv_start_op3.setVisibility(View.VISIBLE);
		tv_start_op4.setVisibility(View.VISIBLE);
		isShowProgram = true;
	}
	/**
	 * 隐藏右锅的主菜单
	 */
	private void hideBowPrograms(){
		// INVISIBLE keeps the labels' space in the layout, so the screen does not shift when they
		// are toggled.
		tv_start_op1.setVisibility(View.INVISIBLE);
		tv_start_op2.setVisibility(View.INVISIBLE);
		tv_start_op3.setVisibility(View.INVISIBLE);
		tv_start_op4.setVisibility(View.INVISIBLE);
		isShowProgram = false;
	}
	/**
	 * A fresh layout is inflated on each call, so hourPicker and minutePicker always point at the
	 * pickers in the popup currently shown.
	 */
	private void adjustTime() {
		if(pw == null){
			pw = new PopupWindow();
		}
		View view = View.inflate(context, R.layout.pop_adjust_time, null);
		TextView tv_adjust_time_cancel = (TextView) view.findViewById(R.id.tv_adjust_time_canel);
		TextView tv_adjust_time_ok = (TextView) view.findViewById(R.id.tv_adjust_time_ok);
		hourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);
		minutePicker = (NumberPicker) view.findViewById(R.id.minute_picker);
		//设置参数
		setNumberPicker();
		pw.setContentView(view);
		pw.setWidth(LayoutParams.MATCH_PARENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.pw_anim);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.showAtLocation(view, Gravity.BOTTOM,0, 0);
		tv_adjust_time_cancel.setOnClickListener(this);
		tv_adjust_time_ok.setOnClickListener(this);
	} 
	/**
	 * 设置右锅数字控件
	 */
	private void setNumberPicker() {
		// Limits come from the activity's right-bowl fields. Without an activity, the pickers keep
		// their default ranges.
		if(activity != null){
			hourPicker.setMaxValue(activity.mRightMaxHour);
			hourPicker.setMinValue(activity.mRightMinHour);
			minutePicker.setMaxValue(activity.mRightMaxMinute);
			// At hour 0, the minute minimum is raised to mRightMinMinute so the total can't go
			// below it. onScrollStateChange updates this rule after each scroll.
			if(hourPicker.getValue() == 0){
				minutePicker.setMinValue(activity.mRightMinMinute);
			}
			hourPicker.setFormatter(this);
			minutePicker.setFormatter(this);
			hourPicker.setOnScrollListener(this);
			minutePicker.setOnScrollListener(this);
			hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}
	}
	@Override 
	public String format(int value) {
		String str=String.valueOf(value);  
		   if(value<10){  
		       str="0"+str;  
		   }  
		   return str;  
	}
	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if(hourPicker.getValue() == 0){
				minutePicker.setMinValue(activity.mRightMinMinute);
			}else{
				minutePicker.setMinValue(0);
			}
			break;
		}
	}
	
	/**
	 * The popup is shown before its buttons and picker are wired. This works because the listener
	 * and range setup only touch views inside the inflated layout.
	 */
	private void adjustTemp() {
		View view = View.inflate(context, R.layout.pop_adjust_temp, null);
		showPop(view);
		//准备控件
		TextView tv_adjust_temp_cancel = (TextView) view.findViewById(R.id.tv_adjust_temp_canel);
		TextView tv_adjust_temp_ok = (TextView) view.findViewById(R.id.tv_adjust_temp_ok);
		temp_picker = (NumberPicker) view.findViewById(R.id.temp_picker);
		//监听
		tv_adjust_temp_cancel.setOnClickListener(this);
		tv_adjust_temp_ok.setOnClickListener(this);
		//设置
		setTempNumberPicker();
	}
	/**
	 * 显示poppuwindow
	 * @param view
	 */
	private void showPop(View view) {
		if(pw == null){
			pw = new PopupWindow();
		}
		pw.setContentView(view);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setWidth(LayoutParams.MATCH_PARENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setAnimationStyle(R.style.pw_anim);
		pw.showAtLocation(view, Gravity.BOTTOM,0, 0);
	}
	/**
	 * 设置数字选择器
	 */
	private void setTempNumberPicker() {
		// The temperature can be set from 35 to 100. adjustCookTemp reads the chosen value from
		// here.
		temp_picker.setMaxValue(100);
		temp_picker.setMinValue(35);
		temp_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}
}
