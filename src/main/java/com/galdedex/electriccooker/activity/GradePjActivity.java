/*
 * Shows the grade string passed in the "myGrade" extra under the grade title, with back visible
 * and the side buttons hidden; it makes no requests.
 */
package com.galdedex.electriccooker.activity;

import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;

public class GradePjActivity extends BaseActivity
{

	@ViewInject(R.id.tv_grade_exp)
	private TextView tv_grade_exp;
	@ViewInject(R.id.tv_grade)
	private TextView tv_grade;

	@Override
	protected int layoutRes()
	{
		return R.layout.activity_grade_pj;
	}

	@Override
	protected void initView()
	{
		ViewUtils.inject(this,this);
		isShowBack(true);
		isShowLeft(false);
		isShowRight(false);
		setTitle(getString(R.string.grade_pj));
	}

	@Override
	protected void initData()
	{
		// GradeActivity fills this extra from its own "myGrade" value.
		String grade = getIntent().getStringExtra("myGrade");
		tv_grade.setText(grade);
	}


}
