/*
 * Checks through Robolectric that the slide-out left menu on screens built on BaseActivity starts
 * the right screen for each row, and that the title bar's back control finishes its screen. Rows 0
 * and 3 lead to login until a username and a phone are stored, and then they open their own
 * screens. Every menu tap goes through open, which opens the menu, taps a row and reads the intent
 * that the tap started.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.AboutActivity;
import com.galdedex.electriccooker.activity.ConnectHistoryActivity;
import com.galdedex.electriccooker.activity.ExpActivity;
import com.galdedex.electriccooker.activity.LoginActivity;
import com.galdedex.electriccooker.activity.MyActivity;
import com.galdedex.electriccooker.activity.RecipesActivity;
import com.galdedex.electriccooker.activity.SettingActivity;
import com.galdedex.electriccooker.activity.ShopListActivity;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.utils.WzhSpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {
    /** Opens the menu with the title bar's menu button, taps item position; returns the screen started. */
    private static String open(BaseActivity screen, int position) {
        screen.findViewById(R.id.iv_menu).performClick();
        // Idles the main looper so that work posted by the click runs before the menu's showing
        // state is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.menu.isMenuShowing());
        // Position is the row's index in the menu list, counted from 0, and it matches the index
        // in the expected arrays below.
        shadowOf((ListView) screen.findViewById(R.id.lv_left_menu)).performItemClick(position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.menu.isMenuShowing());
        // getNextStartedActivity removes the intent it returns, so each call reads only the screen
        // that its own tap started.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuItemsOpenTheirScreensTheGatedOnesOnlyWhenLoggedIn() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_fitcooker), ((TextView) about.findViewById(R.id.tv_base_title)).getText().toString());
        // Index i is the screen expected for row i while logged out, and both gated rows, 0 and 3,
        // send the user to LoginActivity.
        Class<?>[] loggedOut = {LoginActivity.class, ConnectHistoryActivity.class, RecipesActivity.class, LoginActivity.class,
                SettingActivity.class, AboutActivity.class};
        // The same About screen serves all six taps, because open reopens the menu before each
        // tap.
        for (int i = 0; i < loggedOut.length; i++) assertEquals(loggedOut[i].getName(), open(about, i));

        WzhSpUtil.putSp("username", "Ann");
        WzhSpUtil.putSp("phone", "13800138000");
        // The Setting screen is built after the stored values, so its menu sees a logged-in user.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(MyActivity.class.getName(), open(setting, 0));
        assertEquals(ShopListActivity.class.getName(), open(setting, 3));
    }

    @Test
    public void backOfTheTitleBarClosesTheScreen() {
        ExpActivity exp = Robolectric.buildActivity(ExpActivity.class).setup().get();
        exp.findViewById(R.id.tv_base_back).performClick();
        assertTrue(exp.isFinishing());
    }
}
