/*
 * Exercises the translation editor TranslateActivity under Robolectric along the path a user
 * takes. openTask goes from TranslateMainActivity to the editor and accepts the mobile-data video
 * warning. type opens the input panel and fills it, while shown and playIcon read back what the
 * screen displays. One test saves a draft, reopens it, turns a publish into a save with the
 * confirm's cancel, then publishes. The other checks that both buttons refuse empty text and that
 * giving up after its confirm stores finished 3 on the server. Results are checked on screen and
 * through Trans.mine, the server's copy of the user's record.
 */
package com.dranoro.rrdict.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.ui.activity.translate.AllTranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.TranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.TranslateMainActivity;
import com.dranoro.rrdict.util.Constants;

import com.alibaba.fastjson.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J28 translate a task: draft, publish after its confirm, give up; empty text refused. */
@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {
    /**
     * Same per-test reset as the other translation tests: TestEnv.server() and clearing the static
     * Constants.myComBean.
     */
    @Before
    public void setUp() {
        TestEnv.server();
        Constants.myComBean = null;
    }

    /** Opens the editor the way the user does: "+" screen, tap today's task or a past one, play on mobile data. */
    private static TranslateActivity openTask(int gridPosition) {
        // The grid and today's name load asynchronously; tapping before both are present would
        // find no task to open.
        TranslateMainActivity tm = Robolectric.buildActivity(TranslateMainActivity.class).setup().get();
        GridView grid = tm.findViewById(R.id.translation_old_grid);
        TextView today = tm.findViewById(R.id.video_name_tv);
        TestEnv.waitUntil(() -> grid.getAdapter() != null && today.getText().length() > 0);
        // A negative position taps today's task image; otherwise that grid cell is tapped, so
        // openTask(2) opens the third past task, task 1.
        if (gridPosition < 0) {
            tm.findViewById(R.id.today_translate_task_img).performClick();
        } else {
            grid.performItemClick(null, gridPosition, 0);
        }
        // The editor is built from the intent TranslateMainActivity fired, so it receives the task
        // and any saved text as extras.
        Intent open = Trans.started(tm, TranslateActivity.class);
        TranslateActivity t = Robolectric.buildActivity(TranslateActivity.class, open).setup().get();
        // The editor asks before playing video off Wi-Fi; the test accepts, then idles so playback
        // can start.
        Trans.alert(t.getString(R.string.no_wifi_video)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        return t;
    }

    /**
     * Identifies the play button's icon by the drawable resource it was created from: audio_pause
     * while playing, audio_play once stopped.
     */
    private static int playIcon(TranslateActivity t) {
        return shadowOf(((ImageView) t.findViewById(R.id.video_play_img)).getDrawable()).getCreatedFromResId();
    }

    private static void type(TranslateActivity t, String text) {
        // Tapping the bottom bar opens the input panel; the assertion fails fast if it stayed
        // closed.
        t.findViewById(R.id.bottom_layout).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.publish_layout).getVisibility());
        ((EditText) t.findViewById(R.id.publish_et)).setText(text);
    }

    /**
     * The translation text the screen shows outside the input panel.
     */
    private static String shown(TranslateActivity t) {
        return ((TextView) t.findViewById(R.id.tv_fanyi)).getText().toString();
    }

    @Test
    public void saveDraftThenPublishAfterConfirm() {
        Trans.newUserLoggedIn();
        TranslateActivity t = openTask(-1);
        String line = "We all make mistakes. You have to forgive yourself.";
        // The task line can carry em tags around the words to translate; stripping them leaves the
        // plain sentence to compare.
        assertEquals(line, ((TextView) t.findViewById(R.id.need_trans_tv)).getText().toString().replaceAll("</?em>", ""));

        // The clip plays with its cues (the task line and the lines around it); the task line is
        // shown without its Chinese, and at the end the clip stops on it.
        ListView cues = t.findViewById(R.id.subtitle_lv);
        // Three cues means the task line with one line on each side, so the task line sits at
        // position 1.
        TestEnv.waitUntil(() -> cues.getAdapter() != null && cues.getAdapter().getCount() == 3);
        TextView en = t.findViewById(R.id.video_subtitle_en_tv), cn = t.findViewById(R.id.video_subtitle_ch_tv);
        // playUntil moves both the test clock and real time on in 250 ms steps, at most 100 of
        // them, until the English subtitle is the task line.
        Trans.playUntil(() -> en.getText().toString().equals(line));
        assertEquals("", cn.getText().toString());
        assertEquals(R.drawable.audio_pause, playIcon(t));
        // Advancing the clock by the whole clip length runs the clip to its end, after which the
        // icon turns back to play and the task line stays selected.
        TestEnv.idleFor(IjkMediaPlayer.durationMs);
        Trans.playUntil(() -> playIcon(t) == R.drawable.audio_play);
        assertEquals(line, en.getText().toString());
        assertEquals(1, cues.getSelectedItemPosition());

        type(t, "人都会犯错，你得原谅自己。");
        t.findViewById(R.id.tv_save).performClick();
        // Saving closes the input panel, so its GONE state marks the save as done.
        TestEnv.waitUntil(() -> t.findViewById(R.id.publish_layout).getVisibility() == View.GONE);
        assertEquals("人都会犯错，你得原谅自己。", shown(t));
        JSONObject draft = Trans.mine(Trans.TODAY);
        // In these tests finished 0 is an unfinished draft, 1 a published record and 3 a given-up
        // one.
        assertEquals(0, draft.getIntValue("finished"));
        assertEquals("人都会犯错，你得原谅自己。", draft.getString("content"));
        // Opening the task again shows the draft.
        TranslateActivity again = openTask(-1);
        // Both the display and the input are prefilled, so editing continues from the draft.
        assertEquals("人都会犯错，你得原谅自己。", shown(again));
        assertEquals("人都会犯错，你得原谅自己。", ((EditText) again.findViewById(R.id.publish_et)).getText().toString());

        // The confirm's cancel button saves the new text as the draft instead of publishing.
        type(t, "谁都会犯错，要学会原谅自己。");
        t.findViewById(R.id.tv_publish).performClick();
        Trans.alert("发布后将无法修改，确定发布？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.waitUntil(() -> shown(t).equals("谁都会犯错，要学会原谅自己。"));
        assertEquals(0, Trans.mine(Trans.TODAY).getIntValue("finished"));
        assertFalse(t.isFinishing());

        // type reopens the panel before the same text is set again for the real publish.
        type(t, "谁都会犯错，要学会原谅自己。");
        t.findViewById(R.id.tv_publish).performClick();
        Trans.alert("发布后将无法修改，确定发布？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Publishing closes the editor and opens the all-translations screen with the published
        // text, and the server record switches to finished 1.
        TestEnv.waitUntil(t::isFinishing);
        Intent all = Trans.started(t, AllTranslateActivity.class);
        assertEquals("谁都会犯错，要学会原谅自己。", all.getStringExtra("my_translate"));
        JSONObject published = Trans.mine(Trans.TODAY);
        assertEquals(1, published.getIntValue("finished"));
        assertEquals("谁都会犯错，要学会原谅自己。", published.getString("content"));
    }

    @Test
    public void emptyTextIsRefusedAndGivingUpAfterConfirmShowsAllTranslations() {
        Trans.newUserLoggedIn();
        // Position 2 of the past-task grid is task 1, the oldest one.
        TranslateActivity t = openTask(2);
        type(t, "");
        ShadowToast.reset();
        t.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写您的翻译！", TestEnv.lastToast());
        ShadowToast.reset();
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        // Publishing empty text shows the same toast as saving and no confirm, which the unchanged
        // dialog count proves; nothing is stored for task 1.
        t.findViewById(R.id.tv_publish).performClick();
        assertEquals("请填写您的翻译！", TestEnv.lastToast());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        assertNull(Trans.mine(1));

        // Declining the give-up confirm keeps the screen; accepting marks the task given up.
        t.findViewById(R.id.tv_drop).performClick();
        Trans.alert("放弃后不能再次参与了，确定要放弃吗？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's handlers run before the test checks that the screen is still
        // open.
        TestEnv.idle();
        assertFalse(t.isFinishing());
        t.findViewById(R.id.tv_drop).performClick();
        Trans.alert("放弃后不能再次参与了，确定要放弃吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting closes the editor and opens all translations, and task 1 is stored with
        // finished 3 and empty content.
        TestEnv.waitUntil(t::isFinishing);
        Trans.started(t, AllTranslateActivity.class);
        assertEquals(3, Trans.mine(1).getIntValue("finished"));
        assertTrue(Trans.mine(1).getString("content").isEmpty());
    }
}
