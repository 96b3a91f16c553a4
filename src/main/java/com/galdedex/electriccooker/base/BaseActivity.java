/*
 * Base class for the screens here. onCreate builds the title bar, puts the subclass layout under
 * it, attaches a SlidingMenu, and lets the subclass adjust everything through setMenuMode,
 * initView and initData before it picks the menu fragment. Subclasses change title-bar visibility
 * and menu behaviour only through the public setters. They send server requests through
 * requestUrl, usually building the parameters in the shared map field.
 */
package com.galdedex.electriccooker.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.fragment.LeftFragment;
import com.galdedex.electriccooker.fragment.RightFragment;
import com.galdedex.electriccooker.view.WzhWaitDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sytetor.app.AppManager;

import java.util.Map;

/**
 * Every screen: a title bar (back, left menu button, title, right button tv_function) above the
 * content of layoutRes(), and a sliding menu holding LeftFragment. onCreate calls setMenuMode(),
 * initView() and initData() in that order.
 */
public abstract class BaseActivity extends FragmentActivity {

    public SlidingMenu menu;
    /**
     * Parameters that subclasses build and hand to requestUrl; subclasses assign a new HashMap
     * here before they fill it.
     */
    protected Map<String, String> map;
    protected View rl_title;
    protected ImageView iv_menu;
    protected TextView tv_function;
    public RightFragment mRightFragment;
    private TextView tv_base_back;
    private TextView tv_base_title;
    /**
     * This is read once in onCreate, after initData, so set it through tabLeftMenu from
     * setMenuMode, initView or initData; later changes do not swap the menu fragment.
     */
    private boolean isLeftMenu = true;
    private boolean isMenuButton = true;

    protected abstract int layoutRes();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_base);
        rl_title = findViewById(R.id.rl_title);
        tv_base_back = (TextView) findViewById(R.id.tv_base_back);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_function = (TextView) findViewById(R.id.tv_function);
        // The subclass layout goes inside fl_base_content before initView runs, so
        // ViewUtils.inject and findViewById in subclasses can find its views.
        getLayoutInflater().inflate(layoutRes(), (ViewGroup) findViewById(R.id.fl_base_content));
        tv_base_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuButton) menu.toggle();
                else finish();
            }
        });

        menu = new SlidingMenu(this);
        menu.attachToActivity(this);
        FrameLayout menuFrame = new FrameLayout(this);
        // The fragment transaction needs an id to target, and a generated id cannot clash with ids
        // from layouts.
        menuFrame.setId(View.generateViewId());
        menu.setMenu(menuFrame);
        menu.setMode(SlidingMenu.LEFT);
        // Full-screen swipe is set before setMenuMode runs. The default setMenuMode turns it off,
        // while overrides that don't call super, such as those that set only the mode, keep it.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        setMenuMode();
        initView();
        initData();
        // mRightFragment is null during initView and initData, and it stays null when isLeftMenu
        // is true, so any code that uses it must run after onCreate on a screen that chose the
        // right menu.
        if (!isLeftMenu) mRightFragment = new RightFragment();
        // commit is asynchronous, so the menu fragment's views do not exist yet when onCreate
        // returns.
        getSupportFragmentManager().beginTransaction()
                .replace(menuFrame.getId(), isLeftMenu ? new LeftFragment() : mRightFragment).commit();
    }

    /** Screens with a menu override this; by default the menu opens only from iv_menu. */
    public void setMenuMode() {
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    /** false: the menu holds this screen's cooker panel, RightFragment (mRightFragment), not LeftFragment. */
    public void tabLeftMenu(boolean isLeftMenu) {
        this.isLeftMenu = isLeftMenu;
    }

    /** false: iv_menu leaves the screen instead of opening the menu. */
    public void setMenuListener(boolean isMenuButton) {
        this.isMenuButton = isMenuButton;
    }

    /** false: the menu slides in from the right. */
    public void sildingLeftLayout(boolean isLeft) {
        // menu is created in onCreate before setMenuMode runs, so this can be called from
        // setMenuMode, initView or initData.
        menu.setMode(isLeft ? SlidingMenu.LEFT : SlidingMenu.RIGHT);
    }

    public void setTitle(String title) {
        tv_base_title.setText(title);
    }

    public void isShowBack(boolean isShow) {
        tv_base_back.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void isShowLeft(boolean isShow) {
        iv_menu.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void isShowRight(boolean isShow) {
        tv_function.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void startPager(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void requestUrl(Map<String, String> map, String url, AccessNetWork l) {
        requestUrl(map, url, false, l);
    }

    /** The reply reaches l.doPost on the main thread only when its code is "000000". */
    public void requestUrl(Map<String, String> map, String url, boolean isShowDialog, AccessNetWork l) {
        // This stays null when no dialog is wanted; any dialog goes to MainApp together with the
        // callback.
        WzhWaitDialog dialog = null;
        if (isShowDialog) {
            dialog = new WzhWaitDialog(this);
            dialog.showDialog();
        }
        MainApp.getInstance().requestUrl(map, url, l, dialog);
    }

    public interface AccessNetWork extends MainApp.AccessNetWork {
    }
}
