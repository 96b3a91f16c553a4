/*
 * Shows the user's name and grade as passed in by the caller, and fetches the current grade value
 * from the server for the stored user id. The grade row opens GradePjActivity with the same grade
 * string, and the other link opens ExpActivity.
 */
package com.galdedex.electriccooker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetor.model.ResponseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.GradeInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.WzhSpUtil;

import java.util.HashMap;

public class GradeActivity extends BaseActivity implements View.OnClickListener
{

	@ViewInject(R.id.ll_grade_gra)
	private LinearLayout ll_grade_gra;
	@ViewInject(R.id.tv_get_grade)
	private TextView tv_get_grade;
	@ViewInject(R.id.tv_grade_name)
	private TextView tv_grade_name;
	@ViewInject(R.id.tv_grade_gra)
	private TextView tv_grade_gra;
	@ViewInject(R.id.tv_grade_current)
	private TextView tv_grade_current;
	/**
	 * Grade text from the "myGrade" extra, kept so onClick can pass it on to GradePjActivity.
	 */
	private String grade;

	@Override
	protected int layoutRes() {
		return R.layout.activity_grade;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, this);
		isShowBack(true);
		isShowLeft(false);
		isShowRight(false);
		setTitle(getString(R.string.my_grade));
	}

	@Override
	protected void initData()
	{
		String name = getIntent().getStringExtra("myName");
		grade = getIntent().getStringExtra("myGrade");
		tv_grade_name.setText(name);
		tv_grade_gra.setText(grade);

		setListener();

		map = new HashMap<String, String>();
		// Id saved at login by LoginActivity; an empty string is sent when none is stored.
		String id = WzhSpUtil.getSp().getString("id", "");
		map.put("id", id);
		String url = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/getGradeValue";
		requestUrl(map, url, new AccessNetWork()
		{
			@Override
			public void doPost(ResponseModel rm, String json)
			{
				GradeInfo info = WzhGson.wzhfromJson(json, GradeInfo.class);

				// The current value is written only when the response reports success; otherwise
				// the field is left unchanged.
				if(rm.isOks())
				{
					tv_grade_current.setText(info.response.gradeValue);
				}
			}
		});
	}

	private void setListener()
	{
		ll_grade_gra.setOnClickListener(this);
		tv_get_grade.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.ll_grade_gra:
			Intent intent = new Intent(GradeActivity.this, GradePjActivity.class);
			intent.putExtra("myGrade", grade);
			startActivity(intent);
			break;
		case R.id.tv_get_grade:
			// Opens the experience screen without passing any extras.
			startPager(ExpActivity.class);
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
