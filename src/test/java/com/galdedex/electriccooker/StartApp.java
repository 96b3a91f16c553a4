/*
 * Launch harness rather than a check: it starts CookerServer, points electriccooker.server at its
 * url, and builds whichever activity the package's launch intent names. It then prints the shown
 * texts of that activity's window. It asserts nothing, so it fails only if start-up throws.
 */
package com.galdedex.electriccooker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.CookerServer;

/** Starts the app here: the server stand-in, then the launcher activity under Robolectric; prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        CookerServer server = CookerServer.start(0);
        System.setProperty("electriccooker.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so the harness follows the manifest's launcher
        // entry instead of naming an activity.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Lets work posted during setup() run before the screen is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("App: " + app.getClass().getName() + ", server stand-in at " + server.url());
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        if (print(screen.getWindow().getDecorView()) == 0) System.out.println("  (no text: pictures only)");
        server.stop();
    }

    /** Prints the shown texts under v; returns how many. */
    private static int print(View v) {
        int n = 0;
        if (!v.isShown()) return n;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
            n++;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += print(((ViewGroup) v).getChildAt(i));
        return n;
    }
}
