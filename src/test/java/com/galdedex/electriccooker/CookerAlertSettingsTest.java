/*
 * Exercises what happens when a bowl finishes cooking (vibration, notification, sound and server
 * points), the bowl screen's right-hand cooker panel (sound switch, rename, firmware update,
 * disconnect) and the language switch in settings. Everything runs against the FakeCooker and
 * server reached through AppTest. The @Before method registers a notification sound with an event
 * halfway through, so played() counts only players that actually got to play. cookAndFinish starts
 * fast cook on a bowl, runs the cooker's clock out and returns the count from before the end so
 * callers can compare. switches() flips checkboxes in a fresh SettingActivity, and the flipped
 * settings carry over to later screens in the same test.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.ConnectHistoryActivity;
import com.galdedex.electriccooker.activity.FitCookerNoCookerActivity;
import com.galdedex.electriccooker.activity.SettingActivity;
import com.galdedex.electriccooker.service.BlueToothService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.Set;

import stubcooker.FakeCooker;

/** Finish alert, the bowl screen's cooker panel (RightFragment), language switch. */
public class CookerAlertSettingsTest extends AppTest {
    /**
     * Filled by the halfway event, so it holds only players that reached the 50 ms point; a set
     * counts each player once.
     */
    private final Set<ShadowMediaPlayer> players = new HashSet<>();

    @Before
    public void sound() {
        Context app = RuntimeEnvironment.getApplication();
        // A 100 ms sound with no preparation delay.
        ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(100, 0);
        sound.scheduleEventAtOffset(50, (player, shadow) -> players.add(shadow)); // halfway through: it really plays
        // Keyed to the default notification ringtone, so only players of that source get this info
        // and the event.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), sound);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
    }

    private int played() {
        return players.size();
    }

    /** Fast cook on a bowl from the bowl screen, then the cooker's clock runs it out; returns the sounds played before the end. */
    private int cookAndFinish(FitCookerNoCookerActivity bowls, int bowl, int side) {
        // bowl is the bowl button's id and side its index in cooker.bowl; the two must refer to
        // the same bowl.
        bowls.findViewById(bowl).performClick();
        idle(100);
        bowls.findViewById(R.id.btn_quick_start).performClick();
        // Option 4 is fast cook; the 3000 ms idle lets the start reach the cooker and a status
        // read see it.
        bowls.findViewById(R.id.tv_start_op4).performClick();
        idle(3000);
        assertEquals(FakeCooker.COOKING, cooker.bowl(side).status);
        // Counted before the clock runs out, so a sound played at the finish shows as before + 1.
        int before = played();
        cooker.tick(30);
        idle(2500);
        return before;
    }

    private static void switches(int... boxes) {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each click flips its box, so a box listed twice ends where it began.
        for (int box : boxes) setting.findViewById(box).performClick();
    }

    @Test
    public void aFinishedBowlVibratesNotifiesSoundsAndAddsPoints() throws Exception {
        // logIn returns the user id that the server calls below use.
        String id = logIn("Ann", "13800138000", "secret1");
        FitCookerNoCookerActivity bowls = openBowls().get();
        int before = cookAndFinish(bowls, R.id.btn_bow1, 0);
        Context app = RuntimeEnvironment.getApplication();
        // The vibration pattern starts with 1000.
        assertEquals(1000L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()[0]);
        // The finish notification is posted under id 100; its text names the left bowl.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals(app.getString(R.string.left_finish_tip), shadowOf(n).getContentText());
        // Sending its intent opens the home screen.
        n.contentIntent.send();
        assertEquals(ConnectHistoryActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before + 1, played());
        // One finished cook is worth 50 points on the server.
        waitFor(() -> call("electriccookerUser/getGradeValue", "id", id).contains("\"50\""));
    }

    @Test
    public void eachAlertOnlyWhenItsSettingIsOnThePointsAlways() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        String id = logIn("Ann", "13800138000", "secret1");
        // Sound and vibration off; the notification stays on.
        switches(R.id.cb_setting_sound, R.id.cb_setting_zd);
        FitCookerNoCookerActivity bowls = openBowls().get();
        // The right bowl gives the right-bowl tip text.
        int before = cookAndFinish(bowls, R.id.btn_bow2, 1);
        assertEquals(app.getString(R.string.right_finish_tip), shadowOf(shadowOf(nm).getNotification(100)).getContentText());
        assertNull(vibrator.getPattern());
        assertEquals(before, played());
        // Points are added even with alerts off.
        waitFor(() -> call("electriccookerUser/getGradeValue", "id", id).contains("\"50\""));

        // Cleared so that the size check below counts only the second cook's notification.
        nm.cancelAll();
        // Notification off, vibration and sound back on; the notification volume is then set to 0,
        // so no sound plays even with sound enabled.
        switches(R.id.cb_setting_ts, R.id.cb_setting_zd, R.id.cb_setting_sound);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        before = cookAndFinish(bowls, R.id.btn_bow1, 0);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(1000L, vibrator.getPattern()[0]);
        assertEquals(before, played());
        // Two finished cooks give 100 points.
        waitFor(() -> call("electriccookerUser/getGradeValue", "id", id).contains("\"100\""));
    }


    /** The right menu of the bowl screen: opened by tv_function, which also asks the cooker its firmware. */
    private static View panel(FitCookerNoCookerActivity bowls) {
        // The click opens the menu and sends the firmware request; the short idle lets the panel
        // appear.
        bowls.findViewById(R.id.tv_function).performClick();
        idle(100);
        return bowls.mRightFragment.getView();
    }

    @Test
    public void cookerPanelSoundRenameFirmwareUpdateAndDisconnect() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Storage must be mounted for the update; the other panel test, without it, gets the
        // check_sd toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FitCookerNoCookerActivity bowls = openBowls().get();
        View panel = panel(bowls);
        // The fake cooker starts at firmware 5.
        assertEquals(app.getString(R.string.fir_version) + "5", text(bowls, R.id.tv_cooker_version));

        // Turning sound off leaves the cooker volume at 15.
        panel.findViewById(R.id.cb_cooker_sound).performClick();
        idle(100);
        assertFalse(cooker.soundOn);
        assertEquals(15, cooker.volume);

        assertEquals(app.getString(R.string.app_name), text(bowls, R.id.tv_cooker_name));
        panel.findViewById(R.id.btn_cooker_update_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_name)).setText("Kitchen");
        dialog.findViewById(R.id.btn_device_ensure).performClick();
        assertEquals("Kitchen", text(bowls, R.id.tv_cooker_name));

        // The version box shows only when a newer version is found.
        panel.findViewById(R.id.rl_cooker_check_version).performClick();
        waitFor(() -> panel.findViewById(R.id.ll_right_version).getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.btn_right_version_ok).performClick();
        waitFor(() -> MainApp.isUpdateBow);
        // oneGattOperationAtATime replaces the GATT callback, so the app's own callback is saved
        // here and restored once the update is done.
        BluetoothGattCallback link = shadowOf(BlueToothService.getInstance().cookGatt).getGattCallback();
        int[] refused = oneGattOperationAtATime();
        // Waits up to 200 × 50 ms = 10 s of idle for the firmware to change from 5.
        for (int i = 0; i < 200 && cooker.firmware == 5; i++) idle(50);
        assertEquals(6, cooker.firmware);
        // refused[0] counts GATT operations issued while another was still in flight; it must stay
        // 0 for the whole update.
        assertEquals(0, refused[0]);
        shadowOf(BlueToothService.getInstance().cookGatt).setGattCallback(link);
        // The update finishes the bowl screen, so a new one is built to read the version again.
        assertTrue(bowls.isFinishing());

        bowls = Robolectric.buildActivity(FitCookerNoCookerActivity.class).setup().get();
        idle(1000);
        View again = panel(bowls);
        assertEquals(app.getString(R.string.fir_version) + "6", text(bowls, R.id.tv_cooker_version));
        again.findViewById(R.id.rl_cooker_check_version).performClick();
        // At version 6 the check finds nothing newer: the last_version toast, and the version box
        // stays gone.
        waitFor(() -> app.getString(R.string.last_version).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, again.findViewById(R.id.ll_right_version).getVisibility());

        // The status box disconnects the cooker.
        again.findViewById(R.id.cb_cooker_status).performClick();
        idle(100);
        assertFalse(cooker.isConnected());
        ConnectHistoryActivity home = Robolectric.buildActivity(ConnectHistoryActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lv_devices);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_device);
        // The home screen lists the one known device under its new name.
        assertEquals("FitCooker(Kitchen)", row.getText().toString());
    }

    @Test
    public void panelRefusesAnEmptyNameAndAnUpdateBeforeTheCookerVersionOrWithoutStorage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FitCookerNoCookerActivity bowls = openBowls().get();
        // Toggling the menu directly opens the panel without sending the firmware request.
        bowls.menu.toggle();
        View panel = bowls.mRightFragment.getView();
        panel.findViewById(R.id.btn_cooker_update_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_name)).setText(" ");
        dialog.findViewById(R.id.btn_device_ensure).performClick();
        assertEquals(app.getString(R.string.name_null), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.app_name), text(bowls, R.id.tv_cooker_name));
        panel.findViewById(R.id.rl_cooker_check_version).performClick();
        waitFor(() -> panel.findViewById(R.id.ll_right_version).getVisibility() == View.VISIBLE);
        // No version was ever asked for, so the update is refused with no_get_version.
        panel.findViewById(R.id.btn_right_version_ok).performClick();
        assertEquals(app.getString(R.string.no_get_version), ShadowToast.getTextOfLatestToast());
        // Now the version is asked for, but storage is not mounted in this test, so the next try
        // fails with check_sd.
        bowls.findViewById(R.id.tv_function).performClick();
        idle(100);
        panel.findViewById(R.id.btn_right_version_ok).performClick();
        assertEquals(app.getString(R.string.check_sd), ShadowToast.getTextOfLatestToast());
        // Cancel returns the panel to its main scroll view, and the firmware stays at 5.
        panel.findViewById(R.id.btn_right_version_canel).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.sv_right).getVisibility());
        assertEquals(5, cooker.firmware);
    }

    /**
     * row is the language row's id; the confirm button of the dialog it opens is clicked, then a
     * short idle lets the change go out.
     */
    private static SettingActivity chooseLanguage(int row) {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_device_ensure).performClick();
        idle(100);
        return setting;
    }

    @Test
    public void languageSwitchChangesTheTextsAndTellsTheCooker() {
        Context app = RuntimeEnvironment.getApplication();
        // Opens the bowl screen so a paired cooker has answered before the language changes.
        openBowls();
        assertEquals("设置", app.getString(R.string.setting));
        SettingActivity setting = chooseLanguage(R.id.tv_setting_eng);
        // English is sent to the cooker as 1, Chinese as 9 below.
        assertEquals(1, cooker.language);
        assertEquals("Settings", app.getString(R.string.setting));
        // On success the settings screen finishes and the home screen is started; a new settings
        // screen shows the English title.
        assertTrue(setting.isFinishing());
        assertEquals(ConnectHistoryActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Settings", text(again, R.id.tv_base_title));

        chooseLanguage(R.id.tv_setting_chinese);
        assertEquals(9, cooker.language);
        assertEquals("设置", app.getString(R.string.setting));
    }

    @Test
    public void languageIsRefusedWithoutACookerAndBeforeItAnswered() {
        Context app = RuntimeEnvironment.getApplication();
        // No cooker at all: connect_bow toast and the screen stays open.
        SettingActivity setting = chooseLanguage(R.id.tv_setting_eng);
        assertEquals(app.getString(R.string.connect_bow), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());

        // Paired but the bowl screen never read the cooker, so the change is refused with
        // read_failed and nothing is sent.
        pair();
        setting = chooseLanguage(R.id.tv_setting_eng);
        assertEquals(app.getString(R.string.read_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        assertEquals(0, cooker.language);
        assertEquals("设置", app.getString(R.string.setting));
    }
}
