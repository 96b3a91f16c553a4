/*
 * Runs the registration form: it fills the fields from a saved draft, requests an SMS verification
 * code, validates the input and posts the registration. After a code is sent, the handler and
 * waitVcode run a countdown from secondsLeft that disables the code button once per second and
 * restores it at zero. onDestroy stops that countdown and saves the draft to preferences, leaving
 * both password fields empty, and initData reads them back the next time the screen opens.
 */
package com.galdedex.electriccooker.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.model.ResponseModel;
import com.sytetor.utils.Installation;
import com.sytetor.utils.KeyBoardUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.CodeInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhL;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.HashMap;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.et_register_name)
	private EditText et_register_name;

	@ViewInject(R.id.et_register_phone)
	private EditText et_register_phone;

	@ViewInject(R.id.et_register_mail)
	private EditText et_register_mail;

	@ViewInject(R.id.et_register_pwd)
	private EditText et_register_pwd;

	@ViewInject(R.id.et_register_repwd)
	private EditText et_register_repwd;

	@ViewInject(R.id.et_register_code)
	private EditText et_register_code;

	@ViewInject(R.id.btn_register_code)
	private Button btn_register_code;

	@ViewInject(R.id.btn_register_finish)
	private Button btn_register_finish;

	@ViewInject(R.id.cb_register_content)
	private CheckBox cb_register_content;

	@ViewInject(R.id.tv_register_protol)
	private TextView tv_register_protol;

	/**
	 * Seconds left on the countdown; it goes down by 1 each tick and is set back to 60 when it
	 * reaches 0.
	 */
	private int secondsLeft = 60;

	/**
	 * Every message starts waitVcode, and waitVcode then schedules itself once per second on this
	 * same handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			waitVcode();
		}
	};

	@Override
	protected int layoutRes() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.register_title));
		isShowBack(false);
		isShowLeft(true);
		isShowRight(false);
	}

	@Override
	protected void initData() {
		setListener();
		//版权声明
		String copyright = "<a href=\"http://www.baidu.com\"><u>版权声明</u></a>";
		//隐私保护
		String privacy = "<a href=\"http://www.baidu.com\"><u>隐私保护</u></a>";
		// The agreement line is built from string resources and two HTML links; LinkMovementMethod
		// below lets those links respond to taps.
		tv_register_protol.setText(R.string.read_and_access);
		tv_register_protol.append(Html.fromHtml(copyright));
		tv_register_protol.append(getString(R.string.and));
		tv_register_protol.append(Html.fromHtml(privacy));
		tv_register_protol.append(getString(R.string.clause));
		tv_register_protol.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		// Each field starts empty unless a draft was saved; the password keys are always saved as
		// empty.
		String name = WzhSpUtil.getSp().getString("reg_name", "");
		String phone = WzhSpUtil.getSp().getString("reg_phone", "");
		String eMail = WzhSpUtil.getSp().getString("reg_eMail", "");
		String pwd = WzhSpUtil.getSp().getString("reg_pwd", "");
		String rePwd = WzhSpUtil.getSp().getString("reg_rePwd", "");
		String code = WzhSpUtil.getSp().getString("reg_code", "");
		boolean agree = WzhSpUtil.getSp().getBoolean("reg_agree", false);

		et_register_name.setText(name);
		et_register_phone.setText(phone);
		et_register_mail.setText(eMail);
		et_register_pwd.setText(pwd);
		et_register_repwd.setText(rePwd);
		et_register_code.setText(code);
		cb_register_content.setChecked(agree);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_code: // 验证码
			String phone = et_register_phone.getText().toString().trim();
			KeyBoardUtils.closeKeybord(et_register_phone, this);
			// An empty phone number and a failed Contact.isMobileNO check each show a hint, and no
			// request is sent.
			if (TextUtils.isEmpty(phone)) {
				WzhT.show(getString(R.string.phone_num));
			} else {
				if (!Contact.isMobileNO(phone)) {
					WzhT.show(getString(R.string.phone_error));
				} else {
					// 请求服务器发送短信验证码
					map = new HashMap<String, String>();
					map.put("phone", phone);
					// The form sends "type" as "1" with the phone number.
					map.put("type", "1");
					requestUrl(map, "http://203.0.113.1:8040/fitcooker_api/rbac/sys/electriccookerUser/sendCode",
							new AccessNetWork() {

						@Override
						public void doPost(ResponseModel rm, String json) {
							final CodeInfo info = WzhGson.wzhfromJson(json, CodeInfo.class);
							// The button is updated inside runOnUiThread, so these view changes
							// happen on the main thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// A code counts as sent only if the reply parses and includes
									// response.vcode; otherwise the failure hint is shown and the
									// button stays usable.
									if (info != null && info.response != null && info.response.vcode != null) {
										btn_register_code.setBackgroundResource(R.drawable.btn_vode_gray);
										btn_register_code.setText(secondsLeft + "s");
										btn_register_code.setEnabled(false);
										// The first countdown tick runs one second after this
										// message, so the button shows "60s" until then.
										handler.sendEmptyMessage(0);
									} else {
										WzhT.show(getString(R.string.get_vcode_fail));
									}
								}
							});
						}
					});
				}
			}
			break;
		case R.id.btn_register_finish: // 完成
			userRegister();
			break;
		}
	}

	private void setListener() {
		btn_register_code.setOnClickListener(this);
		btn_register_finish.setOnClickListener(this);
	};

	/**
	 * 倒计时验证码按钮
	 */
	private void waitVcode() {
		handler.postDelayed(new Runnable() {
			public void run() {
				// Example: starting at 60, the ticks show 59s, 58s and so on down to 0s, about one
				// second apart.
				secondsLeft--;
				btn_register_code.setEnabled(false);
				btn_register_code.setBackgroundResource(R.drawable.btn_vode_gray);
				btn_register_code.setText(secondsLeft + "s");
				// The next tick is scheduled before the zero check, so at zero the
				// removeCallbacksAndMessages call below is what stops it.
				waitVcode();

				// 倒计时结束时取消已排队的下一次计时并恢复按钮
				if (secondsLeft == 0) {
					handler.removeCallbacksAndMessages(null);
					btn_register_code.setEnabled(true);
					btn_register_code.setBackgroundResource(R.drawable.btn_long_sel);
					btn_register_code.setText(R.string.get_vcode);
					// Setting it back to 60 lets the next successful code request start a full
					// countdown again.
					secondsLeft = 60;
				}
			}
		}, 1000);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued ticks are removed first so none of them runs against views that are being
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		saveRegisterMsg();
	}

	/**
	 * 保存注册界面的信息
	 */
	private void saveRegisterMsg() {
		String name = et_register_name.getText().toString().trim();
		String phone = et_register_phone.getText().toString().trim();
		String eMail = et_register_mail.getText().toString().trim();
		String code = et_register_code.getText().toString().trim();
		boolean registerAgree = cb_register_content.isChecked();
		// Name, phone, email, code and the agreement box are saved as a draft so initData can
		// restore them.
		WzhSpUtil.putSp("reg_name", name);
		WzhSpUtil.putSp("reg_phone", phone);
		WzhSpUtil.putSp("reg_eMail", eMail);
		// Passwords are not kept: an empty value also clears one saved before
		WzhSpUtil.putSp("reg_pwd", "");
		WzhSpUtil.putSp("reg_rePwd", "");
		WzhSpUtil.putSp("reg_code", code);
		WzhSpUtil.putSp("reg_agree", registerAgree);
	}

	@Override
	public void setMenuMode() {
		// The sliding menu opens from the left on this screen.
		menu.setMode(SlidingMenu.LEFT);
	}

	/**
	 * 注册
	 */
	private void userRegister() {
		String name = et_register_name.getText().toString().trim();
		String phone = et_register_phone.getText().toString().trim();
		String eMail = et_register_mail.getText().toString().trim();
		String pwd = et_register_pwd.getText().toString().trim();
		String rePwd = et_register_repwd.getText().toString().trim();
		String code = et_register_code.getText().toString().trim();
		KeyBoardUtils.closeKeybord(et_register_name, RegisterActivity.this);
		// Email is the only optional field; every other field must be non-empty after trimming.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(rePwd)
				|| TextUtils.isEmpty(code)) {
			WzhT.show(getString(R.string.msg_no_finish));
		} else {
			// The trimmed password must be 6 to 16 characters, limits included: 5 characters are
			// rejected and 16 are accepted.
			if (pwd.length() < 6 || pwd.length() > 16) {
				WzhT.show(getString(R.string.pwd_limit));
			} else {
				// 密码与确认密码是否一样
				if (!pwd.equals(rePwd)) {
					// The checks run in order, and only the first one that fails shows its hint:
					// required fields, length, matching passwords, email format and then the
					// agreement box.
					WzhT.show(getString(R.string.pwd_diffent));
				} else {
					// 当邮箱不为空才需要进行邮箱的判断
					if (!TextUtils.isEmpty(eMail)) {
						// The email format is checked only when an email was entered.
						if (!Contact.checkEmail(eMail)) {
							WzhT.show(getString(R.string.email_wrong));
							return;
						}
					}

					// 判断用户是否同意《条款》
					if (!cb_register_content.isChecked()) {
						WzhT.show(getString(R.string.agree_clause));
					} else {
						map = new HashMap<String, String>();
						map.put("nickname", name);
						map.put("password", pwd);
						map.put("phone", phone);
						map.put("code", code);
						// The device's installation id from getInstallationId is sent as "token".
						map.put("token", this.getInstallationId());
						map.put("email", eMail);
						WzhL.e("token");
						// 请求服务器注册
						requestUrl(map, "http://203.0.113.1:8040/fitcooker_api/rbac/sys/electriccookerUser/register",
								new AccessNetWork() {

							@Override
							public void doPost(ResponseModel rm, String json) {
								// When the callback runs, a success message is shown and the
								// activity closes, which triggers onDestroy and saves the draft.
								WzhT.show(getString(R.string.register_success));
								finish();
							}
						});
					}
				}
			}
		}
	}

	/*
	 * 获取本机的安装标识
	 */
	public String getInstallationId() {

		// Installation.id is given the application context from MainApp rather than this activity.
		return Installation.id(MainApp.getInstance());
	}
}
