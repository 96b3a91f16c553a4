/*
 * Drives the bowl screen under Robolectric against a FakeCooker and checks both directions of the
 * link. Quick starts, stops, time, temperature and keep-warm changes must reach the fake bowls,
 * and the cooker's status, remaining time and error codes must come back into the screen's views.
 * Each test pairs and opens the bowl screen through connect(), then alternates UI actions (click,
 * setPicker, popupOk) with idle waits (poll) so the screen's status reads catch up before it
 * asserts. The screen field holds whichever activity is current, and text, shown and click all
 * read from it, so next() and connect() reassign it on every move to a new screen. Errors are also
 * checked on the home screen, and one test starts a built-in program from the programs list and
 * its detail page.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.ConnectHistoryActivity;
import com.galdedex.electriccooker.activity.FitCookerNoCookerActivity;
import com.galdedex.electriccooker.activity.ProgramsActivity;
import com.galdedex.electriccooker.activity.ProgramsDetailActivity;
import com.galdedex.electriccooker.utils.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stubcooker.FakeCooker;

/** The bowl screen, cooker errors, a built-in program started from its detail page. */
public class BowScreenTest extends AppTest {
    /**
     * Activity whose views text, shown and click look up; it must be reassigned whenever the test
     * moves on, or the assertions would read views of a paused or stopped activity.
     */
    private Activity screen;

    /** Two full rounds of the screen's status polls. */
    private static void poll() {
        // A value set on the fake cooker reaches the screen only through a status read, so every
        // assertion on screen state that follows a cooker change comes after a poll.
        idle(4000);
    }

    private String text(int id) {
        // Casts to TextView, so id must name a TextView or a subclass such as a CheckBox or
        // Button.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window, so a view inside a hidden layout counts as not shown.
        return screen.findViewById(id).isShown();
    }

    private void click(int id) {
        // performClick runs the listener at once; the idle afterwards lets posted work, such as a
        // command written to the cooker, run before the next step.
        screen.findViewById(id).performClick();
        idle(1000);
    }

    private <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // Opens cls from the intent the application started most recently and makes it the current
        // screen; the click that starts it must come just before, or the intent belongs to another
        // start.
        ActivityController<T> c = open(cls, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        screen = c.get();
        return c;
    }

    /** Pairs through the app's own screen and opens the bowl screen from it; the cooker has not answered yet. */
    private ActivityController<FitCookerNoCookerActivity> connect() {
        // Uses the intent from pair(); nothing is idled here, so tests that need the cooker's
        // first answer call poll() themselves.
        ActivityController<FitCookerNoCookerActivity> c = open(FitCookerNoCookerActivity.class, pair());
        screen = c.get();
        return c;
    }

    private void setPicker(int id, int value) {
        // The picker sits in the most recent PopupWindow, so setPicker works only after the click
        // that opened that popup.
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pw.getContentView().findViewById(id)).setValue(value);
    }

    private void popupOk(int id) {
        // Clicks the OK view inside the latest popup, then idles so the resulting command reaches
        // the cooker.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle(1000);
    }

    @Test
    public void quickStartsEachPresetAndFastCookOnTheChosenBowlThenStops() {
        connect();
        poll();
        // Selects the right bowl, whose fake counterpart is cooker.bowl(1); the title check
        // confirms the switch.
        click(R.id.btn_bow2);
        assertEquals(screen.getString(R.string.cooker_bow2), text(R.id.tv_base_title));
        click(R.id.btn_quick_start);
        int[] options = {R.id.tv_start_op1, R.id.tv_start_op2, R.id.tv_start_op3, R.id.tv_start_op4};
        // Program numbers paired by index with the four quick-start options: op1 starts program 3,
        // op2 7, op3 8 and op4 1, which is fast cook.
        int[] programs = {3, 7, 8, 1};
        FakeCooker.Bowl b = cooker.bowl(1);
        for (int i = 0; i < 4; i++) {
            int p = programs[i];
            click(options[i]);
            poll();
            assertEquals(p, b.program);
            assertEquals(FakeCooker.COOKING, b.status);
            assertEquals(Contact.PROGRAM_NAMES[p], text(R.id.tv_bow1_op));
            assertEquals(screen.getString(R.string.cooking), text(R.id.tv_cooker_cook));
            assertEquals(Contact.PROGRAM_NAMES[p], text(R.id.tv_bow2_name));
            // Advances the fake clock by 10. The check below shows that left counts minutes: if
            // timeStr2Hour gives 1 and timeStr2Minute 30, the start sets 90 and this tick leaves
            // 80.
            cooker.tick(10);
            poll();
            // Minutes shown as hours and minutes, e.g. 80 gives "01:20".
            String left = String.format("%02d:%02d", b.left / 60, b.left % 60);
            assertEquals(Contact.timeStr2Hour(Contact.PROGRAM_TIMES[p]) * 60 + Contact.timeStr2Minute(Contact.PROGRAM_TIMES[p]) - 10, b.left);
            assertEquals(left, text(R.id.tv_bow2_time2));
            // Fast cook (program 1) hides the time block and shows the fast-cook icon instead, so
            // the main time text is checked only for the other programs.
            assertEquals(p != 1, shown(R.id.rl_bow_time));
            assertEquals(p == 1, shown(R.id.iv_fast_cook));
            if (p != 1) assertEquals(left, text(R.id.tv_bow1_time));
            // The same stop button serves the selected bowl even though this is the right one.
            click(R.id.btn_bow1_stop);
            poll();
            assertEquals(FakeCooker.IDLE, b.status);
            // After a stop the screen goes back to the no-cooker content: the bowl button shows
            // again and the right bowl's cooking layout is hidden.
            assertTrue(shown(R.id.ll_nocooker_content));
            assertTrue(shown(R.id.btn_bow2));
            assertFalse(shown(R.id.ll_bow2_cooker));
        }
        // The left bowl was never selected, so it stays idle through all four starts.
        assertEquals(FakeCooker.IDLE, cooker.bowl(0).status);
    }

    @Test
    public void cookerErrorsShowOnTheBowlScreenAndTheHomeScreenUntilTheCookerReportsNone() {
        // The controller is kept so the bowl screen can be paused and stopped before the home
        // screen is built.
        ActivityController<FitCookerNoCookerActivity> bowls = connect();
        poll();
        click(R.id.btn_quick_start);
        click(R.id.tv_start_op1);
        poll();
        // Error code 2 on bowl 0 and 3 on bowl 1; the screen shows them as "E2" and "E3".
        cooker.setError(0, 2);
        cooker.setError(1, 3);
        poll();
        assertEquals("E2", text(R.id.tv_error_bow1));
        assertEquals("E3", text(R.id.tv_error_bow2));
        assertTrue(shown(R.id.tv_error_bow1) && shown(R.id.tv_error_bow2));
        // No bowl was picked, so the tip carries bowl 0's code.
        assertEquals(screen.getString(R.string.error_tip) + "E2", text(R.id.tv_error_tip));
        // The stop button is hidden while the bowl has an error, even though a cook was started.
        assertFalse(shown(R.id.btn_bow1_stop));
        // Paused and stopped as when the user leaves, before the home screen is built.
        bowls.pause().stop();
        screen = Robolectric.buildActivity(ConnectHistoryActivity.class).setup().get();
        poll();
        assertTrue(shown(R.id.ll_cooker_now1) && shown(R.id.ll_cooker_now2));
        // The home screen shows each code followed by "错误" and hides both time fields while errors
        // stand.
        assertEquals("E2错误", text(R.id.tv_bow1_content));
        assertEquals("E3错误", text(R.id.tv_bow2_content));
        assertFalse(shown(R.id.tv_bow1_time) || shown(R.id.tv_bow2_time));
        // Code 0 means no error; once both bowls read 0 the home screen hides both bowl rows.
        cooker.setError(0, 0);
        cooker.setError(1, 0);
        poll();
        assertFalse(shown(R.id.ll_cooker_now1) || shown(R.id.ll_cooker_now2));
    }

    @Test
    public void eachBowlShowsE1E2E3FromTheStatusBitsAndClearsThem() {
        connect();
        poll();
        // Per side: the bowl button, its error label and its cooking layout.
        int[][] ids = {{R.id.btn_bow1, R.id.tv_error_bow1, R.id.ll_bow1_cooker}, {R.id.btn_bow2, R.id.tv_error_bow2, R.id.ll_bow2_cooker}};
        // Indexed by code - 1, so code 1 uses E1_tip.
        int[] tips = {R.string.E1_tip, R.string.E2_tip, R.string.E3_tip};
        for (int side = 0; side < 2; side++) {
            click(ids[side][0]);
            for (int code = 1; code <= 3; code++) {
                cooker.setError(side, code);
                poll();
                assertEquals("E" + code, text(ids[side][1]));
                assertTrue(shown(ids[side][1]));
                // Only this side has an error, so the other side's label stays hidden.
                assertFalse(shown(ids[1 - side][1]));
                assertEquals(screen.getString(R.string.error_tip) + "E" + code, text(R.id.tv_error_tip));
                assertEquals(screen.getString(tips[code - 1]), text(R.id.tv_error_content));
                assertTrue(shown(R.id.ll_bow_error));
                // Cleared back to 0 before the next code, so each code is seen on its own.
                cooker.setError(side, 0);
                poll();
                assertFalse(shown(ids[side][1]));
                assertTrue(shown(R.id.ll_nocooker_content));
            }
            click(R.id.btn_quick_start);
            // Option 2 starts cooking on the selected side; a cooking bowl without an error shows
            // the stop button and hides the error block.
            click(R.id.tv_start_op2);
            poll();
            assertEquals(FakeCooker.COOKING, cooker.bowl(side).status);
            assertTrue(shown(ids[side][2]));
            assertTrue(shown(R.id.btn_bow1_stop));
            assertFalse(shown(R.id.ll_bow_error));
            click(R.id.btn_bow1_stop);
            poll();
        }
        // With both sides stopped, the same code on both shows in both labels at once, e.g. code 2
        // reads "E2E2" when joined.
        for (int code = 1; code <= 3; code++) {
            cooker.setError(0, code);
            cooker.setError(1, code);
            poll();
            assertEquals("E" + code + "E" + code, text(R.id.tv_error_bow1) + text(R.id.tv_error_bow2));
        }
    }

    @Test
    public void quickStartIsRefusedUntilTheCookerHasAnswered() {
        ShadowChoreographer.setPaused(true); // drawn frames don't move the clock: no answer comes during setup
        connect();
        // Clicked without idling, so the toast is the refusal given before any status reply has
        // come in.
        screen.findViewById(R.id.tv_start_op1).performClick();
        assertEquals(screen.getString(R.string.read_failed), ShadowToast.getTextOfLatestToast());
        // The refused tap sent nothing, so bowl 0 is still idle once the cooker has answered.
        poll();
        assertEquals(FakeCooker.IDLE, cooker.bowl(0).status);
        // The same tap after an answer starts cooking.
        click(R.id.tv_start_op1);
        poll();
        assertEquals(FakeCooker.COOKING, cooker.bowl(0).status);
    }

    @Test
    public void timeDiyTemperatureAndKeepWarmChangesReachTheCooker() {
        connect();
        poll();
        FakeCooker.Bowl b = cooker.bowl(0);
        // a DIY program started from the cooker's own panel
        b.program = 13;
        b.hour = 0;
        b.minute = b.left = 30;
        b.temp = 50;
        b.warm = true;
        b.status = FakeCooker.COOKING;
        poll();
        assertEquals("DIY", text(R.id.tv_bow1_op));
        assertEquals("50°", text(R.id.tv_bow1_currtemp));
        // The temperature popup sets 80, which reaches the bowl and its label.
        click(R.id.tv_adjust_temp);
        setPicker(R.id.temp_picker, 80);
        popupOk(R.id.tv_adjust_temp_ok);
        poll();
        assertEquals(80, b.temp);
        assertEquals("80°", text(R.id.tv_bow1_currtemp));
        // 1 hour and 15 minutes give 1 * 60 + 15 = 75 minutes left and "01:15", while the
        // temperature stays 80.
        click(R.id.tv_adjust_time);
        setPicker(R.id.hour_picker, 1);
        setPicker(R.id.minute_picker, 15);
        popupOk(R.id.tv_adjust_time_ok);
        poll();
        assertEquals(75, b.left);
        assertEquals(80, b.temp);
        assertEquals("01:15", text(R.id.tv_bow1_time));
        // Each keep-warm click flips b.warm right after the click's own idle; no poll is needed.
        click(R.id.cb_bow1_wd);
        assertFalse(b.warm);
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_bow1_wd)).isChecked());
        click(R.id.cb_bow1_wd);
        assertTrue(b.warm);
        // Ticking exactly the 75 minutes ends the cook, and with warm on the bowl goes to
        // KEEP_WARM rather than idle.
        cooker.tick(75);
        poll();
        assertEquals(FakeCooker.KEEP_WARM, b.status);
        assertEquals(screen.getString(R.string.keep_warm), text(R.id.tv_cooker_cook));
        // Unchecking the box during keep warm ends it: the bowl becomes idle and the no-cooker
        // content returns.
        click(R.id.cb_bow1_wd);
        poll();
        assertEquals(FakeCooker.IDLE, b.status);
        assertTrue(shown(R.id.ll_nocooker_content));
        // a quick start keeps warm on, and the box can turn it off again
        click(R.id.btn_quick_start);
        click(R.id.tv_start_op1);
        poll();
        assertTrue(b.warm);
        click(R.id.cb_bow1_wd);
        assertFalse(b.warm);
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_bow1_wd)).isChecked());
    }

    @Test
    public void menuThenLeavingBeforeTheVersionReplyPollsOnlyWhenBack() throws Exception {
        ActivityController<FitCookerNoCookerActivity> bowls = connect();
        poll();
        // Opening the menu also asks the cooker for its firmware version; the screen is paused
        // right away, before that reply is handled.
        screen.findViewById(R.id.tv_function).performClick();
        bowls.pause();
        poll();
        // pending(screen) reads 0 while paused and 1 after resume: the screen polls only while it
        // is in front, with a single pending poll.
        assertEquals(0, pending(screen));
        bowls.resume();
        poll();
        assertEquals(1, pending(screen));
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, checking v before
     * its children in index order; returns null when nothing matches. In a ListView only the rows
     * already laid out are searched.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void builtInProgramStartsFromItsDetailPageWithItsTimeAndKeepWarm() {
        ActivityController<FitCookerNoCookerActivity> bowls = connect();
        poll();
        // The programs button starts ProgramsActivity; the bowl screen is stopped first, as it
        // would be on leaving.
        click(R.id.btn_fitcooker_programs);
        bowls.pause().stop();
        ActivityController<ProgramsActivity> programs = next(ProgramsActivity.class);
        idle(500);
        // The row for program 7 is found by its displayed name and clicked to open its detail
        // page.
        withText(screen.findViewById(R.id.lv_ready_install), Contact.PROGRAM_NAMES[7]).performClick();
        programs.pause().stop();
        next(ProgramsDetailActivity.class);
        idle(500);
        assertEquals(Contact.PROGRAM_NAMES[7], text(R.id.tv_base_title));
        // The detail page starts from the program's own time string.
        assertEquals(Contact.PROGRAM_TIMES[7], text(R.id.tv_bow1_time));
        click(R.id.tv_adjust_time);
        // 2 hours 45 minutes, which the cooker receives as 2 * 60 + 45 = 165 minutes.
        setPicker(R.id.hour_picker, 2);
        setPicker(R.id.minute_picker, 45);
        popupOk(R.id.tv_adjust_time_ok);
        assertEquals("02:45", text(R.id.tv_bow1_time));
        // Keep warm starts checked, so one click turns it off.
        click(R.id.cb_bow1_wd);
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_bow1_wd)).isChecked());
        // Start sends the program at once; the click's idle is enough for it to reach the cooker.
        click(R.id.btn_start);
        FakeCooker.Bowl b = cooker.bowl(0);
        assertEquals(7, b.program);
        assertEquals(FakeCooker.COOKING, b.status);
        assertEquals(165, b.left);
        // The test never sets a temperature, so 95 comes from the program's own settings.
        assertEquals(95, b.temp);
        assertFalse(b.warm);
        // Starting returns to the bowl screen, opened here from the intent the detail page
        // started.
        next(FitCookerNoCookerActivity.class);
        poll();
        assertEquals(Contact.PROGRAM_NAMES[7], text(R.id.tv_bow1_op));
        assertEquals(screen.getString(R.string.cooking), text(R.id.tv_cooker_cook));
        assertEquals("02:45", text(R.id.tv_bow1_time));
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_bow1_wd)).isChecked());
        assertTrue(shown(R.id.ll_bow1_cooker));
        assertTrue(shown(R.id.btn_bow1_stop));
    }
}
