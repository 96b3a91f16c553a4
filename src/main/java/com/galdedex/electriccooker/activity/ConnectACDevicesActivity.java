/*
 * Connects to the device passed from the previous screen. It starts the Bluetooth service with
 * that device and runs a looping search animation. A local database check for a stored link
 * password then repeats about once a second. The loop starts on the first "com.bluetooth.link"
 * broadcast, and a "com.bluetooth.linkFail" broadcast restarts the service. Once
 * MainApp.isBlueRead is true and a non-empty password is stored, the screen shows success and an
 * enter button that opens the cooking screen. onDestroy unregisters both receivers, drops pending
 * checks and stops the service unless it is connected.
 */
package com.galdedex.electriccooker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.dao.BlueToothDao;
import com.galdedex.electriccooker.domain.DevicesInfo;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.utils.WzhT;

/**
 * 01.
 * 连接AC智能电器
 * 02.
 * 如果有密码，则连接成功直接进入设备，如果没有密码，则先进行密码连接，获取到密码后再显示连接按钮点击进入设备
 */
public class ConnectACDevicesActivity extends BaseActivity {

	/**
	 * Read from the "device" extra, then handed to the service and used for the password lookup by
	 * address.
	 */
	private DevicesInfo device;
	private BlueToothDao mBlueToothDao;
	@ViewInject(R.id.btn_connect_ac)
	private Button btn_connect_ac;// 配对
	@ViewInject(R.id.tv_connect_ac_msg)
	private TextView tv_connect_ac_msg;
	@ViewInject(R.id.iv_transition)
	private ImageView iv_transition;
	private BlueToothReceiver receiver;// 蓝牙广播
	private String mLinkPwd;
	private AnimationDrawable animationDrawable;
	private boolean isRunning;
	public static boolean isScanDevice;
	private LinkFailBroadcastReceiver mLinkFailBroadcastReceiver;
	/**
	 *开启后台连接蓝牙后台服务
	 */
	private void startBlueToothService(){
		Intent intent = new Intent(this,BlueToothService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("device", device);
		intent.putExtras(bundle);
		startService(intent);
		isScanDevice = true;
	}
	@Override
	protected int layoutRes() {
		return R.layout.activity_connect_ac;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.add_devices));
		isShowRight(false);
		mBlueToothDao = new BlueToothDao(this);
	}

	@Override
	protected void initData() {
		// 蓝牙配对
		linkBlueTooth();
		// 接收蓝牙密码返回时的广播
		receiver = new BlueToothReceiver();
		// Each receiver registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.bluetooth.link");
		registerReceiver(receiver, filter);
		//接收后台service给的连接失败的广播
		mLinkFailBroadcastReceiver = new LinkFailBroadcastReceiver();
		IntentFilter filter1 = new IntentFilter("com.bluetooth.linkFail");
		registerReceiver(mLinkFailBroadcastReceiver, filter1);
	}

	/**
	 * 01.蓝牙连接操作
	 */
	private void linkBlueTooth() {
		// 从上一个界面获取信息
		device = (DevicesInfo) getIntent().getSerializableExtra("device");
		startBlueToothService();
		// 启动动画(显示搜索中...)
		iv_transition.setBackgroundResource(R.anim.changepic);
		animationDrawable = (AnimationDrawable) iv_transition.getBackground();
		// Not one-shot, so the animation loops until checkPassWord stops it. Stopping before
		// starting restarts it from the first frame.
		animationDrawable.setOneShot(false);
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		animationDrawable.start();
		btn_connect_ac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only becomes visible in the success state. For example, mLinkPwd of
				// "" gives the toast instead. Entry selects bow1 and not bow2, and this screen
				// then finishes.
				if (!"".equals(mLinkPwd)) {
					Intent intent = new Intent(ConnectACDevicesActivity.this,
							FitCookerNoCookerActivity.class);
					intent.putExtra("bow1", true);
					intent.putExtra("bow2", false);
					startActivity(intent);
					ConnectACDevicesActivity.this.finish();
				} else {
					WzhT.show( getString(R.string.flash));
				}
			}
		});
	}
	/** 检查密码 **/
	private void checkPassWord(){
		mLinkPwd = mBlueToothDao.findLinkBluetoothPwd(device.getBlueAddress()); // 去数据库查询是否存过密码
		// 01.有密码
		if (MainApp.isBlueRead && !"".equals(mLinkPwd)) {
			tv_connect_ac_msg.setText(R.string.device_conntet_success);
			btn_connect_ac.setVisibility(View.VISIBLE);
			animationDrawable.stop();
			iv_transition.setBackgroundResource(R.drawable.connect_2);
			// Drops every pending check, including chains started by earlier broadcasts, so the
			// send below leaves a single chain.
			handler.removeCallbacksAndMessages(null);
		}
		// The check is re-armed on every pass, so polling continues after success as well.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * what 0 schedules checkPassWord after 1000 ms; other values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 一秒后再次检查密码
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkPassWord();
					}
				}, 1000);
				return;
			}
		}
	};

	/**
	 * 02.广播的接收者
	 * 
	 */
	private class BlueToothReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's contents are not read; it only triggers a check cycle.
			handler.sendEmptyMessage(0);
		}
	}
	private class LinkFailBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			//连接失败再启动后台重连
			startBlueToothService();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		animationDrawable = null;
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if(mLinkFailBroadcastReceiver!=null){
			unregisterReceiver(mLinkFailBroadcastReceiver);
			mLinkFailBroadcastReceiver = null;
		}
		//蓝牙未连接时停止后台服务
		if(!MainApp.isBlueConnect) MainApp.getInstance().stopBlueToothService();
		isRunning = true;
		// Drops pending checks so checkPassWord does not run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
