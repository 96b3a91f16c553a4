/*
 * Runs the Bluetooth cooker flows under Robolectric against the FakeCooker that cooker() prepares
 * before each test. The flows are pairing from a scan, the ConnectHistoryActivity panel for a
 * running bowl, reconnecting, disconnecting, deleting a saved cooker, and losing the link.
 * Activities are driven by hand through ActivityController: the home screen is paused before other
 * screens open and resumed later. Each next screen is built from the Intent its predecessor
 * recorded. Time moves only through idle(...) and cooker.tick(...), so the timer texts asserted
 * follow from those calls.
 */
package com.galdedex.electriccooker.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.galdedex.electriccooker.AppTest;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.dao.BlueToothDao;
import com.galdedex.electriccooker.service.BlueToothService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubcooker.FakeCooker;

/** Scan and pair, the home screen's saved and connected cookers, and a dropped link. */
public class CookerLinkTest extends AppTest {
    /**
     * Held as a controller so tests can pause and resume the home screen around the other screens
     * they open.
     */
    ActivityController<ConnectHistoryActivity> home;


    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Waits until the saved-device list holds exactly one cooker, then measures and lays it out at
     * 1000 by 1000. A ListView that was never laid out has no children, so getChildAt(0) would
     * return null.
     */
    View row() throws Exception {
        final ListView lv = home.get().findViewById(R.id.lv_devices);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 1000);
        return lv.getChildAt(0);
    }

    @Before
    public void setUp() {
        cooker();
    }

    @Test
    public void scanAndPairOpensTheBowlScreen() {
        logIn("Ann", "13800000001", "secret1");
        home = Robolectric.buildActivity(ConnectHistoryActivity.class).setup();
        home.get().findViewById(R.id.tv_function).performClick();
        home.pause();
        Activity scan = open(ScanDevicesActivity.class, shadowOf(home.get()).getNextStartedActivity()).get();
        // Two advertisements from the same cooker still yield a single scan entry.
        cooker.advertise();
        cooker.advertise();
        idle(100);
        ListView lv = scan.findViewById(R.id.lv_scan_devices);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        Activity cad = open(ConnectACDevicesActivity.class, shadowOf(scan).getNextStartedActivity()).get();
        // The connect button stays hidden until pairing has succeeded.
        assertEquals(View.GONE, shown(cad, R.id.btn_connect_ac));
        runService();
        int[] refused = oneGattOperationAtATime();
        idle(1500);
        assertEquals(cad.getString(R.string.device_conntet_success), text(cad, R.id.tv_connect_ac_msg));
        // Pairing stores the cooker's password in BlueToothDao under its address.
        assertEquals("a1b2c3d4e5f6", new BlueToothDao(cad).findLinkBluetoothPwd(cooker.address));
        cad.findViewById(R.id.btn_connect_ac).performClick();
        open(FitCookerNoCookerActivity.class, shadowOf(cad).getNextStartedActivity());
        assertTrue(cad.isFinishing() && cooker.isConnected());
        idle(500);
        assertTrue(MainApp.isBlueReadSuccess);
        assertEquals(0, refused[0]);
    }

    @Test
    public void homeShowsARunningBowlReconnectsDisconnectsAndDeletes() throws Exception {
        logIn("Ann", "13800000001", "secret1");
        home = Robolectric.buildActivity(ConnectHistoryActivity.class).setup();
        home.pause();
        ActivityController<FitCookerNoCookerActivity> bowl = openBowls();
        idle(1000);
        bowl.get().findViewById(R.id.btn_bow2).performClick();
        idle(500);
        bowl.get().findViewById(R.id.btn_fitcooker_programs).performClick();
        bowl.pause();
        Activity pa = open(ProgramsActivity.class, shadowOf(bowl.get()).getNextStartedActivity()).get();
        RecyclerView rv = pa.findViewById(R.id.lv_ready_install);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        rv.getChildAt(0).performClick();
        ActivityController<ProgramsDetailActivity> pda = open(ProgramsDetailActivity.class, shadowOf(pa).getNextStartedActivity());
        idle(500);
        pda.get().findViewById(R.id.btn_start).performClick();
        idle(1000);
        // btn_bow2 selected bowl index 1, which the home screen reports through its right-side
        // fields (bow2, rightCookState), while leftCookState must differ.
        assertEquals(FakeCooker.COOKING, cooker.bowl(1).status);
        pda.pause();
        home.resume();
        idle(2500);
        ConnectHistoryActivity h = home.get();
        String cooking = h.getString(R.string.cooking);
        assertEquals(View.VISIBLE, shown(h, R.id.ll_connect_success));
        assertEquals(View.VISIBLE, shown(h, R.id.ll_cooker_now2));
        assertEquals(MainApp.programNameRight, text(h, R.id.tv_bow2_content));
        assertEquals(cooking, text(h, R.id.tv_bow2_status));
        // 01:00 before the clock moves; cooker.tick(5) then brings it to 00:55.
        assertEquals("01:00", text(h, R.id.tv_bow2_time));
        assertEquals(cooking, MainApp.rightCookState);
        assertNotEquals(cooking, MainApp.leftCookState);
        cooker.tick(5);
        idle(2500);
        assertEquals("00:55", text(h, R.id.tv_bow2_time));

        h.findViewById(R.id.ll_connect_success).performClick();
        assertEquals(FitCookerNoCookerActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());

        // cb_success disconnects: the connected panel hides and the cooker reports no link.
        // Clicking the saved row's checkbox then reconnects through the service.
        h.findViewById(R.id.cb_success).performClick();
        idle(100);
        assertEquals(View.GONE, shown(h, R.id.ll_connect_success));
        assertFalse(cooker.isConnected());
        row().findViewById(R.id.cb_enable_setting).performClick();
        runService();
        idle(1100);
        assertEquals(View.VISIBLE, shown(h, R.id.ll_connect_success));
        assertEquals(cooker.name, text(h, R.id.tv_item_device));
        assertTrue(cooker.isConnected());
        assertEquals(0, pending(h)); // the first link's polling ended: this link knows of no running bowl

        h.findViewById(R.id.cb_success).performClick();
        // Long press, then confirm in the dialog, deletes the saved cooker: the pair panel hides
        // and BlueToothDao no longer finds its address.
        row().findViewById(R.id.rl_device).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_device_ensure).performClick();
        waitFor(() -> shown(h, R.id.ll_pair_device) == View.GONE);
        assertFalse(new BlueToothDao(h).find(cooker.address));
    }

    @Test
    public void homePollsTheRightBowlAfterTheLeftHasFinished() {
        logIn("Ann", "13800000001", "secret1");
        home = Robolectric.buildActivity(ConnectHistoryActivity.class).setup();
        home.pause();
        ActivityController<FitCookerNoCookerActivity> bowl = openBowls();
        for (int side = 0; side < 2; side++) { // both bowls started on the cooker's own panel
            FakeCooker.Bowl b = cooker.bowl(side);
            b.program = 3;
            b.hour = 1;
            b.minute = 0;
            // 10 + 50 * side gives 10 for the left bowl and 60 for the right. tick(10) ends the
            // left bowl and leaves 50 on the right, which home shows as 00:50.
            b.left = 10 + 50 * side;
            b.status = FakeCooker.COOKING;
        }
        idle(4000);
        bowl.pause();
        cooker.tick(10);
        idle(100);
        // The left bowl has finished while the right still runs, so the home screen must now poll
        // the right bowl.
        assertTrue(MainApp.isFinishLeft && MainApp.isBowRightRun);
        home.resume();
        idle(2500);
        assertEquals(View.VISIBLE, shown(home.get(), R.id.ll_cooker_now2));
        assertEquals("00:50", text(home.get(), R.id.tv_bow2_time));
    }

    @Test
    public void droppedLinkRetriesPairingHidesThePanelAndClosesTheBowlScreen() {
        logIn("Ann", "13800000001", "secret1");
        home = Robolectric.buildActivity(ConnectHistoryActivity.class).setup();
        home.pause();
        // Out of range, the first connection attempt fails. Its GATT is kept so the test can check
        // it gets closed once the retry after CONNECT_TIMEOUT_MS begins.
        cooker.setInRange(false);
        ActivityController<ConnectACDevicesActivity> cad = openPairing();
        idle(5000);
        assertEquals(View.GONE, shown(cad.get(), R.id.btn_connect_ac));
        BluetoothGatt failed = BlueToothService.getInstance().cookGatt;
        cooker.setInRange(true);
        idle(FakeCooker.CONNECT_TIMEOUT_MS);
        runService();
        assertTrue(shadowOf(failed).isClosed());
        idle(1500);
        assertEquals(View.VISIBLE, shown(cad.get(), R.id.btn_connect_ac));
        cad.get().findViewById(R.id.btn_connect_ac).performClick();
        ActivityController<FitCookerNoCookerActivity> bowl = Robolectric.buildActivity(FitCookerNoCookerActivity.class,
                shadowOf(cad.get()).getNextStartedActivity());
        // The pairing screen is destroyed before the bowl screen is set up, so the dropped link is
        // observed by the bowl and home screens.
        cad.pause().stop().destroy();
        bowl.setup().pause();
        home.resume();
        assertEquals(View.VISIBLE, shown(home.get(), R.id.ll_connect_success));
        home.pause();
        bowl.resume();
        idle(1500);
        // Losing the link must show the disconnect toast, finish the bowl screen and hide the home
        // panel.
        cooker.dropLink();
        idle(100);
        assertEquals(bowl.get().getString(R.string.bluetooth_disconnect), ShadowToast.getTextOfLatestToast());
        assertTrue(bowl.get().isFinishing());
        assertEquals(View.GONE, shown(home.get(), R.id.ll_connect_success));
    }

    @Test
    public void plusNeedsLoginAndBluetooth() {
        home = Robolectric.buildActivity(ConnectHistoryActivity.class).setup();
        Activity h = home.get();
        h.findViewById(R.id.tv_function).performClick();
        assertEquals(h.getString(R.string.login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        logIn("Ann", "13800000001", "secret1");
        // With Bluetooth off, the plus button starts nothing and shows a dialog whose confirm
        // button enables the adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        h.findViewById(R.id.tv_function).performClick();
        assertNull(shadowOf(h).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_device_ensure).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void reconnectFailsOutOfRangeOrWhenTheCookerRefusesThePassword() throws Exception {
        logIn("Ann", "13800000001", "secret1");
        home = Robolectric.buildActivity(ConnectHistoryActivity.class).setup();
        home.pause();
        pair();
        home.resume();
        ConnectHistoryActivity h = home.get();
        h.findViewById(R.id.cb_success).performClick();
        // Out of range, the reconnect shows no_find_device, keeps the panel hidden and leaves no
        // BlueToothService instance.
        cooker.setInRange(false);
        row().findViewById(R.id.cb_enable_setting).performClick();
        runService();
        idle(1100);
        assertEquals(h.getString(R.string.no_find_device), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown(h, R.id.ll_connect_success));
        assertNull(BlueToothService.getInstance());

        // Same name and address but a different third argument from the one pairing stored, so the
        // stored password no longer matches and the reconnect shows read_fail.
        cooker = new FakeCooker(cooker.name, cooker.address, "0102030405f0");
        row().findViewById(R.id.cb_enable_setting).performClick();
        runService();
        idle(1100);
        assertTrue(ShadowToast.showedToast(h.getString(R.string.read_fail)));
        assertEquals(View.GONE, shown(h, R.id.ll_connect_success));
    }
}
