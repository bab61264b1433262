/*
 * Checks the startup handshake from an AboutActivity against the shared test server. The callback
 * must run on the main thread, the cookie and ck are stored and reused on the next call, a failed
 * request is repeated after a pause, and a null callback leaves only the cookie stored. setUp
 * clears the static Constants.CK so that one test's ck does not carry into another.
 */
package com.dranoro.rrdict.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.net.HttpUrl;
import com.dranoro.rrdict.ui.activity.AboutActivity;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;
import com.dranoro.rrdict.util.Utility;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The authorisation handshake (Utility.getck → HttpUtil.init over KJHttp to the backend on
 * loopback): the answer comes back on the main thread, its Set-Cookie header and body values are
 * stored in prefs through CookieUtil/Constants and read back, and the stored cookie goes out again.
 */
@RunWith(RobolectricTestRunner.class)
public class InitHandshakeTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestEnv.server();
        Constants.CK = "";
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private CKBean getck() {
        // One-element arrays let the lambda hand results back, since it can only capture
        // effectively final locals.
        CKBean[] got = new CKBean[1];
        boolean[] onMain = new boolean[1];
        Utility.getck(activity, ck -> {
            got[0] = ck;
            onMain[0] = Looper.myLooper() == Looper.getMainLooper();
        });
        // Waits for the asynchronous answer, then requires that the callback ran on the main
        // looper.
        TestEnv.waitUntil(() -> got[0] != null);
        assertTrue(onMain[0]);
        return got[0];
    }

    @Test
    public void initStoresCookieCkAndOcrSettings() {
        CKBean ck = getck();
        String cookie = CookieUtil.getCookie(activity);
        // The cookie kept is a single RRSID pair with a hex value.
        assertTrue(cookie, cookie.matches("RRSID=[0-9a-f]+"));
        assertEquals(ck.getCk(), Constants.CK);
        // The stored ck is srtbyte read as UTF-8, followed by the ck from the answer.
        assertEquals(new String(Constants.srtbyte, StandardCharsets.UTF_8) + ck.getCk(), Constants.getCk(activity));
        assertEquals(ck.getOcpk(), Constants.getOcpk(activity));
        assertEquals(TestEnv.server().baseUrl() + "ocr", Constants.getProjectoxford(activity));

        // The next request carries the stored cookie: the server keeps the session, with a new ck.
        CKBean again = getck();
        assertEquals(cookie, CookieUtil.getCookie(activity));
        assertNotEquals(ck.getCk(), again.getCk());
        assertEquals(again.getCk(), Constants.CK);
    }

    @Test
    public void failedInitIsTriedAgainAfterAPause() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // A throwaway server on a free port answers every request with 503 and no body, and counts
        // the hits.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        String init = HttpUrl.INIT;
        HttpUrl.INIT = "http://127.0.0.1:" + down.getAddress().getPort() + "/init";
        try {
            Utility.getck(activity, ck -> { });
            // After one second exactly one request has arrived; the second comes only once the
            // clock is moved on.
            TestEnv.settle(1000);
            assertEquals(1, hits.get());
            TestEnv.idleFor(5000);
            TestEnv.waitUntil(() -> hits.get() == 2);
        } finally {
            HttpUrl.INIT = init;
            down.stop(0);
        }
    }

    @Test
    public void initWithoutCallbackKeepsOnlyTheCookie() {
        Utility.getck(activity, null);
        // Without a callback the cookie is still saved, but neither the stored ck nor the static
        // one is set.
        TestEnv.waitUntil(() -> !CookieUtil.getCookie(activity).isEmpty());
        assertEquals("", Constants.getCk(activity));
        assertEquals("", Constants.CK);
    }
}
