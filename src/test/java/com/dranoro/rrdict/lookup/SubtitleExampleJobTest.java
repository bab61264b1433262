/*
 * Robolectric tests of a word's subtitle example rows on the lookup screen reached through
 * Steps.lookUp. The first test plays a row's audio, opens the clip player and the context screen
 * from the intents the row starts, then goes offline and checks that both are refused. The second
 * test reports and likes a row through its dialog and buttons, then looks the word up again to see
 * that the server kept both counts. The private helpers row, count and lineAudio read fresh views
 * and items from the seek_sub_lv adapter, so each check sees the adapter's current data.
 */
package com.dranoro.rrdict.lookup;

import static com.dranoro.rrdict.lookup.Steps.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.ui.activity.SubContextActivity;
import com.dranoro.rrdict.ui.activity.VideoPlayActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J3 use a word's subtitle examples (audio, clip, context) and J4 report or like one. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleExampleJobTest {
    @Before
    public void setUp() {
        // Starting the shared TestEnv server first makes every lookup below answer from it;
        // Constants.forceUpdate is static, so it is cleared here in case an earlier test set it.
        TestEnv.server();
        Constants.forceUpdate = false;
    }

    @Test
    public void playLineOpenClipAndContext() {
        SeekWordActivity a = Steps.lookUp("storm");
        String base = TestEnv.server().baseUrl();
        // getView with no recycled view builds a new row bound to position 0, so its click
        // listeners act on that adapter position.
        View row = row(a, 0);
        String original = ((TextView) row.findViewById(R.id.original_tv)).getText().toString();
        assertTrue(original.toLowerCase().contains("storm"));

        // The video name plays the line's audio.
        assertTrue(lineAudio(a, 0).startsWith(base));
        // ShadowMediaPlayer only prepares a data source that has media info registered; this one
        // lasts 600 ms and takes 50 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lineAudio(a, 0)), new ShadowMediaPlayer.MediaInfo(600, 50));
        row.findViewById(R.id.video_Name_tv).performClick();
        TestEnv.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.seek_trumpet_img).getVisibility());
        // 1000 ms covers the 50 ms prepare plus the 600 ms of playback, so completion has fired
        // and hidden the trumpet icon.
        TestEnv.idleFor(1000);
        assertEquals(View.GONE, a.findViewById(R.id.seek_trumpet_img).getVisibility());

        // The picture opens the clip player on this line.
        row.findViewById(R.id.sub_img).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after this one.
        Intent clip = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(0, clip.getIntExtra("position", -1));
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, clip).setup();
        assertEquals("storm", text(player.get(), R.id.video_play_word_tv));
        // The player is torn down so it holds no media or handlers while the rest of the test
        // runs.
        player.pause().stop().destroy();

        // The next line opens its context, the current line coloured; a tapped line plays.
        row.findViewById(R.id.next_layout).performClick();
        Intent ctx = shadowOf(a).getNextStartedActivity();
        SubContextActivity sc = Robolectric.buildActivity(SubContextActivity.class, ctx).setup().get();
        ListView lv = sc.findViewById(R.id.context_lv);
        // The context list is filled only after its answer arrives, so the adapter stays null
        // until then.
        TestEnv.waitUntil(() -> lv.getAdapter() != null);
        int current = -1;
        // Only the current line is drawn in a colour other than white; the loop records its index
        // and checks that its text equals the row's original line.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_context_original_tv);
            if (tv.getCurrentTextColor() != Color.WHITE) {
                current = i;
                assertEquals(original, tv.getText().toString());
            }
        }
        assertTrue(current >= 0);
        String audio = ((com.dranoro.rrdict.mode.subContext.SubTitleBean) lv.getAdapter().getItem(current)).getSubAudio();
        assertTrue(audio.startsWith(base));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(600, 50));
        // performItemClick needs no view here; the position and the id are both the current index.
        lv.performItemClick(null, current, current);
        assertEquals(View.VISIBLE, sc.findViewById(R.id.context_trumpet_img).getVisibility());
        TestEnv.idleFor(1000);
        assertEquals(View.GONE, sc.findViewById(R.id.context_trumpet_img).getVisibility());

        // With the network off, the clip button must show the no-network toast and the
        // previous-line button must start nothing.
        TestEnv.offline();
        row.findViewById(R.id.sub_img).performClick();
        assertEquals(a.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.prev_layout).performClick();
        // Null here shows the earlier intents were all consumed and the offline tap queued no new
        // one.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void reportAndLikeALine() {
        Steps.coldStart();
        SeekWordActivity a = Steps.lookUp("treasure");
        // The counts are read before acting, so the checks hold whatever totals the server starts
        // with.
        int trash = count(row(a, 0), R.id.spid_bad_tv);
        int bravo = count(row(a, 0), R.id.praise_tv);

        row(a, 0).findViewById(R.id.spid_bad_tv).performClick();
        TestEnv.idle();
        Dialog report = ShadowDialog.getLatestDialog();
        // Submitting before any reason is ticked is refused with a prompt to pick one, and the
        // dialog stays open.
        report.findViewById(R.id.submit_btn).performClick();
        assertEquals("您觉得什么不满意呢，请选一个吧！", ShadowToast.getTextOfLatestToast());
        // Two boxes are ticked and a free text is added, so the second submit sends a complete
        // report.
        report.findViewById(R.id.cb3).performClick();
        report.findViewById(R.id.cb1).performClick();
        ((EditText) report.findViewById(R.id.spit_bad_et)).setText("翻译不准");
        report.findViewById(R.id.submit_btn).performClick();
        // The success toast appears only after the server answers, so the test waits for it
        // instead of idling once.
        TestEnv.waitForToast(a.getString(R.string.trash_suc));
        assertFalse(report.isShowing());
        // row() rebuilds the view from the adapter, so the raised count comes from the updated
        // item.
        assertEquals(trash + 1, count(row(a, 0), R.id.spid_bad_tv));

        row(a, 0).findViewById(R.id.praise_tv).performClick();
        TestEnv.waitForToast(a.getString(R.string.btavo_suc));
        assertEquals(bravo + 1, count(row(a, 0), R.id.praise_tv));
        // A second like is refused with the already-liked toast, and the count stays one above the
        // start.
        row(a, 0).findViewById(R.id.praise_tv).performClick();
        TestEnv.waitForToast("您已经赞过了");
        assertEquals(bravo + 1, count(row(a, 0), R.id.praise_tv));

        // The stand-in kept the report and the like.
        SeekWordActivity again = Steps.lookUp("treasure");
        assertEquals(trash + 1, count(row(again, 0), R.id.spid_bad_tv));
        assertEquals(bravo + 1, count(row(again, 0), R.id.praise_tv));
    }

    private static int count(View row, int id) {
        // The counter's text must be a plain integer; any other text makes parseInt throw and
        // fails the test.
        return Integer.parseInt(((TextView) row.findViewById(id)).getText().toString());
    }

    private static View row(SeekWordActivity a, int i) {
        ListView lv = a.findViewById(R.id.seek_sub_lv);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String lineAudio(SeekWordActivity a, int i) {
        ListView lv = a.findViewById(R.id.seek_sub_lv);
        // The adapter's items are Subtitle objects; the audio URL is taken from the current line
        // of the item at index i.
        return ((com.dranoro.rrdict.mode.seekword.Subtitle) lv.getAdapter().getItem(i)).getCurrentSubtitle().getSubAudio();
    }
}
