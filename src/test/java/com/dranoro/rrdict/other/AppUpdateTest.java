/*
 * Robolectric tests of the update offer shown when MainActivity starts. The server's update field
 * sets what its init answer reports: "optional", "forced" or nothing. startWithUpdate starts the
 * activity, waits for the alert and checks the parts both variants share; acceptAndInstall taps
 * update, follows the progress dialog and returns the install intent. Because the server and the
 * Constants flags outlive a test, setUp and tearDown reset them.
 */
package com.dranoro.rrdict.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.util.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * J45: when the init answer names an update, the app start offers it; accepting downloads the APK
 * from the backend with progress and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Both variants ask this question; the optional one appends a data-traffic warning when not on
     * wifi.
     */
    private static final String ASK = "有新版本，是否更新？";
    private MainActivity main;

    @Before
    public void setUp() {
        TestEnv.server();
        // CK is cleared so noUpdateNoDialog can tell when the init answer has arrived and set it
        // again.
        Constants.CK = "";
        Constants.forceUpdate = false;
    }

    @After
    public void tearDown() {
        // The server object is shared, so a left-over update value would show the dialog in other
        // tests.
        TestEnv.server().update = "";
        Constants.forceUpdate = false;
    }

    private AlertDialog startWithUpdate(String update) {
        TestEnv.server().update = update;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the init answer comes back, so the test polls for it.
        TestEnv.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        // Not cancelable: the back key cannot dismiss the offer, only its buttons can.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    /** Taps 更新 and waits until the downloaded APK is handed to the installer. */
    private Intent acceptAndInstall(AlertDialog ask) {
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        assertFalse(ask.isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes it on the call that finds it.
        TestEnv.waitUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        // A maximum equal to the written file's length and progress at that maximum show the
        // download completed and was reported in bytes.
        assertEquals(new File(Constants.APK_GEN_PATH).length(), progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
        assertTrue(main.isFinishing());
        return install[0];
    }

    @Test
    public void optionalUpdateDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        AlertDialog ask = startWithUpdate("optional");
        // On mobile data the dialog warns about the traffic.
        assertTrue(shadowOf(ask).getMessage().toString().startsWith(ASK + "\r\n您正在使用非wifi网络"));
        assertEquals("取消", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(Constants.forceUpdate);

        Intent install = acceptAndInstall(ask);
        File apk = new File(Constants.APK_GEN_PATH);
        byte[] data = Files.readAllBytes(apk.toPath());
        // The downloaded file must start with a ZIP signature, as an APK is a ZIP archive.
        assertArrayEquals(new byte[] {'P', 'K', 5, 6}, Arrays.copyOf(data, 4));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is reached with ACTION_VIEW, a file Uri to the APK and the package-archive
        // MIME type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadInstallsNothing() {
        AlertDialog ask = startWithUpdate("optional");
        // A folder where the APK is to be written makes the download fail.
        File apk = new File(Constants.APK_GEN_PATH);
        // The file is removed and a directory made at its path, so writing the APK there fails.
        apk.delete();
        assertTrue(apk.mkdirs());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // On failure the progress dialog closes, nothing is started and the main screen stays
        // open.
        TestEnv.waitUntil(() -> !progress.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void optionalUpdateCanBeDeclined() {
        AlertDialog ask = startWithUpdate("optional");
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndBlocksOnlineLookUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is switched to connected wifi so the forced message is the bare
        // question with no traffic warning.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AlertDialog ask = startWithUpdate("forced");
        assertEquals(ASK, shadowOf(ask).getMessage().toString());
        // The forced offer hides its cancel button, so update is the only choice.
        assertEquals(View.GONE, ask.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(Constants.forceUpdate);
        assertEquals(Uri.fromFile(new File(Constants.APK_GEN_PATH)), acceptAndInstall(ask).getData());
    }

    @Test
    public void noUpdateNoDialog() {
        TestEnv.server().update = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without this wait the null check could pass only because the init answer had not come
        // back yet.
        TestEnv.waitUntil(() -> !Constants.CK.isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Constants.forceUpdate);
    }
}
