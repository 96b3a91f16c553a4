/*
 * Shows the user's shopping lists from the server and lets each one be opened or deleted. initData
 * sets the click listener, then requests the lists. The reply's list becomes both the lists field
 * and the adapter's backing list, so removing an item from lists and calling notifyDataSetChanged
 * updates the rows. Each row's delete control calls deleteShopList with that row's item.
 */
package com.galdedex.electriccooker.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.model.ResponseModel;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.base.WzhBaseAdapter;
import com.galdedex.electriccooker.domain.ShopListInfo;
import com.galdedex.electriccooker.http.HttpUtil;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.WzhSpUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 购物清单
 */
public class ShopListActivity extends BaseActivity
{
	@ViewInject(R.id.lv_shop_list)
	private ListView lv_shop_list;
	/**
	 * This is null until the first reply arrives, but rows exist only after that, so the click
	 * handler never reads it while null.
	 */
	private List<ShopListInfo.Content> lists;

	@Override
	protected int layoutRes()
	{
		return R.layout.activity_shop_list;
	}

	@Override
	protected void initView()
	{
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.shop_list_title));
		isShowLeft(true);
		isShowRight(false);
		isShowBack(false);
	}

	@Override
	protected void initData()
	{
		lv_shop_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ShopListActivity.this, ShopListDetailActivity.class);
				intent.putExtra("name", lists.get(position).inventoryName);
				intent.putExtra("inventoryId", lists.get(position).id);
				startActivity(intent);
			}
		});
		map = new HashMap<String, String>();
		map.put("token", WzhSpUtil.getSp().getString("mac", ""));
		requestUrl(map, HttpUtil.SHOPLISTAPI, new AccessNetWork()
		{
			@Override
			public void doPost(ResponseModel rm, String json)
			{
				lists = WzhGson.wzhfromJson(json, ShopListInfo.class).response;
				lv_shop_list.setAdapter(new ShopListAdapter(lists));
			}
		});
	}

	/**
	 * 删除购物清单
	 */
	private void deleteShopList(final ShopListInfo.Content info)
	{
		map = new HashMap<String, String>();
		map.put("token", WzhSpUtil.getSp().getString("mac", ""));
		// The row is removed locally only after the server's success reply reaches doPost, so a
		// failed delete leaves it in place.
		map.put("inventoryId", info.id);
		requestUrl(map, HttpUtil.DELETESHOPAPI, new AccessNetWork()
		{
			@Override
			public void doPost(ResponseModel rm, String json)
			{
				// The adapter holds this same list object, so notifyDataSetChanged alone redraws
				// the list without the row.
				lists.remove(info);
				((ShopListAdapter) lv_shop_list.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	@Override
	public void setMenuMode()
	{
		menu.setMode(SlidingMenu.LEFT);
	}

	private class ShopListAdapter extends WzhBaseAdapter
	{
		public ShopListAdapter(List lists)
		{
			super(lists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ShopListInfo.Content info = (ShopListInfo.Content) getItem(position);
			if(convertView == null)
			{
				convertView = View.inflate(ShopListActivity.this, R.layout.item_shop_list, null);
			}
			((TextView) convertView.findViewById(R.id.tv_shop_list_name)).setText(info.inventoryName);
			// A recycled row gets a new listener in each getView, so delete acts on the item now
			// shown in that row, not on the one the row was first made for.
			convertView.findViewById(R.id.tv_shop_list_delete).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					deleteShopList(info);
				}
			});
			return convertView;
		}
	}
}
