/*
 * Exercises the sign-up and sign-in flows against the test backend. It covers registering from the
 * 我的 tab, the field and server checks of the register and login forms, a QQ login that must first
 * bind a phone, and resetting a forgotten password by SMS code. Screens are either opened from the
 * 我的 tab of MainActivity or started directly, and each form is walked field by field, with every
 * click paired with the message expected. Some tests also check the local word book in SQLite,
 * which is empty after login or registration until the account's own book comes down. QQ and
 * WeChat behaviour is set through sharesdk.* system properties, which tearDown clears.
 */
package com.dranoro.rrdict.account;

import static com.dranoro.rrdict.account.Acc.click;
import static com.dranoro.rrdict.account.Acc.text;
import static com.dranoro.rrdict.account.Acc.type;
import static com.dranoro.rrdict.account.Acc.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.net.HttpUrl;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.login.ForgetPwdActivity;
import com.dranoro.rrdict.ui.activity.login.LoginActivity;
import com.dranoro.rrdict.ui.activity.login.RegistActivity;
import com.dranoro.rrdict.ui.fragment.main.MineFragment;
import com.dranoro.rrdict.util.CookieUtil;
import com.dranoro.rrdict.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** J32 register, J33 log in, J34 QQ/WeChat log in, J35 forgotten password, J36 profile on 我的. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {
    /**
     * Made before each test and closed after it; the register test also closes it early to destroy
     * its screens.
     */
    private Acc acc;

    @Before
    public void setUp() {
        acc = new Acc();
    }

    @After
    public void tearDown() {
        acc.close();
        // System properties are process-wide, so values set by one QQ test must not leak into the
        // next.
        for (String key : new String[] {"QQ.userId", "QQ.userName", "QQ.userIcon", "Wechat.installed"}) {
            System.clearProperty("sharesdk." + key);
        }
    }

    @Test
    public void registerFromMineTabLogsTheNewAccountIn() {
        MainActivity main = acc.mineTab();
        // While logged out, the nickname line shows the tap-to-log-in prompt.
        assertEquals("点击头像登录", text(main, R.id.mine_nickname_no_tv));
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        // A word is saved to the local book before registering; after registration the table must
        // be empty, as checked below.
        Utility.isInNote(main, db, "apple", "n. 苹果", "我的生词本", false);
        click(main, R.id.mine_head_img);
        LoginActivity login = acc.next(main, LoginActivity.class);
        click(login, R.id.login_regist_tv);
        RegistActivity regist = acc.next(login, RegistActivity.class);

        String phone = TestEnv.newPhone();
        // The SMS code fetched for the fresh number goes into the code field, followed by the same
        // password twice.
        type(regist, R.id.regist_verification_et, Acc.smsCode(regist, R.id.regist_phone_et, R.id.regist_send_verification_btn, phone));
        type(regist, R.id.regist_pwd_et, Acc.PWD);
        type(regist, R.id.regist_pwd_again_et, Acc.PWD);
        click(regist, R.id.regist_btn);
        // Registration answers asynchronously, so the test waits for the screen to finish before
        // looking for the toast.
        TestEnv.waitUntil(regist::isFinishing);
        TestEnv.waitForToast("注册成功");
        assertEquals(0, db.queryTotal(WordBookBean.class));
        // Results go back innermost first, from register to login and then from login to the main
        // screen, which must then show the new phone.
        Acc.result(login, regist);
        Acc.result(main, login);

        TestEnv.waitUntil(() -> phone.equals(text(main, R.id.mine_phone_no_tv)));
        assertEquals("用户" + phone.substring(7), text(main, R.id.mine_nickname_no_tv));
        // The number has room beside 修改手机号.
        TestEnv.idle();
        // Idling first lets layout run, so a zero width here would mean the number had no room.
        assertTrue(main.findViewById(R.id.mine_phone_no_tv).getWidth() > 0);
        // The static login flag and the visible change-password entry show that the tab switched
        // to the logged-in state.
        assertTrue(MineFragment.is_login);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_change_pwd_tv).getVisibility());

        // Once the screen is destroyed, its 我的 tab no longer listens for the login broadcast.
        acc.close();
        // No receiver still registered with the application may filter for the login broadcast
        // action.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction(main.getString(R.string.login_broadcast)));
        }
    }

    @Test
    public void registerChecksEachFieldTheSmsCodeAndTheServersAnswer() {
        RegistActivity regist = acc.start(RegistActivity.class, null);
        // Without an area code, both sending the SMS code and registering stop at the area check.
        Acc.area(regist, R.id.not_china);
        toast("请输入区号", () -> click(regist, R.id.regist_send_verification_btn));
        toast("请输入区号", () -> click(regist, R.id.regist_btn));
        Acc.area(regist, R.id.china);
        // With the mainland area selected but no number typed, both buttons ask for the phone
        // number.
        toast("请输入手机号", () -> click(regist, R.id.regist_send_verification_btn));
        toast("请输入手机号", () -> click(regist, R.id.regist_btn));

        // This number is already registered, so the final server check reports it as taken.
        String taken = Acc.newAccount();
        String code = Acc.smsCode(regist, R.id.regist_phone_et, R.id.regist_send_verification_btn, taken);
        toast("请输入验证码", () -> click(regist, R.id.regist_btn));
        type(regist, R.id.regist_verification_et, code);
        toast("请输入密码", () -> click(regist, R.id.regist_btn));
        type(regist, R.id.regist_pwd_et, Acc.PWD);
        // A password typed only once still gets the missing-password message, because the repeat
        // field is empty.
        toast("请输入密码", () -> click(regist, R.id.regist_btn));
        type(regist, R.id.regist_pwd_again_et, Acc.PWD + "x");
        toast("两次输入的密码不一致", () -> click(regist, R.id.regist_btn));
        type(regist, R.id.regist_pwd_again_et, Acc.PWD);

        // The first digit is swapped for a different one, so the code keeps its length but is
        // wrong: 123456 becomes 923456, and 912345 becomes 012345.
        type(regist, R.id.regist_verification_et, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        toast("您输入的验证码错误", () -> click(regist, R.id.regist_btn));
        type(regist, R.id.regist_verification_et, code);
        // With the right code, the server still refuses the taken number, and the screen stays
        // open.
        toast("该手机号已注册", () -> click(regist, R.id.regist_btn));
        assertFalse(regist.isFinishing());
    }

    @Test
    public void loginUploadsPendingWordsThenTheAccountsBookComesDown() {
        MainActivity main = acc.mineTab();
        // The cookie appears once the app's startup handshake has answered; the test waits for it
        // before touching the word book.
        TestEnv.waitUntil(() -> !CookieUtil.getCookie(main).isEmpty());
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        Utility.isInNote(main, db, "serendipity", "n. 意外发现珍奇事物的本领", "我的生词本", false);
        // The account is created on the server beforehand, so this login uses an existing phone
        // with the shared test password.
        String phone = Acc.newAccount();

        click(main, R.id.mine_head_img);
        LoginActivity login = acc.next(main, LoginActivity.class);
        type(login, R.id.login_phone_et, phone);
        type(login, R.id.login_pwd_et, Acc.PWD);
        click(login, R.id.login_btn);
        TestEnv.waitUntil(login::isFinishing);
        // Right after login the local table is empty; the pending word is expected back only as
        // part of the account's book.
        assertEquals(0, db.queryTotal(WordBookBean.class));
        Acc.result(main, login);
        TestEnv.waitUntil(() -> phone.equals(text(main, R.id.mine_phone_no_tv)));

        // Opening the word book tab brings the book down; the word must come back exactly once,
        // with its tag kept and its sync value set to 1.
        click(main, R.id.bottombar_content2);
        TestEnv.waitUntil(() -> db.query(WordBookBean.class, "word=?", new String[] {"serendipity"}).size() == 1);
        WordBookBean word = db.query(WordBookBean.class, "word=?", new String[] {"serendipity"}).get(0);
        assertEquals("我的生词本", word.getTag());
        assertEquals(1, word.getSync());
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersMessage() {
        String phone = Acc.newAccount();
        LoginActivity login = acc.start(LoginActivity.class, null);
        // A QQ account without a phone (signed in with only an id) is sent to bind one; backing
        // out of that, the login button still logs in with the phone typed in.
        System.setProperty("sharesdk.QQ.userId", "qq" + TestEnv.newPhone());
        toast("请绑定手机号", () -> click(login, R.id.login_qq));
        toast("请输入手机号", () -> click(login, R.id.login_btn));
        // No dialog opened during the attempt may remain showing after a check fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(login, R.id.login_phone_et, phone);
        toast("请输入密码", () -> click(login, R.id.login_btn));
        type(login, R.id.login_pwd_et, "wrong1");
        // The login address is swapped for a dead port to see the connection error, then put back
        // for the server checks that follow.
        String address = HttpUrl.LOGIN;
        HttpUrl.LOGIN = "http://127.0.0.1:9/login"; // nothing listens there
        toast("连接服务器失败", () -> click(login, R.id.login_btn));
        HttpUrl.LOGIN = address;
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the server reachable again, it rejects the wrong password, and after that the
        // unknown number.
        toast("密码错误", () -> click(login, R.id.login_btn));
        type(login, R.id.login_phone_et, TestEnv.newPhone());
        toast("该手机号尚未注册", () -> click(login, R.id.login_btn));
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqLoginWithoutPhoneBindsOneThenLogsIn() {
        String qqId = "qq" + TestEnv.newPhone();
        // The QQ identity is fixed through system properties before the screens open, and WeChat
        // is marked as not installed.
        System.setProperty("sharesdk.QQ.userId", qqId);
        System.setProperty("sharesdk.QQ.userName", "小明");
        System.setProperty("sharesdk.QQ.userIcon", "http://q.example/a b.png");
        System.setProperty("sharesdk.Wechat.installed", "false");
        MainActivity main = acc.mineTab();
        click(main, R.id.mine_head_img);
        LoginActivity login = acc.next(main, LoginActivity.class);
        // With WeChat reported missing, the WeChat button only shows the install prompt.
        toast("您还没有安装微信，请安装后再登录！", () -> click(login, R.id.login_wx));

        toast("请绑定手机号", () -> click(login, R.id.login_qq));
        // The bind screen is the register screen, shown under a different title.
        RegistActivity bind = acc.next(login, RegistActivity.class);
        assertEquals("绑定手机号", bind.title.getText().toString());
        String phone = TestEnv.newPhone();
        type(bind, R.id.regist_verification_et, Acc.smsCode(bind, R.id.regist_phone_et, R.id.regist_send_verification_btn, phone));
        type(bind, R.id.regist_pwd_et, Acc.PWD);
        type(bind, R.id.regist_pwd_again_et, Acc.PWD);
        click(bind, R.id.regist_btn);
        TestEnv.waitUntil(bind::isFinishing);
        Acc.result(login, bind);
        // Binding also closes the login screen once its result arrives; the nickname then comes
        // from the QQ user name.
        assertTrue(login.isFinishing());
        Acc.result(main, login);
        TestEnv.waitUntil(() -> phone.equals(text(main, R.id.mine_phone_no_tv)));
        assertEquals("小明", text(main, R.id.mine_nickname_no_tv));

        // The QQ account now has a phone: the next QQ login goes straight through.
        LoginActivity again = acc.start(LoginActivity.class, null);
        // Clicking QQ on a fresh login screen now finishes it without the bind step.
        click(again, R.id.login_qq);
        TestEnv.waitUntil(again::isFinishing);
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        String phone = Acc.newAccount();
        LoginActivity login = acc.start(LoginActivity.class, null);
        click(login, R.id.login_forget_pwd_tv);
        ForgetPwdActivity forget = acc.next(login, ForgetPwdActivity.class);
        // An empty number is the first thing reported.
        toast("请输入手机号", () -> click(forget, R.id.regist_btn));
        // A code for an unregistered number passes the form checks, but the server answers that
        // the number has no account.
        String code = Acc.smsCode(forget, R.id.regist_phone_et, R.id.regist_send_verification_btn, TestEnv.newPhone());
        type(forget, R.id.regist_verification_et, code);
        type(forget, R.id.regist_pwd_et, "new999");
        type(forget, R.id.regist_pwd_again_et, "new998");
        toast("两次输入的密码不一致", () -> click(forget, R.id.regist_btn));
        type(forget, R.id.regist_pwd_again_et, "new999");
        toast("该手机号尚未注册", () -> click(forget, R.id.regist_btn));
        // An area other than mainland: the code is asked for and checked with the area typed in.
        Acc.area(forget, R.id.not_china);
        type(forget, R.id.area_code, "852");
        // The number sent here drops its first three characters and carries area 852; the server
        // still finds no account for it.
        type(forget, R.id.regist_verification_et, Acc.smsCode(forget, R.id.regist_phone_et, R.id.regist_send_verification_btn, phone.substring(3)));
        toast("该手机号尚未注册", () -> click(forget, R.id.regist_btn));
        Acc.area(forget, R.id.china);

        // Back on mainland with the account's own number and a fresh code, the reset succeeds and
        // both screens close.
        type(forget, R.id.regist_verification_et, Acc.smsCode(forget, R.id.regist_phone_et, R.id.regist_send_verification_btn, phone));
        click(forget, R.id.regist_btn);
        TestEnv.waitUntil(forget::isFinishing);
        Acc.result(login, forget);
        assertTrue(login.isFinishing());

        LoginActivity next = acc.start(LoginActivity.class, null);
        type(next, R.id.login_phone_et, phone);
        type(next, R.id.login_pwd_et, Acc.PWD);
        // The old password now fails and the new one logs in.
        toast("密码错误", () -> click(next, R.id.login_btn));
        type(next, R.id.login_pwd_et, "new999");
        click(next, R.id.login_btn);
        TestEnv.waitUntil(next::isFinishing);
    }
}
