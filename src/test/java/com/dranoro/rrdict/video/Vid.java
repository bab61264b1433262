package com.dranoro.rrdict.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.service.MusicService;
import com.dranoro.rrdict.ui.activity.VideoInfoActivity;
import com.dranoro.rrdict.util.CookieUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the video job tests. */
final class Vid {
    /** Words of Storm Island's first word group (vwtid 1031). */
    static final List<String> GROUP = Arrays.asList("storm", "island", "escape", "brave", "treasure", "adventure");
    private static int phones;

    private Vid() {
    }

    /** Registers a new account through the app's register call and keeps its session cookie. */
    static void registerFreshUser(Activity activity) {
        String phone = "1371" + String.format("%07d", (System.currentTimeMillis() % 100000) * 100 + phones++);
        boolean[] done = {false};
        HttpUtil.regist(activity, phone, "secret1", new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] body) {
                CookieUtil.saveCookie(activity, headers.get("Set-Cookie"));
                done[0] = true;
            }
        });
        TestEnv.waitUntil(() -> done[0]);
    }

    /** Opens a video's detail screen and waits for its word groups. */
    static VideoInfoActivity openVideo(int vid) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoInfoActivity.class).putExtra("vid", vid);
        VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class, in).setup().get();
        ListView groups = info.findViewById(com.dranoro.rrdict.R.id.video_word_list);
        TestEnv.waitUntil(() -> groups.getAdapter() != null && groups.getChildCount() == groups.getAdapter().getCount());
        return info;
    }

    /** Taps a button of a word-group row of the detail screen; returns the screen it starts, if any. */
    static Intent tapGroup(VideoInfoActivity info, int row, int buttonId) {
        ListView groups = info.findViewById(com.dranoro.rrdict.R.id.video_word_list);
        groups.getChildAt(row).findViewById(buttonId).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    /** Lets bindService reach a real MusicService, as the system would; returns its player. */
    static MediaPlayer provideMusicService() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        MusicService.MBinder binder = (MusicService.MBinder) service.onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), binder);
        return binder.getPlayer();
    }

    /** Confirms the showing alert dialog (e.g. the mobile-data warning), if there is one. */
    static boolean confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestEnv.idle();
            return true;
        }
        return false;
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
