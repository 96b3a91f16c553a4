/*
 * Checks the app's launch path. On the first start the launcher activity is the guide, and the
 * start button on its third page leads to login. A second start finishes at once and goes straight
 * to login.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galdedex.electriccooker.activity.GuideActivity;
import com.galdedex.electriccooker.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs without AppTest, so no server is started and no static state is reset before launch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Builds whichever activity the package's launch intent names, so the test follows the
     * manifest instead of naming the screen itself.
     */
    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void guideOnFirstRunThenLoginOnLaterStarts() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MainApp.getInstance());

        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        assertFalse(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        View start = guide.findViewById(R.id.btn_guide);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // This launch sees the state left by the first run in the same test, so the launcher
        // finishes itself and forwards to login.
        Activity later = launch();
        assertTrue(later.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
