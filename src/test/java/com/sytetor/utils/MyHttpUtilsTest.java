/*
 * Runs MyHttpUtils.doPost under Robolectric against an HttpServer bound to a free loopback port.
 * For each request, the server handler records the method, path, Content-Type and URL-decoded form
 * fields, then answers with the text in reply. post waits for the callback while running the main
 * looper. The tests check the form post and the JSON parse, the local codes for a bad reply and
 * for a refused connection, and that the electriccooker.server system property replaces the root
 * of fixed URLs while keeping their path.
 */
package com.sytetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.sytetor.model.ResponseModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** MyHttpUtils.doPost through the xUtils stand-in, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyHttpUtilsTest {
    private HttpServer server;
    private String base;
    /**
     * The test thread writes reply and the server's thread reads it, and the got fields go the
     * other way, hence volatile.
     */
    private volatile String reply = "{}";
    private volatile String gotMethod, gotPath, gotType;
    private final Map<String, String> gotForm = new LinkedHashMap<String, String>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            gotMethod = exchange.getRequestMethod();
            gotPath = exchange.getRequestURI().getPath();
            gotType = exchange.getRequestHeaders().getFirst("Content-Type");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            // Only name=value pairs are kept, so an empty body, as sent for null params, leaves
            // gotForm empty.
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) gotForm.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] out = reply.getBytes("UTF-8");
            // Passing the exact length gives a fixed Content-Length instead of a chunked reply.
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the server setting keeps a test that sets it from redirecting the tests that
        // run after it.
        System.clearProperty("electriccooker.server");
    }

    private ResponseModel post(String url, Map<String, String> params) throws InterruptedException {
        // A one-slot array lets the lambda hand the result back out.
        final ResponseModel[] got = new ResponseModel[1];
        new MyHttpUtils(RuntimeEnvironment.getApplication()).doPost(url, params, rm -> got[0] = rm, false);
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling the main looper runs whatever doPost posted there, such as the callback. The
            // 10 s limit makes a missing callback fail the assert instead of hanging the run.
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no callback", got[0]);
        return got[0];
    }

    @Test
    public void formPostReachesServerAndJsonReplyBecomesResponseModel() throws Exception {
        reply = "{\"code\":\"000000\",\"message\":\"ok\",\"response\":{\"vcode\":\"1234\"}}";
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("phone", "13800000000");
        // The space, the '&' and the non-ASCII text check that the form encoding survives URL
        // decoding unchanged.
        params.put("nickname", "小明 & co");
        ResponseModel rm = post(base + "/fitcooker_api/rbac/sys/electriccookerUser/sendCode", params);

        assertEquals("POST", gotMethod);
        assertEquals("/fitcooker_api/rbac/sys/electriccookerUser/sendCode", gotPath);
        assertEquals("application/x-www-form-urlencoded", gotType);
        assertEquals(params, gotForm);
        assertEquals("000000", rm.getCode());
        assertEquals("ok", rm.getMessage());
        // getResponse holds the whole reply text, not just its response field.
        assertEquals(reply, rm.getResponse());
    }

    @Test
    public void replyThatIsNoJsonObjectOrRefusedConnectionGivesLocalCode() throws Exception {
        reply = "[\"not\",\"an object\"]";
        // A JSON array instead of an object gives the local code -1100; once the server stops, the
        // connection is refused and the code is -1111.
        assertEquals("-1100", post(base + "/x", null).getCode());

        server.stop(0);
        assertEquals("-1111", post(base + "/x", null).getCode());
    }

    @Test
    public void serverSettingReplacesTheFixedRoot() throws Exception {
        System.setProperty("electriccooker.server", base);
        reply = "{\"code\":\"000000\"}";
        // Both hosts differ from the server's, yet each request arrives with its path unchanged,
        // so only the part of the URL before the path is replaced.
        post("http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/userLogin", null);
        assertEquals("/fitcooker_api/rbac/sys/electriccookerUser/userLogin", gotPath);
        post("http://203.0.113.1:8040/fitcooker_api/rbac/sys/electriccookerUser/register", null);
        assertEquals("/fitcooker_api/rbac/sys/electriccookerUser/register", gotPath);
    }
}
