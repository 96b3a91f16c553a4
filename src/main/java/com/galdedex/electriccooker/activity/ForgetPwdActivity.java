/*
 * Lets a user who forgot the password request a verification code for a phone number and then go
 * on to the reset screen. The code button validates the phone and posts it to the sendCode
 * endpoint. When the reply carries a code, it disables the button and starts a once-a-second
 * countdown run by handler and waitVcode. The finish button checks the phone and the typed code,
 * then passes both to ReplacePasswordActivity as the "phone" and "code" extras; the code itself is
 * not checked here.
 */
package com.galdedex.electriccooker.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytetor.model.ResponseModel;
import com.sytetor.utils.KeyBoardUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.CodeInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.HashMap;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener
{
	@ViewInject(R.id.et_forget_phone)
	private EditText et_forget_phone;
	@ViewInject(R.id.et_forget_code)
	private EditText et_forget_code;
	@ViewInject(R.id.btn_forget_getcode)
	private Button btn_forget_getcode;
	@ViewInject(R.id.btn_forget_finish)
	private Button btn_forget_finish;

	/**
	 * Seconds shown on the code button during the countdown; waitVcode lowers it each second and
	 * resets it to 60 once it reaches zero.
	 */
	private int secondsLeft = 60;

	@Override
	protected int layoutRes() {
		return R.layout.activity_forgetpwd;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.forget_pwd));
		isShowRight(false);
	}

	@Override
	protected void initData() {
		setListener();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops any pending countdown tick so no Runnable touches the views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	private void setListener() 
	{
		btn_forget_getcode.setOnClickListener(this);
		btn_forget_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_forget_getcode:
			getForgetVcode();
			break;
		case R.id.btn_forget_finish:
			updatePwd();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getForgetVcode()
	{
		String phone = et_forget_phone.getText().toString().trim();
		KeyBoardUtils.closeKeybord(et_forget_phone, this);

		// Empty and malformed numbers each show their own toast and return before any request is
		// made.
		if(TextUtils.isEmpty(phone))
		{
			WzhT.show(getString(R.string.phone_num));
			return;
		} else if(Contact.isMobileNO(phone) == false)
		{
			WzhT.show(getString(R.string.phone_error));
			return;
		} else
		{
			map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("type", "2");
			KeyBoardUtils.closeKeybord(et_forget_phone, this);
			String url = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/sendCode";
			requestUrl(map, url, new AccessNetWork()
			{
				@Override
				public void doPost(ResponseModel rm, String json)
				{
					final CodeInfo info = WzhGson.wzhfromJson(json, CodeInfo.class);
					// The parsed reply is applied inside runOnUiThread so the button changes run
					// on the main thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// A missing reply, response object or vcode counts as failure and
							// leaves the button enabled.
							if(null == info || null == info.response || null == info.response.vcode)
							{
								WzhT.show(getString(R.string.get_vcode_fail));
							} else
							{
								btn_forget_getcode.setBackgroundResource(R.drawable.btn_vode_gray);
								btn_forget_getcode.setText(secondsLeft + "s");
								btn_forget_getcode.setEnabled(false);
								// Message 0 only starts the countdown; handleMessage ignores the
								// message contents.
								handler.sendEmptyMessage(0);
							}
						}
					});
				}
			});
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			waitVcode();
		}
	};

	/**
	 * Each tick schedules the next one before it checks for zero. Starting at 60, the button reads
	 * 60s, then 59s one second later, and so on. On the tick that reaches 0,
	 * removeCallbacksAndMessages cancels the tick just scheduled, re-enables the button and resets
	 * secondsLeft, so the next request counts from 60 again.
	 */
	private void waitVcode()
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				secondsLeft--;
				btn_forget_getcode.setEnabled(false);
				btn_forget_getcode.setBackgroundResource(R.drawable.btn_vode_gray);
				btn_forget_getcode.setText(secondsLeft + "s");
				waitVcode();

				if(secondsLeft == 0)
				{
					handler.removeCallbacksAndMessages(null);
					btn_forget_getcode.setEnabled(true);
					btn_forget_getcode.setBackgroundResource(R.drawable.btn_long_sel);
					btn_forget_getcode.setText(getString(R.string.get_vcode));
					secondsLeft = 60;
				}
			}
		}, 1000);
	}

	/**
	 * 修改密码界面
	 */
	private void updatePwd()
	{
		String phone = et_forget_phone.getText().toString().trim();
		String code = et_forget_code.getText().toString().trim();

		// The phone format is checked before the empty-field check, so a bad number never reaches
		// the keyboard close or the empty check.
		if(Contact.isMobileNO(phone) == false)
		{
			WzhT.show(getString(R.string.phone_error));
		} else
		{
			KeyBoardUtils.closeKeybord(et_forget_phone, this);

			if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code))
			{
				WzhT.show(getString(R.string.msg_no_finish));
			} else
			{
				Intent intent = new Intent(ForgetPwdActivity.this, ReplacePasswordActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("code", code);
				startActivity(intent);
			}
		}
	}
}
