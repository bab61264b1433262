/*
 * Exercises SeekWordActivity through its real views. TestEnv.server() answers requests, and the
 * app database opened from RRApplication.config holds the search history as RecordBean rows. The
 * tests cover a look-up from the word tab with type-ahead, the result layout and a paraphrase
 * link; the ten-row history, its reordering and deletion; the empty, unknown, Chinese and offline
 * cases; and pronunciation playback after a stale stored session. rows reads the history list's
 * adapter, and confirm presses the positive button of the latest alert dialog and idles so the
 * change is applied.
 */
package com.dranoro.rrdict.lookup;

import static com.dranoro.rrdict.lookup.Steps.text;
import static com.dranoro.rrdict.lookup.Steps.word;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.RecordBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J1 look up a word (typed, suggested, from history, by link; offline) and J2 hear it. */
@RunWith(RobolectricTestRunner.class)
public class SeekWordJobTest {
    private SQLiteDB db;

    @Before
    public void setUp() {
        TestEnv.server();
        Constants.forceUpdate = false;
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
    }

    @Test
    public void lookUpFromWordTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This lets the main tab finish its start-up work on the looper before the search bar is
        // clicked.
        TestEnv.idle();
        main.findViewById(R.id.search_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SeekWordActivity.class.getName(), next.getComponent().getClassName());
        SeekWordActivity a = Robolectric.buildActivity(SeekWordActivity.class, next).setup().get();
        EditText et = a.findViewById(R.id.search_et);

        // Typing suggests names from the bundled dictionary.
        et.setText("be");
        // "be" suggests only these two names, and the history header stays hidden while
        // suggestions show.
        assertEquals(List.of("beautiful", "believe"), rows(a));
        assertEquals(View.GONE, a.findViewById(R.id.record_text_layout).getVisibility());

        et.setText("brave");
        a.findViewById(R.id.search_tv).performClick();
        // The answer arrives asynchronously, so the test waits until the result view shows the
        // word before reading the rest.
        TestEnv.waitUntil(() -> "brave".equals(word(a)));
        assertEquals("英breɪv", text(a, R.id.seek_en_phonogram));
        assertEquals("美breɪv", text(a, R.id.seek_am_phonogram));
        assertEquals(View.VISIBLE, a.findViewById(R.id.siji).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sat).getVisibility());
        // For brave the siji and sat views show, while gre stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.gre).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_matter_word_tv).getVisibility());
        assertTrue(text(a, R.id.seek_paraphrase_tv).startsWith("adj. 勇敢的\nv. 勇敢地面对"));
        ListView subs = a.findViewById(R.id.seek_sub_lv);
        assertEquals(1, subs.getAdapter().getCount());
        // Each look-up stores one history row; its fanyi text ends with the related word courage,
        // which is also the word the paraphrase link opens.
        List<RecordBean> history = db.query(RecordBean.class, "name=?", new String[]{"brave"});
        assertEquals(1, history.size());
        assertTrue(history.get(0).getFanyi().endsWith("相关：courage"));

        // A link in the paraphrase opens a look-up of the linked word.
        TextView para = a.findViewById(R.id.seek_paraphrase_tv);
        ClickableSpan[] links = ((Spanned) para.getText()).getSpans(0, para.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The span starts another SeekWordActivity with courage as its word extra; opened this
        // way, its edit bar is hidden.
        links[0].onClick(para);
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals("courage", link.getStringExtra("word"));
        ActivityController<SeekWordActivity> linked = Robolectric.buildActivity(SeekWordActivity.class, link).setup();
        SeekWordActivity b = linked.get();
        assertEquals(View.GONE, b.findViewById(R.id.edit_layout).getVisibility());
        TestEnv.waitUntil(() -> "courage".equals(word(b)));
        // Closed with nothing playing, the screen frees its player.
        linked.pause().stop().destroy();
        // mp is a private field read by reflection; END is the state a MediaPlayer reaches once it
        // is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(b, "mp")).getState());
    }

    @Test
    public void historyListsNewestTenAndIsDeleted() {
        // Twelve rows are saved in this order, so the list should show the last ten newest first
        // and leave out able and about.
        String[] words = {"able", "about", "abroad", "accept", "across", "actually", "afraid", "again",
                "agree", "answer", "apple", "hello"};
        for (String w : words) {
            RecordBean r = new RecordBean();
            r.setName(w);
            r.setFanyi("-");
            db.save(r);
        }
        SeekWordActivity a = Robolectric.buildActivity(SeekWordActivity.class).setup().get();
        assertEquals(List.of("hello", "apple", "answer", "agree", "again", "afraid", "actually", "across",
                "accept", "abroad"), rows(a));

        // A tapped history word is looked up again and moves to the top.
        ListView lv = a.findViewById(R.id.record_lv);
        // Position 5 in the shown list is afraid: hello, apple, answer, agree, again, afraid.
        lv.performItemClick(null, 5, 5);
        TestEnv.waitUntil(() -> "afraid".equals(word(a)));
        ((EditText) a.findViewById(R.id.search_et)).setText("");
        assertEquals(List.of("afraid", "hello", "apple", "answer", "agree", "again", "actually", "across",
                "accept", "abroad"), rows(a));

        // Position 1 is hello now that afraid has moved to the top; confirming removes it from
        // both the list and the table.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        confirm();
        assertEquals(List.of("afraid", "apple", "answer", "agree", "again", "actually", "across", "accept",
                "abroad"), rows(a));
        assertEquals(0, db.queryTotal(RecordBean.class, "name=?", new String[]{"hello"}));

        // Once confirmed, the trash icon empties both the list and the RecordBean table.
        a.findViewById(R.id.trash_img).performClick();
        confirm();
        assertEquals(List.of(), rows(a));
        assertEquals(0, db.queryTotal(RecordBean.class));
    }

    @Test
    public void emptyNotFoundChineseAndOffline() {
        SeekWordActivity a = Robolectric.buildActivity(SeekWordActivity.class).setup().get();
        EditText et = a.findViewById(R.id.search_et);
        // Searching with an empty box only shows a toast.
        a.findViewById(R.id.search_tv).performClick();
        assertEquals(a.getString(R.string.input_key), ShadowToast.getTextOfLatestToast());

        et.setText("qwzxv");
        // The Enter key starts the same search as the search button.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestEnv.waitUntil(() -> text(a, R.id.prompt).equals("Sorry,我尽力了！"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_word_layout).getVisibility());

        // A Chinese answer can't be added or cached, and has no sound.
        et.setText("勇敢");
        a.findViewById(R.id.search_tv).performClick();
        TestEnv.waitUntil(() -> "勇敢".equals(word(a)));
        assertTrue(text(a, R.id.seek_paraphrase_tv).contains("brave"));
        assertEquals(View.GONE, a.findViewById(R.id.add_vocab_img).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.down_img).getVisibility());
        // Tapping a phonogram of a Chinese answer shows the no-sound toast instead of playing.
        a.findViewById(R.id.seek_am_phonogram).performClick();
        assertEquals(a.getString(R.string.no_sound), ShadowToast.getTextOfLatestToast());

        // Offline the bundled dictionary answers, and the word goes into the history.
        TestEnv.offline();
        et.setText("apple");
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Offline, the answer is read without any wait, unlike the online look-ups above.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_net_word_layout).getVisibility());
        assertEquals("apple", text(a, R.id.no_net_word_tv));
        assertEquals("n. 苹果", text(a, R.id.no_net_paraphrase));
        assertEquals("英[ˈæpl]", text(a, R.id.no_net_en_phonogram));
        et.setText("");
        // With the box cleared, the history shows apple as its newest row.
        assertEquals("apple", rows(a).get(0));

        // Offline, brave gets the same not-found prompt seen earlier for qwzxv, again read without
        // a wait.
        et.setText("brave");
        a.findViewById(R.id.search_tv).performClick();
        assertEquals("Sorry,我尽力了！", text(a, R.id.prompt));
    }

    @Test
    public void hearUkAndUsPronunciation() {
        // The stored session is unknown to the server (504): the app runs init again and retries.
        CookieUtil.saveCookie(RuntimeEnvironment.getApplication(), "RRSID=stale");
        // The test server's base URL lets the audio sources be registered at the exact URLs the
        // app asks for.
        String base = TestEnv.server().baseUrl();
        for (String accent : new String[]{"uk", "us"}) {
            // Each accent's mp3 is registered with ShadowMediaPlayer as 800 ms long with a 50 ms
            // preparation delay, so playback ends within the one-second idle below.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "files/audio/word-brave-" + accent + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(800, 50));
        }
        SeekWordActivity a = Steps.lookUp("brave");
        // The cookie no longer equals the stale value, so the session was replaced before the
        // answer arrived.
        assertNotEquals("RRSID=stale", CookieUtil.getCookie(a));

        View trumpet = a.findViewById(R.id.dict_trumpet_img);
        // For each phonogram the trumpet shows while the clip plays and hides once the 800 ms clip
        // ends inside the one-second idle.
        for (int id : new int[]{R.id.seek_en_phonogram, R.id.seek_am_phonogram}) {
            a.findViewById(id).performClick();
            assertEquals(View.VISIBLE, trumpet.getVisibility());
            TestEnv.idleFor(1000);
            assertEquals(View.GONE, trumpet.getVisibility());
        }
        // Neither play failed, so the failure toast never appeared.
        assertFalse(ShadowToast.showedToast(a.getString(R.string.play_music_failed)));

        TestEnv.offline();
        // Offline, the tap only shows the no-net toast and the trumpet stays hidden.
        a.findViewById(R.id.seek_en_phonogram).performClick();
        assertEquals(a.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, trumpet.getVisibility());
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
    }

    private static List<String> rows(SeekWordActivity a) {
        ListView lv = a.findViewById(R.id.record_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((RecordBean) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
