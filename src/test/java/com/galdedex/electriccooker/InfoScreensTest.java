/*
 * Tests the user info screens against the test server: the level and experience pages reached from
 * the "mine" screen, and the wallet and its log. Edge cases cover level and wallet without a login
 * or coins, the settings' alert switches and how a finish alert follows them, the about and
 * feedback screens, and a double back press on login. follow() opens the activity that a given
 * screen just started. mine() logs in, adds finished cooks on the server and waits until the
 * "mine" screen has shown name, level and wallet.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.AboutActivity;
import com.galdedex.electriccooker.activity.AboutUsActivity;
import com.galdedex.electriccooker.activity.AdviceActivity;
import com.galdedex.electriccooker.activity.ConnectHistoryActivity;
import com.galdedex.electriccooker.activity.ExpActivity;
import com.galdedex.electriccooker.activity.GradeActivity;
import com.galdedex.electriccooker.activity.GradePjActivity;
import com.galdedex.electriccooker.activity.LoginActivity;
import com.galdedex.electriccooker.activity.MyActivity;
import com.galdedex.electriccooker.activity.MyWalletActivity;
import com.galdedex.electriccooker.activity.SettingActivity;
import com.galdedex.electriccooker.activity.VersionMsgActivity;
import com.galdedex.electriccooker.utils.WzhSpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubcooker.FakeCooker;

public class InfoScreensTest extends AppTest {
    /** Checks that from started cls and starts it. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // Reads the intent last recorded by from's shadow, so the click that starts cls must come
        // right before.
        return open(cls, shadowOf(from).getNextStartedActivity());
    }

    /** The "mine" screen of a logged-in user with the given number of finished cooks (50 points each). */
    private MyActivity mine(int cooks) throws Exception {
        String id = logIn("Ann", "13800138000", "secret1");
        // Points are added on the server before the screen is built, so its first load already
        // sees them.
        for (int i = 0; i < cooks; i++) call("electriccookerUser/addUserGrade", "id", id);
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Name, level and wallet are filled separately, so the wait covers all three.
        waitFor(() -> "Ann".equals(text(my, R.id.tv_my_name)) && text(my, R.id.tv_my_grade).length() > 0
                && text(my, R.id.tv_my_wallet).length() > 0);
        return my;
    }

    @Test
    public void levelDescriptionAndExperienceRulesFromMine() throws Exception {
        // Three cooks give 3 × 50 = 150 points, shown as LV2 with current value 150.
        MyActivity my = mine(3);
        my.findViewById(R.id.ll_my_grade).performClick();
        GradeActivity grade = follow(my, GradeActivity.class).get();
        assertEquals("Ann", text(grade, R.id.tv_grade_name));
        assertEquals("LV2", text(grade, R.id.tv_grade_gra));
        // The current value arrives later than the name and level, hence the wait.
        waitFor(() -> "150".equals(text(grade, R.id.tv_grade_current)));
        grade.findViewById(R.id.ll_grade_gra).performClick();
        assertEquals("LV2", text(follow(grade, GradePjActivity.class).get(), R.id.tv_grade));
        grade.findViewById(R.id.tv_get_grade).performClick();
        ExpActivity exp = follow(grade, ExpActivity.class).get();
        assertEquals(exp.getString(R.string.exp_pj), text(exp, R.id.tv_base_title));
    }

    @Test
    public void walletShowsCoinsAndAReloadShowsTheNewLog() throws Exception {
        MyActivity my = mine(2);
        // Two cooks give 10 coins, with a single wallet log row.
        assertEquals("10", text(my, R.id.tv_my_wallet));
        my.findViewById(R.id.ll_my_wallet).performClick();
        ActivityController<MyWalletActivity> wallet = follow(my, MyWalletActivity.class);
        assertEquals("10￥", text(wallet.get(), R.id.tv_grade_wallet));
        ListView log = (ListView) wallet.get().findViewById(R.id.lv_wallet);
        waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() == 1);
        TextView row = (TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.tv_item_wallet);
        assertTrue(row.getText().toString().contains("送你10个金币"));

        String id = WzhSpUtil.getSp().getString("id", "");
        call("electriccookerUser/addUserGrade", "id", id);
        call("electriccookerUser/addUserGrade", "id", id);
        // Two more cooks and a pause and resume reload the log, which then holds two rows.
        wallet.pause().resume();
        waitFor(() -> log.getAdapter().getCount() == 2);
    }

    @Test
    public void levelAndWalletRules() throws Exception {
        // not logged in: the server refuses the level value and the screen shows none
        GradeActivity grade = Robolectric.buildActivity(GradeActivity.class).setup().get();
        // Without a login the server refuses and the current value stays empty.
        waitFor(() -> "please log in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(grade, R.id.tv_grade_current));
        // no coins yet
        logIn("Ann", "13800138000", "secret1");
        // An empty myWallet extra shows 0 and the no-records toast.
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class,
                new Intent().putExtra("myWallet", "")).setup().get();
        assertEquals("0￥", text(wallet, R.id.tv_grade_wallet));
        assertEquals("暂无充值记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertSwitchesAreKeptAndReadByTheFinishAlert() throws Exception {
        String id = logIn("Ann", "13800138000", "secret1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] boxes = {R.id.cb_setting_ts, R.id.cb_setting_sound, R.id.cb_setting_zd};
        // All three alert switches start checked.
        for (int b : boxes) assertTrue(((CheckBox) setting.findViewById(b)).isChecked());
        setting.findViewById(R.id.cb_setting_ts).performClick();
        setting.findViewById(R.id.cb_setting_zd).performClick();
        // A new settings screen shows the two changed boxes, so the switches are stored.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_setting_ts)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_setting_sound)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_setting_zd)).isChecked());

        // a cooker connected from the home screen finishes its left bowl: sound only
        Robolectric.buildActivity(ConnectHistoryActivity.class).setup();
        pair();
        AtomicInteger players = new AtomicInteger();
        // Counts every MediaPlayer created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Bowl 0 with 1 minute left ends on the next tick.
        cooker.bowl(0).status = FakeCooker.COOKING;
        cooker.bowl(0).left = 1;
        cooker.tick(1);
        idle(100);
        assertTrue(MainApp.isFinishLeft);
        assertEquals(1, players.get());
        // Notification and vibration are off, so only the sound happens.
        assertEquals(0, shadowOf(notes).size());
        assertNull(shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        waitFor(() -> call("electriccookerUser/getGradeValue", "id", id).contains("50"));

        // the other way round: notification and vibration on, sound off
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click on each box flips all three: notification and vibration on, sound off.
        for (int b : boxes) setting.findViewById(b).performClick();
        cooker.bowl(1).status = FakeCooker.COOKING;
        cooker.bowl(1).left = 1;
        cooker.tick(1);
        idle(100);
        assertEquals(1, players.get());
        assertEquals(1, shadowOf(notes).size());
        // This time the vibration pattern has five entries.
        assertEquals(5, shadowOf(app.getSystemService(Vibrator.class)).getPattern().length);
        waitFor(() -> call("electriccookerUser/getGradeValue", "id", id).contains("100"));
    }

    @Test
    public void aboutOpensVersionCompanyAndFeedback() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_about_version).performClick();
        VersionMsgActivity version = follow(about, VersionMsgActivity.class).get();
        assertEquals(version.getString(R.string.about_version), text(version, R.id.tv_base_title));
        about.findViewById(R.id.rl_about_us).performClick();
        AboutUsActivity us = follow(about, AboutUsActivity.class).get();
        // The company details load later, hence the wait.
        waitFor(() -> text(us, R.id.tv_company_name).trim().length() > 0);
        assertTrue(text(us, R.id.tv_company_qq).trim().length() > 0);

        logIn("Ann", "13800138000", "secret1");
        about.findViewById(R.id.rl_about_advice).performClick();
        AdviceActivity advice = follow(about, AdviceActivity.class).get();
        ((EditText) advice.findViewById(R.id.et_advice_msg)).setText("  More recipes please  ");
        advice.findViewById(R.id.tv_function).performClick();
        // The screen finishes once the feedback is accepted.
        waitFor(advice::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals("More recipes please", server.feedback.get(0));
    }

    @Test
    public void feedbackRules() {
        // not logged in: sent to the login screen
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        ((EditText) advice.findViewById(R.id.et_advice_msg)).setText("Hello");
        // Without a login the send shows the login toast and starts the login screen.
        advice.findViewById(R.id.tv_function).performClick();
        assertEquals(advice.getString(R.string.login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(advice).getNextStartedActivity().getComponent().getClassName());
        // logged in, nothing written
        logIn("Ann", "13800138000", "secret1");
        ((EditText) advice.findViewById(R.id.et_advice_msg)).setText("   ");
        // Text of only spaces is refused: the screen stays open and nothing is sent.
        advice.findViewById(R.id.tv_function).performClick();
        assertEquals(advice.getString(R.string.write_advice), ShadowToast.getTextOfLatestToast());
        assertFalse(advice.isFinishing());
        assertTrue(server.feedback.isEmpty());
    }

    @Test
    public void doubleBackOnLoginLeavesTheApp() {
        Activity home = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first back press only shows the again_out toast; the second finishes the login
        // screen and the screen below it.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(login.getString(R.string.again_out), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing() || home.isFinishing());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing() && home.isFinishing());
    }
}
