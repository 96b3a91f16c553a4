/*
 * Changes the logged-in user's password. updatePwd validates the three fields, then posts the
 * token with the old and new passwords, each run through Contact.md5ForPwd. The screen closes when
 * the request calls back.
 */
package com.galdedex.electriccooker.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytetor.model.ResponseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.HashMap;

public class UpdatePwdActivity extends BaseActivity{

	@ViewInject(R.id.et_update_pwd)
	private EditText et_update_pwd;
	
	@ViewInject(R.id.et_update_new)
	private EditText et_update_new;
	@ViewInject(R.id.et_update_new_again)
	private EditText et_update_new_again;
	@ViewInject(R.id.btn_update_ok)
	private Button btn_update_ok;
	@Override
	protected int layoutRes() {
		return R.layout.activity_update_pwd;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this,this);
		setTitle(getString(R.string.my_update_pwd));
	}

	@Override
	protected void initData() {
		btn_update_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updatePwd();
			}
		});
	}

	private void updatePwd(){
		String oldPwd = et_update_pwd.getText().toString().trim();
		String newPwd = et_update_new.getText().toString().trim();
		String newPwdAgain = et_update_new_again.getText().toString().trim();
		// Checks run in order and each stops at its first failure: a missing field, then a
		// mismatch between the two new entries, then length.
		if(TextUtils.isEmpty(oldPwd)||TextUtils.isEmpty(newPwd)||TextUtils.isEmpty(newPwdAgain)){
			WzhT.show("输入的密码不完整!");
			return;
		}
		if(!newPwd.equals(newPwdAgain)){
			WzhT.show("两次输入的密码不一致");
			return;
		}
		// Only the new password's trimmed length is limited to 6–16; the old one just has to be
		// non-empty.
		if(newPwd.length()<6||newPwd.length()>16){
			WzhT.show("请在6-16位设置密码");
			return;
		}
		map = new HashMap<>();
		// The token is the value saved under "mac" in shared preferences.
		map.put("token", WzhSpUtil.getSp().getString("mac", ""));
		map.put("password", Contact.md5ForPwd(oldPwd));
		map.put("newPassword", Contact.md5ForPwd(newPwd));
		requestUrl(map, "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/updatePassword", new AccessNetWork() {
			
			// Reached through requestUrl's callback, which is where the success toast and finish
			// happen.
			@Override
			public void doPost(ResponseModel rm, String json) {
				WzhT.show("修改成功");
				finish();
			}
		});
	}
}
