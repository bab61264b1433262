package com.dranoro.rrdict;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.kymjs.kjframe.http.HttpCallBack;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Test helpers shared by the job tests: one backend stand-in per test JVM, with the app pointed at
 * it through the rrdict.http setting before HttpUrl first loads, and waiting for answers that come
 * back on worker threads.
 */
public final class TestEnv {
    private static StubServer server;
    private static long lastPhone;

    private TestEnv() {
    }

    /** Starts the backend stand-in once and points the app at it; call before HttpUrl is used. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("rrdict.http", server.baseUrl());
        }
        return server;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets worker threads answer and the main looper run until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets requests already sent finish and their answers run, for the given real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** A phone number no other test of this JVM uses: 15 + nine digits from the clock, bumped each call. */
    public static synchronized String newPhone() {
        long n = Math.max(lastPhone + 1, System.nanoTime() / 1000 % 1000000000L);
        lastPhone = n;
        return String.format("15%09d", n);
    }

    /** Runs one HttpUtil request and returns the body it got ("failure N" on failure). */
    public static String call(Consumer<HttpCallBack> request) {
        AtomicReference<String> answer = new AtomicReference<>();
        request.accept(new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                answer.set(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                answer.set("failure " + errorNo);
            }
        });
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** Waits until a toast with the given text has been shown. */
    public static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    /** The text of the latest toast, or null. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the device off the network; returns the network to give back to online(). */
    public static NetworkInfo offline() {
        NetworkInfo was = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return was;
    }

    public static void online(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }
}
