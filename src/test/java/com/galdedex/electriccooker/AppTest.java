package com.galdedex.electriccooker;

import static org.junit.Assert.assertTrue;

import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.google.gson.JsonParser;
import com.sytetor.utils.Installation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.CookerServer;

/** Base of the job tests: the server stand-in on a free loopback port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected CookerServer server;

    @Before
    public void startServer() throws Exception {
        server = CookerServer.start(0);
        System.setProperty("electriccooker.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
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
}
