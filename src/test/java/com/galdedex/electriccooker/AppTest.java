package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.ConnectACDevicesActivity;
import com.galdedex.electriccooker.activity.FitCookerNoCookerActivity;
import com.galdedex.electriccooker.domain.DevicesInfo;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.google.gson.JsonParser;
import com.sytetor.app.AppManager;
import com.sytetor.utils.Installation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubcooker.FakeCooker;
import stubserver.CookerServer;

/**
 * Base of the screen tests: the server stand-in on a free loopback port, the app pointed at it; statics
 * left by earlier tests back to their first values; the cooker stand-in paired through the app's own screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected CookerServer server;
    protected FakeCooker cooker;

    @Before
    public void freshStart() throws Exception {
        MainApp.getInstance().stopBlueToothService();
        BlueToothService.getInstance(null); // forgets an earlier test's listener
        for (Field f : MainApp.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            if (f.getType() == boolean.class) f.setBoolean(null, false);
            else if (f.getType() == String.class) f.set(null, null);
        }
        MainApp.isLeftSelected = MainApp.isWarmLeft = MainApp.isWarmRight = true;
        ConnectACDevicesActivity.isScanDevice = false;
        AppManager.getInstance().finishActivities();
        server = CookerServer.start(0);
        System.setProperty("electriccooker.server", server.url());
    }

    @After
    public void shutDown() {
        MainApp.getInstance().stopBlueToothService();
        server.stop();
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** How many messages and posts wait on the main looper for the screen's own handler (its polling loop). */
    protected static int pending(Activity a) throws Exception {
        Field h = a.getClass().getDeclaredField("handler"), next = Message.class.getDeclaredField("next"),
                head = MessageQueue.class.getDeclaredField("mMessages");
        h.setAccessible(true);
        next.setAccessible(true);
        head.setAccessible(true);
        int n = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            if (m.getTarget() == h.get(a)) n++;
        }
        return n;
    }

    /** Starts the screen the app asked for, after checking it is cls. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent started) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup();
    }

    /** Runs the BlueToothService start the app asked for, as Android does: one instance, created once. */
    protected static void runService() {
        Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BlueToothService.class.getName(), s.getComponent().getClassName());
        if (BlueToothService.getInstance() == null) Robolectric.buildService(BlueToothService.class, s).create().startCommand(0, 1);
        else BlueToothService.getInstance().onStartCommand(s, 0, 1);
    }

    /** Bluetooth on and the cooker stand-in in range, made on first use. */
    protected FakeCooker cooker() {
        if (cooker == null) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            cooker = new FakeCooker("FitCooker", "00:11:22:33:AA:BB", "a1b2c3d4e5f6");
        }
        return cooker;
    }

    /** Opens the pairing screen for the cooker as the scan screen does and runs the service start it asks for. */
    protected ActivityController<ConnectACDevicesActivity> openPairing() {
        DevicesInfo d = new DevicesInfo();
        d.setBlueName(cooker().name);
        d.setBlueAddress(cooker.address);
        ActivityController<ConnectACDevicesActivity> c = Robolectric.buildActivity(ConnectACDevicesActivity.class,
                new Intent().putExtra("device", d)).setup();
        runService();
        return c;
    }

    /** Pairs until the pairing screen offers to go on (linked, password read), taps it; returns the bowl screen's intent. */
    protected Intent pair() {
        ActivityController<ConnectACDevicesActivity> c = openPairing();
        View go = c.get().findViewById(R.id.btn_connect_ac);
        for (int i = 0; i < 20 && go.getVisibility() != View.VISIBLE; i++) idle(500);
        assertTrue(MainApp.isBlueConnect && MainApp.isBlueRead);
        go.performClick();
        Intent bowls = shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop().destroy();
        return bowls;
    }

    /** Pairs and opens the bowl screen; its first command gets the cooker's answer. */
    protected ActivityController<FitCookerNoCookerActivity> openBowls() {
        ActivityController<FitCookerNoCookerActivity> c = open(FitCookerNoCookerActivity.class, pair());
        idle(500);
        assertTrue(MainApp.isBlueReadSuccess);
        return c;
    }

    /**
     * Holds the service's link to Android's rule of one outstanding GATT operation: a write, read or
     * descriptor write issued before the previous one's callback has come is refused (not passed to the
     * cooker) and counted in the returned array.
     */
    protected static int[] oneGattOperationAtATime() {
        ShadowBluetoothGatt gatt = shadowOf(BlueToothService.getInstance().cookGatt);
        final BluetoothGattCallback link = gatt.getGattCallback();
        final Handler main = new Handler(Looper.getMainLooper());
        final int[] refused = new int[1];
        gatt.setGattCallback(new BluetoothGattCallback() {
            boolean busy;

            boolean take() {
                if (busy) {
                    refused[0]++;
                    return false;
                }
                busy = true;
                main.postDelayed(() -> busy = false, FakeCooker.REPLY_MS); // posted before, so run before, the answer
                return true;
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                link.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                link.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (take()) link.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (take()) link.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (take()) link.onDescriptorWrite(g, d, status);
            }
        });
        return refused;
    }

    /** Runs the main looper until done is true (HTTP replies arrive from another thread), at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Calls the stand-in directly; returns the reply's "response" as text. */
    protected String call(String path, String... keyValues) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        return JsonParser.parseString(server.call(path, p)).getAsJsonObject().get("response").toString();
    }

    /** Registers a user on the stand-in and logs this install in as LoginActivity does; returns the user id. */
    protected String logIn(String name, String phone, String password) {
        call("electriccookerUser/sendCode", "phone", phone, "type", "1");
        call("electriccookerUser/register", "nickname", name, "password", password, "phone", phone,
                "code", server.code(phone, "1"), "email", "");
        String token = Installation.id(RuntimeEnvironment.getApplication());
        String id = JsonParser.parseString(call("electriccookerUser/userLogin", "phoneOrEmail", phone,
                "password", password, "token", token)).getAsJsonObject().get("id").getAsString();
        WzhSpUtil.putSp("mac", token);
        WzhSpUtil.putSp("id", id);
        WzhSpUtil.putSp("username", name);
        WzhSpUtil.putSp("phone", phone);
        WzhSpUtil.putSp("isLogin", true);
        return id;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
