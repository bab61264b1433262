/*
 * Drives the account screens that a logged-in user reaches from the 我的 tab, against the test
 * backend: the profile editor with its camera avatar upload, the password change form and the
 * phone-number change form. Each test walks a form by typing into its fields and clicking its
 * button. Each click is paired with the message text expected back, from empty or wrong fields
 * through to the success message. The test then checks the outcome on the server or on the main
 * screen. A fresh Acc is made before each test and closed after it, and tearDown also clears the
 * static picture path.
 */
package com.dranoro.rrdict.account;

import static com.dranoro.rrdict.account.Acc.click;
import static com.dranoro.rrdict.account.Acc.text;
import static com.dranoro.rrdict.account.Acc.toast;
import static com.dranoro.rrdict.account.Acc.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.MyInfoActivity;
import com.dranoro.rrdict.ui.activity.login.ModifyPhoneActivity;
import com.dranoro.rrdict.ui.activity.login.ModifyPwdActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.core.TuSdkContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J37 edit profile and avatar, J38 change password, J39 change phone number. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Built anew before each test and closed after it; every test reaches its screens through it.
     */
    private Acc acc;

    @Before
    public void setUp() {
        acc = new Acc();
    }

    @After
    public void tearDown() {
        acc.close();
        // picturePath is static, so without this the file set by the avatar test would still be
        // there for later tests.
        TuSdkContext.picturePath = null;
    }

    @Test
    public void profileIsEditedAndAvatarUploadedFromTheCamera() throws Exception {
        String phone = acc.loggedIn();
        MainActivity main = acc.mineTab();
        click(main, R.id.mine_head_img);
        MyInfoActivity info = acc.next(main, MyInfoActivity.class);
        // A new account's default nickname is the prefix plus the phone from index 7 on; for an
        // eleven-character number that is its last four characters.
        assertEquals("用户" + phone.substring(7), text(info, R.id.info_nickname));

        // Avatar: camera permission refused, then granted; the picked picture reaches the server.
        click(info, R.id.info_head_layout);
        // The camera permission is not yet granted, so the first tap only asks for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        toast("权限被拒绝，请在设置中开启相关权限", () -> info.onRequestPermissionsResult(1,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED}));
        // The picture's bytes contain the phone number, so they differ per account and the
        // download below can be compared byte for byte.
        File picture = File.createTempFile("head", ".jpg");
        byte[] bytes = ("picture of " + phone).getBytes(StandardCharsets.UTF_8);
        Files.write(picture.toPath(), bytes);
        TuSdkContext.picturePath = picture.getPath();
        // With the permission now granted, a second tap goes on to upload the file at picturePath
        // instead of asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        toast("头像上传成功", () -> click(info, R.id.info_head_layout));
        // The profile fetched back names the stored picture's address in pic; downloading that
        // address must give exactly the bytes written above.
        String pic = JSON.parseObject(TestEnv.call(cb -> HttpUtil.getInfo(info, cb))).getString("pic");
        try (InputStream in = new URL(pic).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // Checks run field by field: an empty nickname is refused first, then a malformed email,
        // and only a complete form is saved.
        type(info, R.id.info_nickname, "");
        toast("请输入昵称", () -> click(info, R.id.info_submit));
        type(info, R.id.info_nickname, "Kate 凯特");
        type(info, R.id.info_email, "kate@");
        toast("邮箱格式不正确", () -> click(info, R.id.info_submit));
        type(info, R.id.info_email, "kate@example.com");
        type(info, R.id.info_name, "李凯特");
        toast("资料修改成功", () -> click(info, R.id.info_submit));
        // A successful save closes the editor; its result is then handed to the main screen, which
        // must come to show the new nickname.
        assertTrue(info.isFinishing());
        Acc.result(main, info);
        TestEnv.waitUntil(() -> "Kate 凯特".equals(text(main, R.id.mine_nickname_no_tv)));
        // The server's copy of the profile must also hold the new email and real name.
        String answer = TestEnv.call(cb -> HttpUtil.getInfo(info, cb));
        assertTrue(answer, answer.contains("\"email\":\"kate@example.com\"") && answer.contains("\"realName\":\"李凯特\""));
    }

    @Test
    public void passwordIsChangedAfterItsChecks() {
        String phone = acc.loggedIn();
        MainActivity main = acc.mineTab();
        click(main, R.id.mine_change_pwd_tv);
        ModifyPwdActivity modify = acc.next(main, ModifyPwdActivity.class);
        // Empty fields are reported in form order (old, new, then repeat) before the two new
        // entries are compared.
        toast("请输入旧密码！", () -> click(modify, R.id.modify_pwd_btn));
        type(modify, R.id.old_pwd_et, "wrong1");
        toast("请输入新密码！", () -> click(modify, R.id.modify_pwd_btn));
        type(modify, R.id.new_pwd_et, "next77");
        toast("请再次输入新密码！", () -> click(modify, R.id.modify_pwd_btn));
        type(modify, R.id.re_new_pwd_again_et, "next78");
        toast("新密码输入不一致，请重新输入！", () -> click(modify, R.id.modify_pwd_btn));
        type(modify, R.id.re_new_pwd_again_et, "next77");
        // Once the form is complete, the server rejects the wrong old password and the screen
        // stays open.
        toast("原密码错误", () -> click(modify, R.id.modify_pwd_btn));
        assertFalse(modify.isFinishing());
        type(modify, R.id.old_pwd_et, Acc.PWD);
        toast("密码修改成功", () -> click(modify, R.id.modify_pwd_btn));
        assertTrue(modify.isFinishing());

        // Logging in afresh with the new password must get code 200, which shows the change
        // reached the server.
        String answer = TestEnv.call(cb -> HttpUtil.login(main, phone, "next77", cb));
        assertTrue(answer, answer.contains("\"code\":200"));
    }

    @Test
    public void phoneNumberIsChangedWithAnSmsCode() {
        acc.loggedIn();
        MainActivity main = acc.mineTab();
        click(main, R.id.mine_change_phone_tv);
        ModifyPhoneActivity modify = acc.next(main, ModifyPhoneActivity.class);
        // With an area other than mainland and no area code typed, the area code is the first
        // thing asked for.
        Acc.area(modify, R.id.not_china);
        toast("请输入区号", () -> click(modify, R.id.modify_btn));
        Acc.area(modify, R.id.china);
        toast("请输入新手机号码！", () -> click(modify, R.id.modify_send_verification_btn));
        toast("请输入新手机号码！", () -> click(modify, R.id.modify_btn));

        String phone = TestEnv.newPhone();
        // The SMS code is requested for a fresh, unregistered number; the code and password fields
        // are then checked in turn.
        String code = Acc.smsCode(modify, R.id.modify_phone_et, R.id.modify_send_verification_btn, phone);
        toast("请输入验证码！", () -> click(modify, R.id.modify_btn));
        type(modify, R.id.modify_verification_et, code);
        toast("请输入密码！", () -> click(modify, R.id.modify_btn));
        type(modify, R.id.modify_pwd_et, "wrong1");
        // A wrong password fails on the server and keeps the screen open.
        toast("密码错误", () -> click(modify, R.id.modify_btn));
        assertFalse(modify.isFinishing());

        // A new SMS code is fetched for the retry, and the account's real password is typed.
        type(modify, R.id.modify_verification_et, Acc.smsCode(modify, R.id.modify_phone_et, R.id.modify_send_verification_btn, phone));
        type(modify, R.id.modify_pwd_et, Acc.PWD);
        toast("手机号码修改成功！", () -> click(modify, R.id.modify_btn));
        assertTrue(modify.isFinishing());
        Acc.result(main, modify);
        // Once the result reaches the main screen, the 我的 tab must show the new number.
        TestEnv.waitUntil(() -> phone.equals(text(main, R.id.mine_phone_no_tv)));
    }
}
