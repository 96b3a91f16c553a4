/*
 * Builds the sliding side menu: six rows, each with a title and an icon, where each row opens a
 * screen once the menu has finished closing. Each resume recomputes the login flag in shared
 * preferences and picks English or Chinese titles and locale from the "english" preference. The
 * adapter is created on the first resume and refreshed on later ones. A tap toggles the host
 * activity's SlidingMenu and records the row; the closed listener then reads that row and starts
 * the matching activity, sending two of the rows through a login check first.
 */
package com.galdedex.electriccooker.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.activity.AboutActivity;
import com.galdedex.electriccooker.activity.ConnectHistoryActivity;
import com.galdedex.electriccooker.activity.LoginActivity;
import com.galdedex.electriccooker.activity.MyActivity;
import com.galdedex.electriccooker.activity.RecipesActivity;
import com.galdedex.electriccooker.activity.SettingActivity;
import com.galdedex.electriccooker.activity.ShopListActivity;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.base.WzhBaseAdapter;
import com.galdedex.electriccooker.base.WzhBaseFragment;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LeftFragment extends WzhBaseFragment {

    @ViewInject(R.id.lv_left_menu)
    private ListView lv_left_menu;
    /**
     * The adapter is given this same list instance, so onResume clears and refills it in place and
     * notifyDataSetChanged then shows the new titles.
     */
    private List<String> titleLists = new ArrayList<>();
    private MenuAdapter adapter;
    private String[] menuTitle;
    /**
     * Holds the tapped row between the tap and the menu's close callback; the callback resets it
     * to 6 once it has acted.
     */
    private int clickPosition;
    /**
     * Icons are picked by row position, so this order must stay in step with the title order built
     * in onResume.
     */
    private int[] imgs = {R.drawable.icon_people_w, R.drawable.iconfont_home_w, R.drawable.iconfont_recipe_w, R.drawable.iconfont_shoppinglist_w, R.drawable.iconfont_setting_w, R.drawable.iconfont_about_w};

    @Override
    public int getLayout() {
        return R.layout.fragment_left_menu;
    }

    @Override
    public void initView() {
        ViewUtils.inject(this, rootView);
    }

    @Override
    protected void initData() {
        MyOnItemClickListener listener = new MyOnItemClickListener();
        lv_left_menu.setOnItemClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        String userName = WzhSpUtil.getSp().getString("username", "");
        String phone = WzhSpUtil.getSp().getString("phone", "");
        // Login counts as true only when both values are non-empty; a stored user name with an
        // empty phone still writes isLogin false.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(phone)) {
            WzhSpUtil.putSp("isLogin", true);
        } else {
            WzhSpUtil.putSp("isLogin", false);
        }
        // Cleared first so that each resume does not append a second copy of the titles.
        titleLists.clear();
        boolean isEnglish = WzhSpUtil.getSp().getBoolean("english", false);
        if (isEnglish) {
            MainApp.getInstance().updateLocale(Locale.ENGLISH);
            menuTitle = new String[]{"mine", "home page", "recipe", "shopping list", "settings", "about 3meal"};
        } else {
            MainApp.getInstance().updateLocale(Locale.CHINESE);
            menuTitle = new String[]{"我的", "主页", "食谱", "购物清单", "设置", "关于爱尚三餐"};
        }
        for (int i = 0; i < menuTitle.length; i++) {
            titleLists.add(menuTitle[i]);
        }
        // The adapter is built once on the first resume; later resumes, for example after a
        // language change, only refresh it.
        if (adapter == null) {
            adapter = new MenuAdapter(titleLists);
            lv_left_menu.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class MenuAdapter extends WzhBaseAdapter<String> {
        public MenuAdapter(List lists) {
            super(lists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, so the text view is not
            // looked up again.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.item_left_menu, null);
                holder.tv_left_menu = (TextView) view.findViewById(R.id.tv_left_menu);
                view.setTag(holder);
            }
            holder.tv_left_menu.setText(getItem(position));
            // The icon for a row is imgs[position], so row 0 gets the first icon, row 1 the
            // second, and so on.
            Drawable leftDrawable = getResources().getDrawable(imgs[position]);
            // setCompoundDrawables draws a drawable at the bounds it already has, so the bounds
            // are set to its minimum size first.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            holder.tv_left_menu.setCompoundDrawables(leftDrawable, null, null, null);
            return view;
        }
    }

    private class ViewHolder {
        public TextView tv_left_menu;
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Assumes the host activity extends BaseActivity, whose menu field is toggled here.
            SlidingMenu menu = ((BaseActivity) getActivity()).menu;
            menu.toggle();
            // The listener is set on every tap, so the new screen starts only after the closing
            // animation finishes.
            menu.setOnClosedListener(mOnClosedListener);
            clickPosition = position;
        }
    }

    private SlidingMenu.OnClosedListener mOnClosedListener = new SlidingMenu.OnClosedListener() {
        @Override
        public void onClosed() {
            switch (clickPosition) {
                case 0:
                    TipLogin(MyActivity.class);
                    break;
                case 1:
                    startPager(ConnectHistoryActivity.class);//连接历史
                    break;
                case 2:
                    startPager(RecipesActivity.class);//食谱
                    break;
                case 3:
                    TipLogin(ShopListActivity.class);//购物清单
                    break;
                case 4:
                    startPager(SettingActivity.class);//设置
                    break;
                case 5:
                    startPager(AboutActivity.class);//关于
                    break;
            }
            // No case matches 6, so a later close that no tap started opens nothing.
            clickPosition = 6;
        }
    };

    /**
     * Opens the target only when the stored isLogin flag is true; otherwise it shows the login
     * hint and starts LoginActivity instead of the target.
     */
    private void TipLogin(Class<?> clazz) {
        if (WzhSpUtil.getSp().getBoolean("isLogin", false)) {
            startPager(clazz);
        } else {
            WzhT.show(getString(R.string.login_str));
            startPager(LoginActivity.class);
        }
    }

}
