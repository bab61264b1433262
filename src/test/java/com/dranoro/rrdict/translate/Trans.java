package com.dranoro.rrdict.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.login.LoginActivity;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.kymjs.kjframe.http.HttpCallBack;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared steps of the translation tests: a fresh account on the backend stand-in, logged in
 * through LoginActivity, and direct calls to the app's HttpUtil to set a task's state up or read
 * what the stand-in stored.
 */
final class Trans {
    /** Task ids of the stand-in's seed: 4 is today's task, 3, 2, 1 the past ones (newest first). */
    static final int TODAY = 4;

    private Trans() {
    }

    /** Registers a new user (HttpUtil.regist) and logs in as it through LoginActivity; returns its phone. */
    static String newUserLoggedIn() {
        String phone;
        int code;
        do {
            String p = phone = TestEnv.newPhone();
            code = JSON.parseObject(TestEnv.call(cb -> HttpUtil.regist(RuntimeEnvironment.getApplication(), p, "pw1234", cb))).getIntValue("code");
        } while (code == 301); // taken by another test's user
        assertEquals(200, code);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("pw1234");
        login.findViewById(R.id.login_btn).performClick();
        TestEnv.waitUntil(login::isFinishing);
        assertTrue(CookieUtil.getCookie(login).length() > 0);
        Constants.myComBean = null;
        return phone;
    }

    /**
     * n other fresh users (HttpUtil.regist, each with its own session) publish a translation of
     * the task; call before logging the test's user in, since the session cookie is replaced.
     */
    static void othersPublish(int taskId, int n) {
        for (int i = 0; i < n; i++) {
            AtomicReference<String> cookie = new AtomicReference<>();
            HttpUtil.regist(RuntimeEnvironment.getApplication(), TestEnv.newPhone(), "pw1234", new HttpCallBack() {
                @Override
                public void onSuccess(Map<String, String> headers, byte[] t) {
                    cookie.set(headers.get("Set-Cookie"));
                }
            });
            TestEnv.waitUntil(() -> cookie.get() != null);
            CookieUtil.saveCookie(RuntimeEnvironment.getApplication(), cookie.get());
            publish(taskId, "译文" + i);
        }
    }

    /** Moves the clock on in small steps, giving the screen's subtitle timer time to tick, until the condition holds. */
    static void playUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            TestEnv.idleFor(250);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestEnv.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The logged-in user's record of a task as the stand-in keeps it (from trans/my_trans), or null. */
    static JSONObject mine(int taskId) {
        for (Object o : JSON.parseObject(TestEnv.call(cb -> HttpUtil.getMyTranslate(RuntimeEnvironment.getApplication(), 1, cb)))
                .getJSONArray("translations")) {
            if (((JSONObject) o).getIntValue("taskId") == taskId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static void save(int taskId, String text) {
        assertEquals(200, JSON.parseObject(TestEnv.call(cb -> HttpUtil.saveTranslate(RuntimeEnvironment.getApplication(), taskId, text, cb))).getIntValue("code"));
    }

    static void publish(int taskId, String text) {
        assertEquals(200, JSON.parseObject(TestEnv.call(cb -> HttpUtil.publishTranslate(RuntimeEnvironment.getApplication(), taskId, text, cb))).getIntValue("code"));
    }

    static void giveUp(int taskId) {
        assertEquals(200, JSON.parseObject(TestEnv.call(cb -> HttpUtil.dropTranslate(RuntimeEnvironment.getApplication(), taskId, cb))).getIntValue("code"));
    }

    /** Waits for a showing alert dialog with this message and returns it. */
    static AlertDialog alert(String message) {
        TestEnv.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The screen the activity started last (class name), with its intent. */
    static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
