/*
 * Fetches company contact details from the server when the screen opens and writes them into eight
 * text views. The request goes through the inherited requestUrl, and the reply is parsed into
 * CompanyInfo before display.
 */
package com.galdedex.electriccooker.activity;

import android.widget.TextView;

import com.sytetor.model.ResponseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.CompanyInfo;
import com.galdedex.electriccooker.http.WzhGson;

public class AboutUsActivity extends BaseActivity {

	@ViewInject(R.id.tv_company_name)
	private TextView tv_company_name;// 公司名
	@ViewInject(R.id.tv_company_address)
	private TextView tv_company_address;// 公司地址
	@ViewInject(R.id.tv_company_post)
	private TextView tv_company_post;// 邮政编码
	@ViewInject(R.id.tv_company_phone)
	private TextView tv_company_phone;// 公司电话
	@ViewInject(R.id.tv_company_cz_phone)
	private TextView tv_company_cz_phone;// 公司传真
	@ViewInject(R.id.tv_company_email)
	private TextView tv_company_email;// 公司邮箱
	@ViewInject(R.id.tv_company_wechat)
	private TextView tv_company_wechat;// 微信号
	@ViewInject(R.id.tv_company_qq)
	private TextView tv_company_qq;// QQ
	@Override
	protected int layoutRes() {
		return R.layout.activity_aboutus;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.about_fitcooker));
		isShowRight(false);
	}

	@Override
	protected void initData() {
		// A null map sends the request without parameters.
		requestUrl(
				null,
				"http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerAbout/getAbout",
				new AccessNetWork() {
					@Override
					public void doPost(ResponseModel rm, String json) {
						// The callback's json string is parsed first, but the views are filled
						// only when rm.isOks() holds; otherwise they stay empty.
						CompanyInfo info = WzhGson.wzhfromJson(json,
								CompanyInfo.class);
						if (rm.isOks()) {
							setCompanyData(info);
						}
					}
				});
	}
	/** 设置公司信息 **/
	private void setCompanyData(CompanyInfo info){
		// Each value is prefixed with a tab. By Java string concatenation, a null field shows as a
		// tab followed by "null".
		tv_company_name.setText("	" + info.response.company);
		tv_company_address.setText("	" + info.response.address);
		tv_company_post.setText("	" + info.response.postcode);
		tv_company_phone.setText("	" + info.response.phone);
		tv_company_cz_phone.setText("	" + info.response.fax);
		tv_company_email.setText("	" + info.response.email);
		tv_company_wechat.setText("	" + info.response.wechat);
		tv_company_qq.setText("	" + info.response.qq);
	}

}
