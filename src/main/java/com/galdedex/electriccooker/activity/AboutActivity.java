/*
 * Shows the About screen, whose three rows open the version, feedback and about-us screens. The
 * title-bar function button opens device scanning, but sends users who are not logged in to the
 * login screen first. Views are injected in initView before initData attaches the click listeners.
 */
package com.galdedex.electriccooker.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.rl_about_version)
	private RelativeLayout rl_about_version;// 版本信息
	@ViewInject(R.id.rl_about_advice)
	private RelativeLayout rl_about_advice;// 意见反馈
	@ViewInject(R.id.rl_about_us)
	private RelativeLayout rl_about_us;// 关于我们
	@Override
	protected int layoutRes() {
		return R.layout.activity_about;
	}

	@Override
	protected void initView() {
		// Injection must come before any annotated field is used, because those fields are null
		// until then.
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.about_fitcooker));
		isShowLeft(true);isShowRight(true);isShowBack(false);
		tv_function.setBackgroundResource(R.drawable.icon_add);
	}

	@Override
	protected void initData() {
		setListener();
	}
	private void setListener(){
		rl_about_advice.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_about_version.setOnClickListener(this);
		tv_function.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_about_version:// 版本信息
			startPager(VersionMsgActivity.class);
			break;
		case R.id.rl_about_advice:// 意见反馈
			startPager(AdviceActivity.class);
			break;
		case R.id.rl_about_us:// 关于我们
			startPager(AboutUsActivity.class);
			break;
		case R.id.tv_function:
			// "isLogin" defaults to false, so a fresh install counts as logged out. The return
			// skips the scan screen.
			if (!WzhSpUtil.getSp().getBoolean("isLogin", false)) {
				WzhT.show(getString(R.string.login));
				startPager(LoginActivity.class);
				return;
			}
			startPager(ScanDevicesActivity.class);
			break;
		}
	}
	@Override
	public void setMenuMode() {
		// The sliding menu opens from the left on this screen.
		menu.setMode(SlidingMenu.LEFT);
	}

}
