/*
 * Shows the signed-in user's name, phone, email, level and wallet, and fetches them again on every
 * onResume through BaseActivity.requestUrl, whose callbacks write straight into the injected
 * TextViews. ViewUtils.inject fills those fields in initView, which BaseActivity runs before
 * initData and before any resume. Taps on the level and wallet rows pass the text on screen to the
 * next screen, so that screen gets whatever was last loaded, or the layout's own text if no reply
 * has come yet. Logout waits for the server's reply before it clears stored user keys and opens
 * LoginActivity.
 */
package com.galdedex.electriccooker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sytetor.model.ResponseModel;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.GoldInfo;
import com.galdedex.electriccooker.domain.GradeInfo;
import com.galdedex.electriccooker.domain.UserMsgInfo;
import com.galdedex.electriccooker.http.HttpUtil;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.WzhSpUtil;

import java.util.HashMap;

/**
 * 我的
 */
public class MyActivity extends BaseActivity implements View.OnClickListener
{
	@ViewInject(R.id.tv_my_name)
	private TextView tv_my_name;
	@ViewInject(R.id.tv_my_phone)
	private TextView tv_my_phone;
	@ViewInject(R.id.tv_my_email)
	private TextView tv_my_email;
	@ViewInject(R.id.tv_my_grade)
	private TextView tv_my_grade;
	@ViewInject(R.id.tv_my_wallet)
	private TextView tv_my_wallet;

	@Override
	protected int layoutRes()
	{
		return R.layout.activity_my;
	}

	@Override
	protected void initView()
	{
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.mine));
		isShowLeft(true);
		isShowRight(false);
		isShowBack(false);
	}

	@Override
	protected void initData()
	{
		findViewById(R.id.tv_my_edit).setOnClickListener(this);
		findViewById(R.id.tv_my_pwd).setOnClickListener(this);
		findViewById(R.id.ll_my_grade).setOnClickListener(this);
		findViewById(R.id.ll_my_wallet).setOnClickListener(this);
		findViewById(R.id.btn_my_logout).setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The request runs in onResume so that changes made on EditUserActivity or
		// UpdatePwdActivity show on return; the token sent is the value stored under "mac", or an
		// empty string if nothing is stored there.
		map = new HashMap<String, String>();
		map.put("token", WzhSpUtil.getSp().getString("mac", ""));
		requestUrl(map, HttpUtil.USERMEGAPI, new AccessNetWork()
		{
			@Override
			public void doPost(ResponseModel rm, String json)
			{
				UserMsgInfo info = WzhGson.wzhfromJson(json, UserMsgInfo.class);
				tv_my_name.setText(info.response.username);
				tv_my_phone.setText(info.response.phone);
				tv_my_email.setText(info.response.email);
			}
		});
		map = new HashMap<String, String>();
		map.put("id", WzhSpUtil.getSp().getString("id", ""));
		requestUrl(map, HttpUtil.GETGRADEAPI, new AccessNetWork()
		{
			@Override
			public void doPost(ResponseModel rm, String json)
			{
				GradeInfo info = WzhGson.wzhfromJson(json, GradeInfo.class);
				// Each full 100 points is one level, starting at LV1: gradeValue "250" gives 250 /
				// 100 + 1 = 3, shown as "LV3"; a value that is not a whole number makes parseInt
				// throw.
				tv_my_grade.setText("LV" + (Integer.parseInt(info.response.gradeValue) / 100 + 1));
			}
		});
		// Sends the same map as the grade request, so its only parameter is "id"; the wallet text
		// is the reply's gradeValue field exactly as received.
		requestUrl(map, HttpUtil.GETGOLDAPI, new AccessNetWork()
		{
			@Override
			public void doPost(ResponseModel rm, String json)
			{
				GoldInfo info = WzhGson.wzhfromJson(json, GoldInfo.class);
				tv_my_wallet.setText(info.response.gradeValue);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.tv_my_edit:
			startPager(EditUserActivity.class);
			break;
		case R.id.tv_my_pwd:
			startPager(UpdatePwdActivity.class);
			break;
		case R.id.ll_my_grade:
			Intent intent = new Intent(this, GradeActivity.class);
			// These are the strings on screen, not fresh data, so before the replies arrive they
			// are the layout's default texts.
			intent.putExtra("myName", tv_my_name.getText().toString());
			intent.putExtra("myGrade", tv_my_grade.getText().toString());
			startActivity(intent);
			break;
		case R.id.ll_my_wallet:
			intent = new Intent(this, MyWalletActivity.class);
			intent.putExtra("myWallet", tv_my_wallet.getText().toString());
			startActivity(intent);
			break;
		case R.id.btn_my_logout:
			map = new HashMap<String, String>();
			map.put("token", WzhSpUtil.getSp().getString("mac", ""));
			requestUrl(map, HttpUtil.LOGOUTAPI, new AccessNetWork()
			{
				@Override
				public void doPost(ResponseModel rm, String json)
				{
					// commit writes synchronously before LoginActivity starts; "mac" is not among
					// the removed keys.
					WzhSpUtil.getSp().edit().remove("id").remove("username").remove("phone").remove("email").remove("isLogin").commit();
					startPager(LoginActivity.class);
					finish();
				}
			});
			break;
		}
	}

	@Override
	public void setMenuMode()
	{
		menu.setMode(SlidingMenu.LEFT);
	}
}
