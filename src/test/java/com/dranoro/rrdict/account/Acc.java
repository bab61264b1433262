package com.dranoro.rrdict.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.login.LoginActivity;
import com.dranoro.rrdict.ui.fragment.main.MineFragment;
import com.dranoro.rrdict.util.Constants;

import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Shared steps of the account tests: fresh phone numbers, screens started as the app starts them
 * (and destroyed after each test, so their SMS handlers leave SMSSDK), results handed back to
 * the screen that asked, and plain calls to the backend stand-in.
 */
final class Acc {
    static final String PWD = "pw1234";

    private final List<ActivityController<?>> open = new ArrayList<>();

    /** Resets the statics the account screens read; call from @Before. */
    Acc() {
        TestEnv.server();
        MineFragment.is_login = true;
        Constants.CK = "";
        Constants.myComBean = null;
    }

    /** A new account on the server (not logged in on the device); returns its phone. */
    static String newAccount() {
        String phone = TestEnv.newPhone();
        String answer = TestEnv.call(cb -> HttpUtil.regist(RuntimeEnvironment.getApplication(), phone, PWD, cb));
        assertTrue(answer, answer.contains("\"code\":200"));
        return phone;
    }

    /** A new account, logged in on the device through LoginActivity; returns its phone. */
    String loggedIn() {
        String phone = newAccount();
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_phone_et, phone);
        type(login, R.id.login_pwd_et, PWD);
        click(login, R.id.login_btn);
        TestEnv.waitUntil(login::isFinishing);
        return phone;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        open.add(c);
        return c.get();
    }

    /** Starts the activity the given screen asked for last, checking its class. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void result(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        IntentForResult asked;
        do { // the latest request for that screen (others, like permission requests, are skipped)
            asked = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull(asked);
        } while (asked.intent.getComponent() == null
                || !finished.getClass().getName().equals(asked.intent.getComponent().getClassName()));
        shadowOf(from).receiveResult(asked.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        TestEnv.idle();
    }

    /** The app's main screen on the 我的 tab, once its profile request has been answered. */
    MainActivity mineTab() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.bottombar_content5).performClick();
        TestEnv.waitUntil(() -> main.findViewById(R.id.mine_head_img) != null && !MineFragment.is_login
                || main.findViewById(R.id.mine_phone_no_tv) != null && text(main, R.id.mine_phone_no_tv).length() > 0);
        return main;
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
    }

    /** Runs the action and waits for the toast it should show (earlier toasts are forgotten first). */
    static void toast(String text, Runnable action) {
        ShadowToast.reset();
        action.run();
        TestEnv.waitForToast(text);
    }

    /** Types the phone, asks for a code and returns the code the SMS stand-in sent to it. */
    static String smsCode(Activity a, int phoneField, int sendButton, String phone) {
        type(a, phoneField, phone);
        toast("验证码已发送", () -> click(a, sendButton));
        return SMSSDK.lastCode(phone);
    }

    /** Picks an area in the screen's area popup (R.id.china or R.id.not_china), as a user does. */
    static void area(Activity a, int choice) {
        click(a, R.id.choose_area_tv);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
        TestEnv.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestEnv.idle();
    }

    /** Destroys every screen the test started; call from @After. */
    void close() {
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).pause().stop().destroy();
        }
        open.clear();
    }
}
