/*
 * Checks that a color id taken from the com.alderia.zyjlib R class resolves to the transparent
 * entry under the app's package, with the value Color.TRANSPARENT. A plain Application is
 * configured, so no app start-up code runs.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void pinnedLibraryIdsResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.galdedex.electriccooker:color/transparent",
                app.getResources().getResourceName(com.alderia.zyjlib.R.color.transparent));
        assertEquals(Color.TRANSPARENT, app.getResources().getColor(com.alderia.zyjlib.R.color.transparent));
    }
}
