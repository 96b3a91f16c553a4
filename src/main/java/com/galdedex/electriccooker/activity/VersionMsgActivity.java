/*
 * About screen that only shows the version layout, titled, with both side buttons hidden; it loads
 * no data.
 */
package com.galdedex.electriccooker.activity;

import com.lidroid.xutils.ViewUtils;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;

/**
 * 版本信息
 */
public class VersionMsgActivity extends BaseActivity {

	@Override
	protected int layoutRes() {
		return R.layout.activity_version;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this,this);
		setTitle(getString(R.string.about_version));
		isShowRight(false);
		isShowLeft(false);
	}

	@Override
	protected void initData() {
	}

}
