/*
 * Settings screen that stores three on/off preferences (notifications, sound, vibration) and
 * switches the app and the connected cooker between Chinese and English. onResume reloads the
 * checkboxes and language marks from shared preferences each time the screen shows, and one shared
 * listener writes every toggle straight back under the same keys. A language tap opens a confirm
 * dialog. Only while Bluetooth is connected and a read has succeeded does it change the app
 * locale, send the language command, save the choice and reopen ConnectHistoryActivity. The
 * title-bar button leads to login or device scanning, depending on the stored login flag.
 */
package com.galdedex.electriccooker.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pribenia.ricecooker.BleTransformerUtilsImpl;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;
import com.galdedex.electriccooker.view.WzhDialog;

import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.cb_setting_ts)
	private CheckBox cb_setting_ts;
	@ViewInject(R.id.cb_setting_sound)
	private CheckBox cb_setting_sound;
	@ViewInject(R.id.cb_setting_zd)
	private CheckBox cb_setting_zd;
	@ViewInject(R.id.tv_setting_chinese)
	private TextView tv_setting_chinese;
	@ViewInject(R.id.tv_setting_eng)
	private TextView tv_setting_eng;
	private BlueToothService service;
	private BleTransformerUtilsImpl ble;
	@Override
	protected int layoutRes() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this,this);
		setTitle(getString(R.string.setting));
		isShowRight(true);
		isShowLeft(true);
		isShowBack(false);
		tv_function.setBackgroundResource(R.drawable.icon_add);
	}

	@Override
	protected void initData() {
		setListener();
		ble = new BleTransformerUtilsImpl();
		// service is the shared BlueToothService instance; ble builds the command byte lists that
		// it sends.
		service = BlueToothService.getInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showLocale();
		//推送通知
		boolean isNotify = WzhSpUtil.getSp().getBoolean("isNotify",true);
		cb_setting_ts.setChecked(isNotify);
		//提示音
		boolean isOpenSound = WzhSpUtil.getSp().getBoolean("isOpenSound",true);
		cb_setting_sound.setChecked(isOpenSound);
		//震动
		boolean isOpenVibrate = WzhSpUtil.getSp().getBoolean("isOpenVibrate",true);
		cb_setting_zd.setChecked(isOpenVibrate);
	}

	private void showLocale(){
		//中英文
		boolean isEnglish = WzhSpUtil.getSp().getBoolean("english", false);
		// Each drawable needs explicit bounds because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, does not size the drawable itself.
		Drawable checkedImg = getResources().getDrawable(R.drawable.icon_checked);  
		checkedImg.setBounds(0, 0, checkedImg.getMinimumWidth(), checkedImg.getMinimumHeight());  
		Drawable uncheckedImg = getResources().getDrawable(R.drawable.icon_unchecked);  
		uncheckedImg.setBounds(0, 0, uncheckedImg.getMinimumWidth(), uncheckedImg.getMinimumHeight());
		// Exactly one of the two rows gets the checked icon; with no stored value the Chinese row
		// is marked.
		if(isEnglish){
			tv_setting_chinese.setCompoundDrawables(uncheckedImg, null, null, null);
			tv_setting_eng.setCompoundDrawables(checkedImg, null, null, null);
		}else{
			tv_setting_chinese.setCompoundDrawables(checkedImg, null, null, null);
			tv_setting_eng.setCompoundDrawables(uncheckedImg, null, null, null);
		}
	}
	/**
	 * 发送指令
	 */
	private void sendBowLanguage(int languageId){
		// ble turns the language id into a list of byte packets, and the Bluetooth service
		// receives the whole list in one call.
		List<byte[]> bytes = ble.setLanguage(languageId).getList();
		service.sendBluetoothData(bytes);
	}
	/**
	 * CheckBox监听
	 */
	private void setListener() {
		CompoundButton.OnCheckedChangeListener listener = new SettingOnCheckedChangeListener();
		cb_setting_ts.setOnCheckedChangeListener(listener);
		cb_setting_sound.setOnCheckedChangeListener(listener);
		cb_setting_zd.setOnCheckedChangeListener(listener);

		tv_setting_chinese.setOnClickListener(this);
		tv_setting_eng.setOnClickListener(this);
		tv_function.setOnClickListener(this);
	}

	private class SettingOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// One listener serves all three boxes and maps each view id to its preference key;
			// other ids are ignored.
			switch (buttonView.getId()) {
			case R.id.cb_setting_ts:
				WzhSpUtil.putSp("isNotify", isChecked);
				break;
			case R.id.cb_setting_sound:
				WzhSpUtil.putSp("isOpenSound", isChecked);
				
				break;
			case R.id.cb_setting_zd:
				WzhSpUtil.putSp("isOpenVibrate", isChecked);
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_function:
			// Login state defaults to false, so without a stored flag the user gets a prompt and
			// is sent to LoginActivity.
			boolean isLogin = WzhSpUtil.getSp().getBoolean("isLogin",false);
			if(!isLogin){//未登录
				WzhT.show(getString(R.string.login));
				startPager(LoginActivity.class);
			}else{
				startPager(ScanDevicesActivity.class);
			}
			break;
		case R.id.tv_setting_chinese:
			showLocaleDialog(Locale.CHINESE,false);
			break;
		case R.id.tv_setting_eng:
			showLocaleDialog(Locale.ENGLISH,true);
			break;

		default:
			break;
		}
	}

	private void showLocaleDialog(final Locale locale,final boolean isEnglish){
		final WzhDialog dialog = new WzhDialog();
		dialog.showDialog(this, getString(R.string.select_language), false, "", new WzhDialog.WzhDialogOp() {

			@Override
			public void setOk() {
				// The dialog closes before the checks, so a refused change leaves only the toast.
				dialog.dismissDialog();
				if(!MainApp.isBlueConnect){
					WzhT.show(getResources().getString(R.string.connect_bow));
					return;
				}
				if(!MainApp.isBlueReadSuccess){
					WzhT.show(getString(R.string.read_failed));
					return;
				}
				// The locale changes only after both Bluetooth flags pass, so the app is not
				// switched while the command cannot be sent; the id sent is 1 for English and 9
				// otherwise.
				MainApp.getInstance().updateLocale(locale);
				//蓝牙发送指令
				if(isEnglish){
					sendBowLanguage(1);
				}else{
					sendBowLanguage(9);
				}
				WzhSpUtil.putSp("english", isEnglish);
				startPager(ConnectHistoryActivity.class);
				showLocale();
				finish();
				
			}

			@Override
			public void setCancel() {
			}
		});
	}
	
	@Override
	public void setMenuMode() {
		menu.setMode(SlidingMenu.LEFT);
	}
}
