/*
 * Shows a paged grid of recipes from the server and lets the user search them, pull down to reload
 * and pull up to load more. getAllRecipes and searchRecipes both post the page number and size,
 * and their callbacks fill the shared recipseInfos list, hand it to setRecipesContent and end the
 * refresh animation. The spage counter and the isSearchRecipes flag are shared by the text
 * watcher, the search button and the pull listeners, so every later pull goes to whichever
 * endpoint the last search or clearing chose. Tapping a cell opens RecipesDetailActivity with that
 * recipe and its steps. The title-bar button opens the scan screen, or the login screen if the
 * user is not logged in.
 */
package com.galdedex.electriccooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sytetor.model.ResponseModel;
import com.sytetor.utils.KeyBoardUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.base.WzhBaseAdapter;
import com.galdedex.electriccooker.domain.RecipesMsgInfo;
import com.galdedex.electriccooker.domain.RecipesWithStepInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecipesActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.gv_recipes)
	private PullToRefreshGridView gv_recipes;

	@ViewInject(R.id.et_recipes)
	private EditText et_recipes;

	@ViewInject(R.id.btn_recipes_search)
	private Button btn_recipes_search;

	private ImageLoader imageLoader;

	private RecipesAdapter mRecipesAdapter;
	/**
	 * Last search term the user submitted; pull-down and pull-up reuse it while isSearchRecipes is
	 * true.
	 */
	private String mRecipesKey;
	/**
	 * True after a search is submitted and false again once the search box is emptied; it picks
	 * the endpoint used by pull-to-refresh.
	 */
	private boolean isSearchRecipes;
	/**
	 * Page index shared by browsing and searching: a fresh load resets it to 0, and each pull-up
	 * adds 1 before its request.
	 */
	private int spage = 0;
	private int spageSize = 10;// 默认加载10条
	/**
	 * Read once in initData, so a language change made elsewhere only shows after this activity is
	 * created again.
	 */
	private boolean mIsEnglish;
	/**
	 * Items from every loaded page; this same list object is handed to the adapter, so changing it
	 * changes what the grid shows.
	 */
	private List<RecipesMsgInfo> recipseInfos = new ArrayList<RecipesMsgInfo>();

	@Override
	protected int layoutRes() {
		return R.layout.activity_recipes;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.recipes));
		isShowBack(false);
		isShowRight(true);
		isShowLeft(true);
		tv_function.setBackgroundResource(R.drawable.icon_add);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void initData() {
		setGridViewStyle();
		mIsEnglish = WzhSpUtil.getSp().getBoolean("english", false);
		// The first page loads with the progress dialog and replaces the list (isLoadMore false).
		getAllRecipes(spage, spageSize, true, false);
		setListener();
	}

	/**
	 * 判断用户是否登录，登录了就直接打开相关页面，否则提示先登录
	 * 
	 * @param cls
	 */
	private void TipLogin(Class<?> cls) {
		// The "isLogin" preference is the only login check here; if it is false, a hint is shown
		// and the login screen opens instead of cls.
		if (WzhSpUtil.getSp().getBoolean("isLogin", false)) {
			startPager(cls);
		} else {
			WzhT.show(getString(R.string.login_str));
			startPager(LoginActivity.class);
		}
	}

	/**
	 * 设置刷新中的文字显示
	 */
	private void setGridViewStyle() {
		// (true, false) returns the header proxy used for pull-down, and (false, true) below
		// returns the footer proxy used for pull-up.
		ILoadingLayout downPull = gv_recipes.getLoadingLayoutProxy(true, false);
		downPull.setPullLabel(getString(R.string.header_hint_refresh_normal));// 下拉刷新
		downPull.setRefreshingLabel(getString(R.string.header_hint_refresh_loading));// 正在刷新...
		downPull.setReleaseLabel(getString(R.string.header_hint_refresh_ready));// 释放刷新

		// 设置上次刷新时间
		Date date = new Date();
		// Set once when the grid is set up and not updated after later refreshes.
		downPull.setLastUpdatedLabel(date.toLocaleString());

		ILoadingLayout upPull = gv_recipes.getLoadingLayoutProxy(false, true);
		upPull.setPullLabel(getString(R.string.footer_hint_load_normal));// 上拉加载更多
		upPull.setRefreshingLabel(getString(R.string.footer_hine_load));// 加载中
		upPull.setReleaseLabel(getString(R.string.footer_hint_load_ready));// 松开加载更多
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		tv_function.setOnClickListener(this);
		btn_recipes_search.setOnClickListener(this);
		et_recipes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only an empty box, after trimming, does anything here: it leaves search mode and
				// reloads page 0 of all recipes. Typing text does nothing until the search button
				// is pressed.
				String searchKey = s.toString().trim();
				if (TextUtils.isEmpty(searchKey)) {
					isSearchRecipes = false;
					spage = 0;
					getAllRecipes(spage, spageSize, true, false);
					KeyBoardUtils.closeKeybord(et_recipes, RecipesActivity.this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				// 关闭键盘
				KeyBoardUtils.closeKeybord(et_recipes, RecipesActivity.this);
			}
		});
		gv_recipes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the list is empty; otherwise the item at position becomes
				// the detail screen's "recipesMsg" extra.
				if (recipseInfos.size() > 0) {
					// 条转到餐谱详情
					RecipesMsgInfo recipesMsgInfo = recipseInfos.get(position);
					Intent intent = new Intent(RecipesActivity.this, RecipesDetailActivity.class);
					Bundle recipesBundle = new Bundle();
					recipesBundle.putSerializable("recipesMsg", recipesMsgInfo);
					Bundle stepBundle = new Bundle();
					stepBundle.putSerializable("step", (Serializable) recipesMsgInfo.electriccookerSteps);
					// Both bundles are merged into the same intent, so the detail screen reads
					// "step" and "recipesMsg" as two separate extras.
					intent.putExtras(stepBundle);
					intent.putExtras(recipesBundle);
					startActivity(intent);
				}
			}
		});
		gv_recipes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			/**
			 * 下拉刷新时回调
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新是从第0页获取数据
				spage = 0;
				// A pull-down always reloads page 0 without the dialog and, since isLoadMore is
				// false, replaces the list.
				if (!isSearchRecipes) {
					getAllRecipes(spage, spageSize, false, false);
				} else {
					searchRecipes(spage, spageSize, mRecipesKey, false, false);
				}
			}

			/**
			 * 上拉拉载更多
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// For example, after the first page (spage 0) a pull-up asks for page 1 and
				// appends its items to the list.
				spage++;
				if (!isSearchRecipes) {
					getAllRecipes(spage, spageSize, false, true);
				} else {
					searchRecipes(spage, spageSize, mRecipesKey, false, true);
				}
			}
		});
	}

	/**
	 * 获取网络数据
	 */
	private void getAllRecipes(int spage, int spageSize, boolean isShowDialog, final boolean isLoadMore) {
		// map is an inherited field, and each request replaces it with a new map.
		map = new HashMap<String, String>();
		map.put("spage", "" + spage);
		map.put("spageSize", "" + spageSize);
		requestUrl(map, "http://203.0.113.1:8040/fitcooker_api/rbac/sys/electriccookerUser/showMenu", isShowDialog,
				new AccessNetWork() {

			@Override
			public void doPost(ResponseModel rm, String json) {
				RecipesWithStepInfo info = WzhGson.wzhfromJson(json, RecipesWithStepInfo.class);
				// A reply that cannot be parsed gives info as null, which is treated like an empty
				// page.
				List<RecipesMsgInfo> temp = info == null ? null : info.response;
				// A refresh replaces the list, while load-more appends to it, so a null or empty
				// page on load-more leaves the shown items as they were.
				if (!isLoadMore) {
					recipseInfos.clear();
				}
				if (temp != null) {
					recipseInfos.addAll(temp);
				}
				setRecipesContent(recipseInfos);
				// 加载结束，刷新内容
				gv_recipes.onRefreshComplete();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 刷新GridView页面
		if (gv_recipes.isRefreshing()) {
			// While a refresh animation is running, Back only stops it; a second Back leaves the
			// screen.
			gv_recipes.onRefreshComplete();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 设置请求下来的数据
	 * 
	 * @param lists
	 */
	private void setRecipesContent(List<RecipesMsgInfo> lists) {
		// 当前数据不少于每页条数的时候才设置加载更多的模式
		if (lists.size() >= spageSize) {
			// The test uses the size of the whole list, not the last page. With 7 items (less than
			// 10) only pull-down is allowed; with 10 or more, pull-up load-more is allowed too.
			gv_recipes.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			gv_recipes.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		// The adapter is created on the first load and reused afterwards, so later loads only pass
		// the list to updateData.
		if (mRecipesAdapter == null) {
			mRecipesAdapter = new RecipesAdapter(lists);
			gv_recipes.setAdapter(mRecipesAdapter);
		} else {
			mRecipesAdapter.updateData(lists);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_function: // 扫一扫
			TipLogin(ScanDevicesActivity.class);
			break;
		// Both bowl buttons need the login preference and MainApp.isBlueConnect to be true; they
		// differ only in which bowl flag they set for FitCookerNoCookerActivity.
		case R.id.btn_bow1_start:
			// 判断用户是否已经登录
			if (WzhSpUtil.getSp().getBoolean("isLogin", false)) {
				// 判断蓝牙是否已经连接
				if (MainApp.isBlueConnect) {
					startToBow1();
				} else {
					showNoConnToast();
				}
			} else {// 没有登录直接提示登录
				WzhT.show(getString(R.string.login_str));
				startPager(LoginActivity.class);
			}
			break;
		case R.id.btn_bow2_start:
			// 判断用户是否已经登录
			if (WzhSpUtil.getSp().getBoolean("isLogin", false)) {
				// 判断蓝牙是否已经连接
				if (MainApp.isBlueConnect) {
					startToBow2();
				} else {
					showNoConnToast();
				}
			} else {// 没有登录直接提示登录
				WzhT.show(getString(R.string.login_str));
				startPager(LoginActivity.class);
			}
			break;
		case R.id.btn_recipes_search:
			// A non-empty term turns on search mode and loads page 0 of results with the dialog.
			// An empty term only shows a hint and leaves the current mode as it is.
			mRecipesKey = et_recipes.getText().toString().trim();
			if (TextUtils.isEmpty(mRecipesKey)) {
				WzhT.show(getString(R.string.search_no_null));
			} else {
				isSearchRecipes = true;
				spage = 0;
				searchRecipes(spage, spageSize, mRecipesKey, true, false);
			}
			break;
		}
	}

	/**
	 * 提示没有连接电锅
	 */
	private void showNoConnToast() {
		WzhT.show(getString(R.string.connect_bow));
	}

	/**
	 * 打开第二个锅的烹饪界面
	 */
	private void startToBow2() {
		Intent intent = new Intent(RecipesActivity.this, FitCookerNoCookerActivity.class);
		// Exactly one of "bow1" and "bow2" is true, and this tells the cooking screen which bowl
		// to use.
		intent.putExtra("bow1", false);
		intent.putExtra("bow2", true);
		startActivity(intent);
	}

	/**
	 * 打开第一个锅的烹饪界面
	 */
	private void startToBow1() {
		Intent intent = new Intent(RecipesActivity.this, FitCookerNoCookerActivity.class);
		intent.putExtra("bow1", true);
		intent.putExtra("bow2", false);
		startActivity(intent);
	}

	/**
	 * 查询餐谱
	 * 
	 * @param searchName
	 */
	private void searchRecipes(int spage, int spageSize, String searchName, boolean isShowDialog,
			final boolean isLoadMore) {
		map = new HashMap<String, String>();
		map.put("spage", "" + spage);
		map.put("spageSize", "" + spageSize);
		map.put("searchName", searchName);
		// The keyboard closes on every search request, including pulls made in search mode.
		KeyBoardUtils.closeKeybord(et_recipes, RecipesActivity.this);

		requestUrl(map, "http://203.0.113.1:8040/fitcooker_api/rbac/sys/electriccookerUser/searchMenu",
				isShowDialog, new AccessNetWork() {

			@Override
			public void doPost(ResponseModel rm, String json) {
				// A non-empty reply with an empty result list clears the grid on a new search, but
				// keeps existing items on load-more.
				if (!TextUtils.isEmpty(json)) {
					RecipesWithStepInfo info = WzhGson.wzhfromJson(json,
							RecipesWithStepInfo.class);
					List<RecipesMsgInfo> temp = info.response;
					if (temp != null && temp.size() > 0) {
						if (!isLoadMore) {
							recipseInfos.clear();
						}
						// 把数据提交给适配器进行处理
						recipseInfos.addAll(temp);
						setRecipesContent(recipseInfos);
					} else {
						if (!isLoadMore) {
							recipseInfos.clear();
						}
						setRecipesContent(recipseInfos);
					}
					gv_recipes.onRefreshComplete();
				} else {
					// 返回内容为空时清空数据
					recipseInfos.clear();
					// An empty reply clears the list even on load-more.
					setRecipesContent(recipseInfos);
					gv_recipes.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Binds each cell to a RecipesMsgInfo from the list passed to it, reusing recycled cells
	 * through a ViewHolder stored in the view's tag.
	 */
	private class RecipesAdapter extends WzhBaseAdapter {

		public RecipesAdapter(List lists) {
			super(lists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			RecipesMsgInfo info = (RecipesMsgInfo) getItem(position);
			View view;
			// A recycled view already has its ViewHolder in its tag, so findViewById runs only
			// when a cell is first inflated.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = View.inflate(RecipesActivity.this, R.layout.item_recipes, null);
				holder.iv_item_detail = (ImageView) view.findViewById(R.id.iv_item_detail);
				holder.tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
				holder.tv_item_time = (TextView) view.findViewById(R.id.tv_item_time);

				view.setTag(holder);
			}
			// 对界面进行数据的显示
			imageLoader.displayImage(info.image, holder.iv_item_detail);
			// mIsEnglish picks between the English and the default recipe name.
			if (mIsEnglish) {
				holder.tv_item_name.setText(info.enMenuName);
			} else {
				holder.tv_item_name.setText(info.menuName);
			}
			// The cooking time is shown as the number followed by the localized minute string.
			holder.tv_item_time.setText(info.timeNum + getString(R.string.minute));

			return view;
		}
	}

	private class ViewHolder {
		private ImageView iv_item_detail;
		private TextView tv_item_name;
		private TextView tv_item_time;
	}

	@Override
	public void setMenuMode() {
		// TOUCHMODE_MARGIN lets the sliding menu open only from a drag at the screen edge.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}
}
