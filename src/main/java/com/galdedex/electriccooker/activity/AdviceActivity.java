/*
 * Implements a feedback form whose title-bar button sends the typed text to the server. The send
 * path closes the keyboard, requires login, rejects empty text, then posts. Its callback shows a
 * toast and closes the screen.
 */
package com.galdedex.electriccooker.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sytetor.model.ResponseModel;
import com.sytetor.utils.KeyBoardUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.HashMap;

public class AdviceActivity extends BaseActivity {

	@ViewInject(R.id.et_advice_msg)
	private EditText et_advice_msg;// 反馈文本信息

	@Override
	protected int layoutRes() {
		return R.layout.activity_advice;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.about_advice));
		isShowRight(true);
		tv_function.setText(R.string.advice_send);
	}

	@Override
	protected void initData() {
		tv_function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
	}

	private void sendMsg() {
		// Trimming makes whitespace-only input count as empty.
		String advice = et_advice_msg.getText().toString().trim();
		// The keyboard is closed before the checks so it is hidden even on the early returns.
		KeyBoardUtils.closeKeybord(et_advice_msg, this);
		if (!WzhSpUtil.getSp().getBoolean("isLogin", false)) {
			WzhT.show(getString(R.string.login));
			startPager(LoginActivity.class);
			return;
		}
		if (TextUtils.isEmpty(advice)) {
			WzhT.show( getString(R.string.write_advice));
			return;
		}
		map = new HashMap<>();
		// The token comes from the "mac" preference, or "" when it is unset.
		map.put("token", WzhSpUtil.getSp().getString("mac", ""));
		map.put("content", advice);
		requestUrl(
				map,
				"http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/feedBack",
				new AccessNetWork() {
					@Override
					public void doPost(ResponseModel rm, String json) {
						WzhT.show( "反馈成功");
						// The screen is finished from inside the request callback, so it stays
						// open until that callback runs.
						AdviceActivity.this.finish();
					}
				});
	}
}
