/*
 * Lets a user set a new password after a reset. It checks the two typed entries, then sends the
 * phone number and code it was opened with, plus the processed new password, to the server. The
 * screen closes when the request calls back. Views are bound by annotation injection in initView,
 * and the click handler attached in initData does all the work.
 */
package com.galdedex.electriccooker.activity;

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
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.HashMap;

public class ReplacePasswordActivity extends BaseActivity{
	
	@ViewInject(R.id.et_replace_pwd)
	private EditText et_replace_pwd;
	@ViewInject(R.id.et_replace_repwd)
	private EditText et_replace_repwd;
	@ViewInject(R.id.btn_replace_finish)
	private Button btn_replace_finish;
	@Override
	protected int layoutRes() {
		return R.layout.activity_replacepwd;
	}

	@Override
	protected void initView() {
		// Binds the @ViewInject fields; any use of them before this call finds them null.
		ViewUtils.inject(this,this);
		setTitle(getString(R.string.restart_pwd));
	}

	@Override
	protected void initData() {
		setListener();
	}

	private void setListener(){
		btn_replace_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pwd = et_replace_pwd.getText().toString().trim();
				String rePwd = et_replace_repwd.getText().toString().trim();
				if(TextUtils.isEmpty(pwd)||TextUtils.isEmpty(rePwd)){
					WzhT.show(getString(R.string.pwd_no_null));
					return;
				}
				if(!pwd.equals(rePwd)){
					WzhT.show(getString(R.string.pwd_diffent));
				}else{
					// Length is checked on the trimmed text, so 6 to 16 characters pass: "abc12"
					// (5) is refused, while a 16-character entry is sent.
					if(pwd.length()<6||pwd.length()>16){
						WzhT.show(getString(R.string.pwd_limit));
					}else {
						map = new HashMap<>();
						// Phone and code are taken unchecked from the Intent extras of whoever
						// opened this screen.
						map.put("phone", getIntent().getStringExtra("phone"));
						map.put("password", Contact.md5ForPwd(pwd));
						map.put("code", getIntent().getStringExtra("code"));
						KeyBoardUtils.closeKeybord(et_replace_pwd, ReplacePasswordActivity.this);
						requestUrl(map, "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/forgetPassward", new AccessNetWork() {

							@Override
							public void doPost(ResponseModel rm, String json) {
								WzhT.show(getString(R.string.password_change));
								finish();
							}
						});
					}
				}
			}
		});
	}
}
