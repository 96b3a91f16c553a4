/*
 * Shows the wallet balance passed in as "myWallet" and a list of gold coin log entries fetched
 * from the selectGoldLog endpoint. initData sets the balance and builds the request map from the
 * stored id. onResume then posts that map each time the screen comes to the front, and setGoldData
 * binds the reply to a WalletAdapter, creating it once and updating it afterwards.
 */
package com.galdedex.electriccooker.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.model.ResponseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.base.WzhBaseAdapter;
import com.galdedex.electriccooker.domain.GoldLogInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.HashMap;
import java.util.List;

public class MyWalletActivity extends BaseActivity
{
	@ViewInject(R.id.tv_grade_wallet)
	private TextView tv_grade_wallet;
	@ViewInject(R.id.lv_wallet)
	private ListView lv_wallet;

	private WalletAdapter adapter;

	@Override
	protected int layoutRes()
	{
		return R.layout.activity_wallet;
	}

	@Override
	protected void initView()
	{
		ViewUtils.inject(this,this);
		setTitle(getString(R.string.my_wallet));
		isShowBack(true);
		isShowLeft(false);
		isShowRight(false);
	}

	@Override
	protected void initData()
	{
		String wallet = getIntent().getStringExtra("myWallet");

		// A missing or empty extra shows a zero balance and a toast saying there are no recharge
		// records yet.
		if(TextUtils.isEmpty(wallet))
		{
			tv_grade_wallet.setText("0￥");
			WzhT.show("暂无充值记录");
		} else
		{
			tv_grade_wallet.setText(wallet+"￥");
		}

		map = new HashMap<String,String>();
		map.put("id",WzhSpUtil.getSp().getString("id",""));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		String url = "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/selectGoldLog";
		// Runs on every resume, so returning to this screen reloads the log; it relies on the map
		// already built in initData.
		requestUrl(map, url, true, new AccessNetWork()
		{
			@Override
			public void doPost(ResponseModel rm, String json)
			{
				GoldLogInfo info = WzhGson.wzhfromJson(json, GoldLogInfo.class);

				if(rm.isOks())
				{
					List<GoldLogInfo.GoldLogResponse> lists = info.response;
					setGoldData(lists);
				}
			}
		});
	}

	public void setGoldData(List<GoldLogInfo.GoldLogResponse> goldData)
	{
		// The first result creates and attaches the adapter; later results go through updateData,
		// so the ListView keeps the same adapter.
		if(adapter == null)
		{
			adapter = new WalletAdapter(goldData);
			lv_wallet.setAdapter(adapter);
		} else
		{
			adapter.updateData(goldData);
		}
	}

	private class WalletAdapter extends WzhBaseAdapter
	{
		public WalletAdapter(List lists)
		{
			super(lists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GoldLogInfo.GoldLogResponse info = (GoldLogInfo.GoldLogResponse) getItem(position);

			ViewHolder holder;
			View view = null;

			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById only runs
			// when a row is first inflated.
			if(convertView != null)
			{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else
			{
				holder = new ViewHolder();
				view = View.inflate(MyWalletActivity.this, R.layout.item_wallet, null);
				// 获取子控件
				holder.tv_item_wallet = (TextView) view.findViewById(R.id.tv_item_wallet);
				holder.tv_item_wallet_time = (TextView) view.findViewById(R.id.tv_item_wallet_time);
				view.setTag(holder);
			}
			// Every entry shows the same upgrade message, varying only in its goldValue and its
			// dateStr.
			holder.tv_item_wallet.setText("你通过努力终于升级，fitcooker送你"+String.valueOf(info.goldValue)+"个金币！现已成功打入您的钱包！");
			holder.tv_item_wallet_time.setText(info.dateStr);

			return view;
		}
	}

	static class ViewHolder
	{
		private TextView tv_item_wallet;
		private TextView tv_item_wallet_time;
	}
}
