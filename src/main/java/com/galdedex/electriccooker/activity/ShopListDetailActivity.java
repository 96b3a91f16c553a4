/*
 * Shows the material list of one shopping inventory. The name and inventoryId arrive as Intent
 * extras, getShopDetailData posts them with the stored token, and the parsed entries fill an
 * XListView through a lazily created adapter. The first load shows a progress dialog,
 * pull-to-refresh reloads without one, and load-more is turned off. Every answered request goes
 * through setData, which also stops the refresh animation and stamps the refresh time.
 */
package com.galdedex.electriccooker.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetor.model.ResponseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.base.WzhBaseAdapter;
import com.galdedex.electriccooker.domain.ShopListDetailInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.view.XListView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 商品清单详情
 */
public class ShopListDetailActivity extends BaseActivity {

	@ViewInject(R.id.lv_shop_detail)
	private XListView lv_shop_detail;
	
	@ViewInject(R.id.tv_shop_detail_name)
	private TextView tv_shop_detail_name;
	private ShopListDetailAdapter adapter;
	
	@Override
	protected int layoutRes() {
		return R.layout.activity_shop_detail;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this,this);
		setTitle(getString(R.string.shop_list_title));
		isShowLeft(false);
		isShowRight(false);
	}
	
	@Override  
    public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);  
        //获取屏幕高度  
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE); 
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height-rl_title.getHeight()*2-rl_title.getHeight()/2); 
        lv_shop_detail.setLayoutParams(lp);
    } 
	@Override
	protected void initData() {
		setXListViewStyle();
		getShopDetailData(true);
		lv_shop_detail.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getShopDetailData(false);
			}
			
			@Override
			public void onLoadMore() {
			}
		});
	}
	
	private void getShopDetailData(boolean isShowDialog){
		// The title text is reset from the extras on every load, refreshes included.
		tv_shop_detail_name.setText(getIntent().getStringExtra("name"));
		String inventoryId = getIntent().getStringExtra("inventoryId");
		map = new HashMap<>();
		// The token sent is the value stored under "mac" in shared preferences.
		map.put("token", WzhSpUtil.getSp().getString("mac", ""));
		map.put("inventoryId", inventoryId);
		requestUrl(map, "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/shopListDetial", isShowDialog, new AccessNetWork() {
			
			@Override
			public void doPost(ResponseModel rm, String json) {
				ShopListDetailInfo info = WzhGson.wzhfromJson(json, ShopListDetailInfo.class);
				List<ShopListDetailInfo.Content> lists = info.response;
				setData(lists);
			}
		});
		
	}
	/**
	 * 设置XlistView
	 */
	private void setXListViewStyle(){
		lv_shop_detail.setPullLoadEnable(false);
		lv_shop_detail.setPullRefreshEnable(true);
		Date date = new Date();
		lv_shop_detail.setRefreshTime(date.toLocaleString());
	}
	
	/**
	 * 停止刷新 
	 */
	private void stopWait(){
		Date date = new Date();
		// stopRefresh ends the pull-down animation started by onRefresh; the time shown is the
		// moment data arrived.
		lv_shop_detail.stopRefresh();	
		lv_shop_detail.setRefreshTime(date.toLocaleString());
	}
	
	private void setData(List<ShopListDetailInfo.Content> lists){
		// The adapter is built on the first response only; later refreshes replace its data, so
		// the list keeps the same adapter.
		if(adapter==null){
			adapter = new ShopListDetailAdapter(lists);
			lv_shop_detail.setAdapter(adapter);
		}else{
			adapter.updateData(lists);
		}
		stopWait();
	}
	
	private class ShopListDetailAdapter extends WzhBaseAdapter{

		
		public ShopListDetailAdapter(List lists) {
			super(lists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopListDetailInfo.Content info = (ShopListDetailInfo.Content) getItem(position);
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag; only new rows are inflated
			// and looked up.
			if(convertView!=null){
				holder = (ViewHolder)convertView.getTag();
			}else{
				holder = new ViewHolder();
				convertView = View.inflate(ShopListDetailActivity.this, R.layout.item_shop_detail, null);
				holder.tv_shop_detail_component = (TextView) convertView.findViewById(R.id.tv_shop_detail_component);
				holder.tv_shop_detail_num = (TextView) convertView.findViewById(R.id.tv_shop_detail_num);
				convertView.setTag(holder);
			}
			holder.tv_shop_detail_component.setText(info.materialName);
			// Count and unit are joined with no space, so 200 and "g" show as "200g".
			holder.tv_shop_detail_num.setText(info.materialCount+info.materialUnit);
			return convertView;
		}
		
	}
	
	private static class ViewHolder{
		TextView tv_shop_detail_component;
		TextView tv_shop_detail_num;
	}
}
