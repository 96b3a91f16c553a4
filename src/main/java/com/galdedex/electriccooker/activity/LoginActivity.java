/*
 * Signs a user in with phone or email and password, sending a device installation id as the token.
 * When the request returns, the reply's id, nickname, phone and email are saved with "isLogin"
 * true, ConnectHistoryActivity opens and this screen closes. The title-bar function text leads to
 * registration, and other links lead to password recovery or to ConnectHistoryActivity without
 * signing in. Back needs two presses within two seconds to close all activities.
 */
package com.galdedex.electriccooker.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.app.AppManager;
import com.sytetor.model.ResponseModel;
import com.sytetor.utils.Installation;
import com.sytetor.utils.KeyBoardUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.LoginInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	@ViewInject(R.id.et_login_phone)
	private EditText et_login_phone;
	@ViewInject(R.id.et_login_pwd)
	private EditText et_login_pwd;
	@ViewInject(R.id.btn_login)
	private Button btn_login;
	@ViewInject(R.id.tv_forget_pwd)
	private TextView tv_forget_pwd;
	@ViewInject(R.id.tv_look)
	private TextView tv_look;

	/**
	 * Times in milliseconds of the two latest back presses, the older one in slot 0.
	 */
	private long[] time=new long[2];

	@Override
	protected int layoutRes() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.login_title));
		tv_function.setText(R.string.register_title);
		isShowLeft(true);
		isShowBack(false);
	}

	@Override
	protected void initData() {
		setListener();
	}

	private void setListener()
	{
		btn_login.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		tv_function.setOnClickListener(this);
		tv_look.setOnClickListener(this);
		// Hides the keyboard for both fields whenever the sliding menu finishes opening.
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener()
		{
			@Override
			public void onOpened() 
			{
				KeyBoardUtils.closeKeybord(et_login_phone, LoginActivity.this);
				KeyBoardUtils.closeKeybord(et_login_pwd, LoginActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.tv_function: //去注册
			KeyBoardUtils.closeKeybord(et_login_phone, this);
			KeyBoardUtils.closeKeybord(et_login_pwd, this);
			startPager(RegisterActivity.class);
			break;
		case R.id.btn_login:
			userLogin();
			break;
		case R.id.tv_forget_pwd:
			startPager(ForgetPwdActivity.class);
			break;
		case R.id.tv_look:
			startPager(ConnectHistoryActivity.class);
			break;
		}
	}

	/**
	 * 用户登录
	 */
	private void userLogin()
	{
		KeyBoardUtils.closeKeybord(et_login_phone, this);
		KeyBoardUtils.closeKeybord(et_login_pwd, this);
		String phone = et_login_phone.getText().toString().trim();
		String pwd = et_login_pwd.getText().toString().trim();
		
		if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd))
		{
			WzhT.show(getString(R.string.phone_pwd_no_null));
		} else
		{
			map = new HashMap<String, String>();
			map.put("phoneOrEmail", phone);
			map.put("password", pwd);
			// Getting the token also stores the installation id under "mac".
			map.put("token", getInstallationId());

			String url = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/userLogin";
			requestUrl(map, url, new AccessNetWork()
			{
				@Override
				public void doPost(ResponseModel rm, String json) 
				{
					// Fields of the parsed reply go to shared storage through saveUserMsg;
					// GradeActivity and MyWalletActivity read "id" from there for their requests.
					LoginInfo info = WzhGson.wzhfromJson(json, LoginInfo.class);
					startPager(ConnectHistoryActivity.class);
					saveUserMsg(info.response.id,info.response.nickname,info.response.phone,info.response.email);
					finish();
				}
			});
		}
	}

	/**
	 * 登录信息保存本地
	 */
	private void saveUserMsg(String id,String userName,String phone,String email)
	{
		WzhSpUtil.putSp("id", id);
		WzhSpUtil.putSp("username", userName);
		WzhSpUtil.putSp("phone", phone);
		WzhSpUtil.putSp("email", email);
		// GuideActivity reads this flag to send later starts to ConnectHistoryActivity instead of
		// the login screen.
		WzhSpUtil.putSp("isLogin", true);
	}

	@Override
	public void setMenuMode() {
		menu.setMode(SlidingMenu.LEFT);
	}

	/**
	 * 获取设备安装标识，并保存本地
	 */
	public String getInstallationId()
	{
		WzhSpUtil.putSp("mac", Installation.id(MainApp.getInstance()));
		return Installation.id(MainApp.getInstance());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Shifts the previous press into slot 0. With presses at 10000 and 11500 ms, the gap
			// is 1500, under 2000, so all activities finish. On the very first press slot 0 still
			// holds 0, so the gap is large and only the toast shows.
			time[0] = time[1];
			time[1] = System.currentTimeMillis();
			if((time[1] - time[0]) < 2000){
				AppManager.getInstance().finishActivities();
			}else{
				WzhT.show(getString(R.string.again_out));
			}
		}
		// Back is always consumed, so the default back action never runs; other keys go to the
		// superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
