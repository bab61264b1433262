/*
 * Tests the account-and-binding screen opened from the 我的 tab: binding and unbinding QQ and
 * WeChat, how the screen behaves when opened offline, and logging out. Each test logs in a fresh
 * account through Acc. Bind clicks get their third-party account from sharesdk.* system properties
 * set by account(). Binding state is checked both on the live screen and on a freshly opened one,
 * so it has to come from the server. The log-out test then logs back in to check the local word
 * book afterwards.
 */
package com.dranoro.rrdict.account;

import static com.dranoro.rrdict.account.Acc.click;
import static com.dranoro.rrdict.account.Acc.text;
import static com.dranoro.rrdict.account.Acc.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.NetworkInfo;
import android.view.View;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.Sync.SyncTime;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.BindActivity;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.login.LoginActivity;
import com.dranoro.rrdict.ui.activity.login.ModifyPhoneActivity;
import com.dranoro.rrdict.ui.activity.login.RegistActivity;
import com.dranoro.rrdict.ui.fragment.main.MineFragment;
import com.dranoro.rrdict.util.CookieUtil;
import com.dranoro.rrdict.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J40 account bindings and log out (BindActivity, from 我的 → 账号和绑定). */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    /**
     * Created anew for each test in setUp, because Acc's constructor resets the login statics and
     * it tracks the screens that tearDown destroys.
     */
    private Acc acc;

    @Before
    public void setUp() {
        acc = new Acc();
    }

    @After
    public void tearDown() {
        acc.close();
        // Clears all six properties account() can set, so one test's QQ or WeChat account never
        // reaches a later test in the same JVM.
        for (String key : new String[] {"QQ.userId", "QQ.userName", "QQ.userIcon", "Wechat.userId",
                "Wechat.userName", "Wechat.userIcon"}) {
            System.clearProperty("sharesdk." + key);
        }
    }

    /**
     * Waits until the phone row shows the logged-in phone, which signals that the screen's status
     * request has been answered before anything is read.
     */
    private BindActivity openBind(MainActivity main, String phone) {
        click(main, R.id.mine_account_tv);
        BindActivity bind = acc.next(main, BindActivity.class);
        TestEnv.waitUntil(() -> phone.equals(text(bind, R.id.phone_right_tv)));
        return bind;
    }

    /**
     * Sets the account a QQ or WeChat click will get: account("QQ", "qq-" + phone, "阿强") makes the
     * row read QQ(阿强) once bound.
     */
    private static void account(String platform, String id, String name) {
        System.setProperty("sharesdk." + platform + ".userId", id);
        System.setProperty("sharesdk." + platform + ".userName", name);
        System.setProperty("sharesdk." + platform + ".userIcon", "http://icons.example/" + id + ".png");
    }

    @Test
    public void qqAndWechatAreBoundAndUnbound() {
        String phone = acc.loggedIn();
        MainActivity main = acc.mineTab();
        BindActivity bind = openBind(main, phone);
        assertEquals("更换手机号", text(bind, R.id.phone_left_tv));
        assertEquals("QQ", text(bind, R.id.qq_tv));

        account("QQ", "qq-" + phone, "阿强");
        toast("绑定成功", () -> click(bind, R.id.qq_img));
        assertEquals("QQ(阿强)", text(bind, R.id.qq_tv));
        // A tap on a bound row does not unbind at once; it opens a dialog, and the unbind only
        // runs when confirm taps its positive button.
        click(bind, R.id.qq_img);
        toast("解除绑定成功", Acc::confirm);
        assertEquals("QQ", text(bind, R.id.qq_tv));

        // A WeChat account that already belongs to another user is refused with the server's text.
        String taken = "wx-taken-" + phone;
        // Creates a separate user owning this WeChat id through the third-party login call, so the
        // bind below is refused.
        TestEnv.call(cb -> HttpUtil.otherLogin(bind, "Wechat", taken, "别人", "http://icons.example/o.png", cb));
        account("Wechat", taken, "别人");
        toast("该账号已绑定其他用户", () -> click(bind, R.id.weixin_img));
        assertEquals("微信", text(bind, R.id.weixin_tv));
        account("Wechat", "wx-" + phone, "阿微");
        toast("绑定成功", () -> click(bind, R.id.weixin_img));
        assertEquals("微信(阿微)", text(bind, R.id.weixin_tv));

        // The bindings are the server's: a fresh screen shows them.
        BindActivity again = openBind(main, phone);
        // QQ was unbound above, so only WeChat is still bound on the server.
        assertEquals("QQ", text(again, R.id.qq_tv));
        assertEquals("微信(阿微)", text(again, R.id.weixin_tv));
        // With a phone on record, the phone row leads to changing it.
        click(again, R.id.phone_layout);
        assertEquals(ModifyPhoneActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The bound WeChat account now logs in on its own.
        LoginActivity login = acc.start(LoginActivity.class, null);
        // The Wechat properties still hold the bound account, so this login must succeed for the
        // screen to finish.
        click(login, R.id.login_wx);
        TestEnv.waitUntil(login::isFinishing);
    }

    @Test
    public void openedOfflineItsRowsStillAnswerTaps() {
        acc.loggedIn();
        // Keeps the network info so online() can give it back later.
        NetworkInfo online = TestEnv.offline();
        BindActivity bind = acc.start(BindActivity.class, null);
        // No status came, so the rows stand as shown: no phone and QQ off.
        click(bind, R.id.phone_layout);
        // With no phone known, the same row leads to registration instead.
        assertEquals(RegistActivity.class.getName(),
                shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // Back online, a bind tap still reaches the server and updates the row, although the
        // screen never loaded its status.
        TestEnv.online(online);
        account("QQ", "qq-offline", "阿离");
        toast("绑定成功", () -> click(bind, R.id.qq_img));
        assertEquals("QQ(阿离)", text(bind, R.id.qq_tv));
    }

    @Test
    public void logOutUploadsPendingWordsThenWipesTheLocalBook() {
        String phone = acc.loggedIn();
        MainActivity main = acc.mineTab();
        // The same database the app uses, through RRApplication's config, so the test sees what
        // log-out deletes.
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        // Puts a word into 我的生词本 locally before log-out, giving it something pending to upload.
        Utility.isInNote(main, db, "ephemeral", "adj. 短暂的", "我的生词本", false);
        BindActivity bind = openBind(main, phone);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.login_out_layout).getVisibility());

        click(bind, R.id.loginout_tv);
        Acc.confirm();
        // The screen finishing marks log-out as done; by then the three local tables should be
        // empty, the cookie the empty string and the login flag cleared.
        TestEnv.waitUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(0, db.queryTotal(WordBookBean.class));
        assertEquals(0, db.queryTotal(WordBookTagBean.class));
        assertEquals(0, db.queryTotal(SyncTime.class));
        assertEquals("", CookieUtil.getCookie(main));
        assertFalse(MineFragment.is_login);
        // Hands RESULT_OK back to the main screen, which then redraws the logged-out profile.
        Acc.result(main, bind);
        TestEnv.waitUntil(() -> "点击头像登录".equals(text(main, R.id.mine_nickname_no_tv)));
        assertEquals(View.GONE, main.findViewById(R.id.mine_pwd_phone_layout).getVisibility());
        // Logged out, the bind screen offers no log-out row.
        BindActivity out = acc.start(BindActivity.class, null);
        // Waiting for this toast ensures the screen has checked the login state before the row's
        // visibility is read.
        TestEnv.waitForToast("您还没有登录，请先登录！");
        assertEquals(View.GONE, out.findViewById(R.id.login_out_layout).getVisibility());

        // Logging in again brings the word that was pending at log-out back from the account.
        click(main, R.id.mine_head_img);
        LoginActivity login = acc.next(main, LoginActivity.class);
        Acc.type(login, R.id.login_phone_et, phone);
        Acc.type(login, R.id.login_pwd_et, Acc.PWD);
        click(login, R.id.login_btn);
        TestEnv.waitUntil(login::isFinishing);
        TestEnv.waitUntil(() -> phone.equals(text(main, R.id.mine_phone_no_tv)));
        // Switches to the second bottom tab, after which the word must reappear in the local
        // table.
        click(main, R.id.bottombar_content2);
        TestEnv.waitUntil(() -> db.query(WordBookBean.class, "word=?", new String[] {"ephemeral"}).size() == 1);
    }
}
