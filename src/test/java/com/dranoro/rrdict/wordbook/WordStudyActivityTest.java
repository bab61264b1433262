/*
 * Walks WordStudyActivity through its three pages for a word opened from WordListActivity: reading
 * the word aloud, reading a subtitle line, then typing the word. The speech classes are steered
 * through statics. SpeechEvaluator.totalScore and errorCode set the score or error the next
 * reading gets, and SpeechSynthesizer keeps every text the screen speaks. So each test sets a
 * score, acts, and then runs the clock until the expected phrase or database change appears. setUp
 * seeds brave once and storm in two books, syncs, and opens the list, so row 0 is brave and the
 * word after it is storm.
 */
package com.dranoro.rrdict.wordbook;

import static com.dranoro.rrdict.wordbook.Books.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.WordStudyActivity;
import com.dranoro.rrdict.ui.activity.wordBook.WordListActivity;
import com.dranoro.rrdict.util.Constants;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J24 studying a word in three steps, the score's pass and retry branches, "已掌握" and the last word. */
@RunWith(RobolectricTestRunner.class)
public class WordStudyActivityTest {
    private MainActivity main;
    private SQLiteDB db;
    private WordListActivity list;

    @Before
    public void setUp() {
        TestEnv.server();
        // A score of 5.0 with no error code is the baseline every test starts from; tearDown
        // restores the score because the static outlives each test.
        SpeechEvaluator.totalScore = 5.0f;
        SpeechEvaluator.errorCode = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = openWordBookTab();
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        db.save(Books.word("brave", "我的生词本", 0));
        db.save(Books.word("storm", "我的生词本", 0));
        // storm in a second book gives it two rows, and the last-word case marks both of them
        // learned together.
        db.save(Books.word("storm", "电影", 0));
        main.findViewById(R.id.sync_tv).performClick();
        waitForSync(db);
        list = WordListActivityTest.openList(main, "我的生词本");
    }

    @After
    public void tearDown() {
        SpeechEvaluator.totalScore = 5.0f;
    }

    /** Taps a word in the list and starts the study screen it opens, with the word looked up. */
    WordStudyActivity study(int row) {
        tapRow(list.findViewById(R.id.word_book_list), row);
        // The list only records the intent it fires, so start builds the study screen from that
        // intent.
        return start(shadowOf(list).getNextStartedActivity());
    }

    static WordStudyActivity start(Intent intent) {
        assertEquals(WordStudyActivity.class.getName(), intent.getComponent().getClassName());
        WordStudyActivity s = Robolectric.buildActivity(WordStudyActivity.class, intent).setup().get();
        ViewPager vp = s.findViewById(R.id.id_page_vp);
        // Waiting for the pager's adapter ensures its pages exist before any test touches them.
        TestEnv.waitUntil(() -> vp.getAdapter() != null);
        TestEnv.idle();
        return s;
    }

    /** Runs the clock (speech and playback go by it) until the condition holds. */
    static void runUntil(BooleanSupplier condition) {
        // Each check first advances the clock 100 ms. Timed speech, recording and playback
        // therefore move on between checks instead of the loop polling a clock that never
        // advances.
        TestEnv.waitUntil(() -> {
            TestEnv.idleFor(100);
            return condition.getAsBoolean();
        });
    }

    static boolean spoken(String text) {
        return SpeechSynthesizer.getSpokenTexts().contains(text);
    }

    /** Step 1: listen to the word, read it after the prompt, stop the recording. */
    static void readWord(WordStudyActivity s) {
        // Cleared so that spoken only sees phrases from this reading and not from an earlier try,
        // which may have said the same thing.
        SpeechSynthesizer.clearSpokenTexts();
        s.findViewById(R.id.play_layout).performClick();
        runUntil(() -> spoken("请跟我一起读"));
        // Lets 1.5 s of recording time pass before record_layout is clicked again to stop the
        // recording.
        TestEnv.idleFor(1500);
        s.findViewById(R.id.record_layout).performClick();
        TestEnv.idleFor(100);
    }

    /** Step 2: record the subtitle line and finish the recording. */
    static void readLine(WordStudyActivity s) {
        s.findViewById(R.id.tv_second_record).performClick();
        // Lets one second of recording pass, then btn_record_complete ends it.
        TestEnv.idleFor(1000);
        s.findViewById(R.id.btn_record_complete).performClick();
        TestEnv.idleFor(100);
    }

    static void toPage(WordStudyActivity s, int page) {
        ((ViewPager) s.findViewById(R.id.id_page_vp)).setCurrentItem(page);
        TestEnv.idleFor(500);
        if (page == 1) {
            ListView lines = s.findViewById(R.id.subtitle_lv);
            // Page 1 waits until the subtitle list has a row, since readLine records a line from
            // it.
            runUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() > 0);
        }
    }

    WordBookBean row(String word) {
        return db.query(WordBookBean.class, "word=?", new String[]{word}).get(0);
    }

    @Test
    public void studyAWordInThreeSteps() {
        WordStudyActivity s = study(0);
        assertEquals("brave", ((TextView) s.findViewById(R.id.tv_word)).getText().toString());
        // One page per step.
        assertEquals(3, ((ViewPager) s.findViewById(R.id.id_page_vp)).getAdapter().getCount());

        SpeechEvaluator.totalScore = 3.8f;
        readWord(s);
        // 3.8 passes step 1 at once. step1 becomes 1 and sync is reset to 0, so the change will be
        // uploaded.
        runUntil(() -> spoken("读得很好"));
        assertEquals(1, row("brave").getStep1());
        assertEquals(0, row("brave").getSync());

        toPage(s, 1);
        assertEquals("2/3", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
        SpeechEvaluator.totalScore = 3.5f;
        readLine(s);
        // 3.5 passes step 2, but learned stays 0 until step 3 is done.
        runUntil(() -> row("brave").getStep2() == 1);
        assertEquals(0, row("brave").getLearned());

        toPage(s, 2);
        ((EditText) s.findViewById(R.id.word_et)).setText("brav");
        assertEquals(0, row("brave").getStep3());
        ((EditText) s.findViewById(R.id.word_et)).setText(" Brave ");
        WordBookBean done = row("brave");
        assertEquals(1, done.getStep3());
        assertEquals(1, done.getLearned());
        assertTrue(done.getLearnTime() > 0);
        // The learned broadcast: the list and the tab reload, and the tab syncs the row up.
        TestEnv.waitUntil(() -> "1".equals(text(list, R.id.learned_num_tv)));
        TestEnv.waitUntil(() -> "1".equals(text(main, R.id.learned_num_tv)));
        waitForSync(db);

        // The title-bar button on a learned word resets its steps and opens the next word.
        s.findViewById(R.id.tv_right).performClick();
        assertEquals(0, row("brave").getStep1());
        assertEquals(1, row("brave").getLearned());
        assertEquals(0, row("brave").getSync());
        assertTrue(s.isFinishing());
        WordStudyActivity next = start(shadowOf(s).getNextStartedActivity());
        assertEquals("storm", ((TextView) next.findViewById(R.id.tv_word)).getText().toString());
    }

    @Test
    public void scoresBelowTheMarkAskForRetriesUntilTheThirdTry() {
        WordStudyActivity s = study(0);
        String recording = Constants.RECORD_PATH + "/brave.wav";
        // Gives the recording file a 500 ms duration with no preparation delay, so the playback
        // that follows a low score can run and finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(500, 0));

        // An evaluator error when the recording time runs out ends the recording: play works again.
        SpeechEvaluator.errorCode = 10114;
        s.findViewById(R.id.play_layout).performClick();
        runUntil(() -> "评测失败，错误码：10114".equals(TestEnv.lastToast()));
        assertTrue(s.findViewById(R.id.play_layout).isClickable());
        SpeechEvaluator.errorCode = 0;

        SpeechEvaluator.totalScore = 3.7f;
        readWord(s);
        // A low score plays the reading back, says the word and asks for more practice.
        runUntil(() -> spoken("请再练一下"));
        assertEquals(0, row("brave").getStep1());
        SpeechEvaluator.totalScore = 0f;
        readWord(s);
        // A score of 0 counts as not heard: it gets its own phrase and does not use up a try.
        runUntil(() -> spoken("没听清楚，再来一遍"));
        assertEquals(0, row("brave").getStep1());
        SpeechEvaluator.totalScore = 3.7f;
        readWord(s);
        runUntil(() -> spoken("请再练一下"));
        assertEquals(0, row("brave").getStep1());
        // Unclear readings do not count: the third scored try passes.
        readWord(s);
        // The tries so far run 3.7, 0 (ignored), 3.7, and now 3.7 again; as the third scored try,
        // this one passes.
        runUntil(() -> spoken("你可以进入下一步了"));
        assertEquals(1, row("brave").getStep1());

        toPage(s, 1);
        SpeechEvaluator.totalScore = 3.4f;
        readLine(s);
        readLine(s);
        // Two line readings fail at 3.4. Three more seconds let any late step2 write land before
        // checking that it is still 0.
        TestEnv.idleFor(3000);
        assertEquals(0, row("brave").getStep2());
        readLine(s);
        // The third try passes step 2 as well, though 3.4 is below the mark that 3.5 cleared.
        runUntil(() -> row("brave").getStep2() == 1);
    }

    @Test
    public void markLearnedOrNotAndTheLastWord() {
        // "否" leaves the word as it was and goes on to the next one.
        WordStudyActivity s = study(0);
        s.findViewById(R.id.tv_right).performClick();
        // On an unlearned word the button opens a confirm dialog instead of resetting the steps.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本词是否已掌握？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestEnv.idle();
        assertEquals(0, row("brave").getLearned());
        assertTrue(s.isFinishing());
        WordStudyActivity last = start(shadowOf(s).getNextStartedActivity());
        assertEquals("storm", ((TextView) last.findViewById(R.id.tv_word)).getText().toString());

        // "是" on the last word marks every row of it learned and ends the list.
        last.findViewById(R.id.tv_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        // Every storm row, in both books, is marked learned, given a learn time and left unsynced.
        for (WordBookBean b : db.query(WordBookBean.class, "word=?", new String[]{"storm"})) {
            assertEquals(1, b.getLearned());
            assertEquals(0, b.getSync());
            assertTrue(b.getLearnTime() > 0);
        }
        assertEquals("您已学完最后一个单词！", TestEnv.lastToast());
        assertTrue(last.isFinishing());
        // The list and the tab count it learned.
        TestEnv.waitUntil(() -> "1".equals(text(list, R.id.learned_num_tv)));
        // The list and the tab each count storm once, though it has two rows.
        TestEnv.waitUntil(() -> "1".equals(text(main, R.id.learned_num_tv)));

        // Without the microphone permission the screen closes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tapRow(list.findViewById(R.id.word_book_list), 0);
        WordStudyActivity denied = Robolectric.buildActivity(WordStudyActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Request code 1 with a denied result stands for the user refusing the microphone. The
        // screen then shows the toast and finishes.
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝，请在设置中开启相关权限", TestEnv.lastToast());
        assertTrue(denied.isFinishing());
    }
}
