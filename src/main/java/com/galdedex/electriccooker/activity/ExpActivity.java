/*
 * Shows the fixed activity_exp page under its own title, with the back control visible and the
 * left and right header controls hidden; it loads no data.
 */
package com.galdedex.electriccooker.activity;

import com.lidroid.xutils.ViewUtils;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;

public class ExpActivity extends BaseActivity {

    @Override
    protected int layoutRes() {
        return R.layout.activity_exp;
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this, this);
        isShowBack(true);
        isShowRight(false);
        isShowLeft(false);
        setTitle(getString(R.string.exp_pj));
    }

    @Override
    protected void initData() {

    }
}
