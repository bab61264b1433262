/*
 * Exercises WordListActivity as opened from a book row on the word-book tab: its learned and
 * unlearned filters, the A–Z jump, swipe delete, and the intents it sends to the study and look-up
 * screens. Words are saved into the tab's database and synced before the list is opened.
 * WordStudyActivityTest reuses openList to reach the list by the same path. The list's static
 * intentList and randomIntentList hold the ids behind the shown rows and the shuffled order, and
 * the test reads those ids back from the database to see which word a position means.
 */
package com.dranoro.rrdict.wordbook;

import static com.dranoro.rrdict.wordbook.Books.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.WordStudyActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.ui.activity.wordBook.WordListActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23 a word book's list: tabs with counts, A–Z jump, swipe delete, opening a word, random practice. */
@RunWith(RobolectricTestRunner.class)
public class WordListActivityTest {
    /**
     * Twenty-eight words in alphabetical order. Their index decides which ones are saved as
     * learned, and positions in this array match positions in the sorted list.
     */
    static final String[] WORDS = {"abandon", "ability", "absolutely", "accept", "achieve", "adventure",
            "afraid", "believe", "brave", "chance", "courage", "decide", "dream", "escape", "forgive", "future",
            "honest", "imagine", "journey", "mistake", "promise", "remember", "secret", "strange", "survive",
            "trust", "wonder", "worry"};

    @Before
    public void setUp() {
        TestEnv.server();
        // The study screen closes without the microphone permission, so the permission is granted
        // up front for the taps that open it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Taps a book on the word-book tab and starts the list it opens. */
    static WordListActivity openList(MainActivity main, String book) {
        RecyclerView tags = main.findViewById(R.id.recycler_view);
        tapRow(tags, rowOf(tags, book));
        // The tab's tap only records an intent here, so the list screen is built by hand from that
        // intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WordListActivity.class.getName(), next.getComponent().getClassName());
        WordListActivity list = Robolectric.buildActivity(WordListActivity.class, next).setup().get();
        // Returns only once Books.dialogShowing reports false, so callers never act while a dialog
        // is up.
        TestEnv.waitUntil(() -> !dialogShowing());
        return list;
    }

    static String word(RecyclerView list, int row) {
        return rowText(list, row, R.id.word_name);
    }

    @Test
    public void workThroughAList() {
        MainActivity main = openWordBookTab();
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        // The words are saved in reverse so the list has to sort them itself. i % 4 == 0 marks
        // indexes 0, 4, …, 24 as learned, which is seven words and leaves 21 unlearned.
        for (int i = WORDS.length - 1; i >= 0; i--) {
            db.save(Books.word(WORDS[i], "我的生词本", i % 4 == 0 ? 1 : 0));
        }
        db.save(tag("空本", 3, 1));
        main.findViewById(R.id.sync_tv).performClick();
        waitForSync(db);

        WordListActivity a = openList(main, "我的生词本");
        RecyclerView list = a.findViewById(R.id.word_book_list);
        assertEquals("28", text(a, R.id.total_num_tv));
        assertEquals("7", text(a, R.id.learned_num_tv));
        assertEquals("21", text(a, R.id.unstudied_num_tv));
        // abandon comes first and worry last despite the reverse insert, which shows the list
        // sorts by word.
        assertEquals(28, list.getAdapter().getItemCount());
        assertEquals("abandon", word(list, 0));
        assertEquals("worry", word(list, 27));

        a.findViewById(R.id.learned_layout).performClick();
        TestEnv.idle();
        assertEquals(7, list.getAdapter().getItemCount());
        // The learned filter keeps indexes 0 and 4, abandon then achieve, in that order.
        assertEquals("abandon", word(list, 0));
        assertEquals("achieve", word(list, 1));
        a.findViewById(R.id.unlearned_layout).performClick();
        TestEnv.idle();
        assertEquals(21, list.getAdapter().getItemCount());
        // intentList follows the filter and holds the ids of the 21 rows now shown.
        assertEquals(21, WordListActivity.intentList.size());
        a.findViewById(R.id.total_layout).performClick();
        TestEnv.idle();
        assertEquals(28, list.getAdapter().getItemCount());

        // A–Z: tapping "W" scrolls the list to wonder, the first W word.
        a.findViewById(R.id.a_z_img).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = pop.getContentView().findViewById(R.id.a_z_grid);
        // Counting from A at 0, grid position 22 is W. wonder sits at list position 26, so the
        // jump must scroll off the top and leave position 26 on screen.
        shadowOf(grid).performItemClick(22);
        TestEnv.idleFor(500);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        assertTrue(lm.findFirstVisibleItemPosition() <= 26 && 26 <= lm.findLastVisibleItemPosition());

        // Swipe delete: the row goes, the counts follow, and the tab syncs the deletion up.
        assertEquals(Arrays.asList("删除"), clickMenu(list, 1, 0));
        TestEnv.waitUntil(() -> "27".equals(text(a, R.id.total_num_tv)));
        assertEquals("absolutely", word(list, 1));
        // The tab's total dropping to 27 shows the list's delete reached the tab, whose sync then
        // removes the row for good.
        TestEnv.waitUntil(() -> "27".equals(text(main, R.id.total_num_tv)));
        waitForSync(db);
        assertTrue(db.query(WordBookBean.class, "word=?", new String[]{"ability"}).isEmpty());
        // Two reloads at once (each delete or learned word asks for one) list each word once.
        a.sendBroadcast(new Intent(a.getString(R.string.learen_broadcast)));
        a.sendBroadcast(new Intent(a.getString(R.string.learen_broadcast)));
        TestEnv.settle(300);
        // settle lets both reloads finish; the count staying at 27 shows the overlapping reloads
        // did not list any word twice.
        assertEquals(27, list.getAdapter().getItemCount());

        // A word opens the study screen at its place; 随机练习 opens it on the shuffled order.
        tapRow(list, 2);
        Intent study = shadowOf(a).getNextStartedActivity();
        assertEquals(WordStudyActivity.class.getName(), study.getComponent().getClassName());
        // With ability gone, the rows run abandon, absolutely, accept, so position 2 and
        // intentList entry 2 both stand for accept.
        assertEquals(2, study.getBundleExtra("bundle").getInt("position"));
        long id = WordListActivity.intentList.get(2);
        assertEquals("accept", db.query(WordBookBean.class, String.valueOf(id)).getWord());
        a.findViewById(R.id.right_tv).performClick();
        study = shadowOf(a).getNextStartedActivity();
        assertTrue(study.getBundleExtra("bundle").getBoolean("random"));
        // The random order is a shuffle of the same ids, so the two sets match even when the order
        // differs.
        assertEquals(new HashSet<>(WordListActivity.intentList), new HashSet<>(WordListActivity.randomIntentList));
        String first = db.query(WordBookBean.class, String.valueOf(WordListActivity.randomIntentList.get(0))).getWord();
        WordStudyActivity random = WordStudyActivityTest.start(study);
        // In random mode the study screen opens on the word behind the first id of
        // randomIntentList.
        assertEquals(first, ((TextView) random.findViewById(R.id.tv_word)).getText().toString());

        // Offline a word opens the look-up instead.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping a word opens SeekWordActivity with the word text instead
        // of the study screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(list, 0);
        Intent seek = shadowOf(a).getNextStartedActivity();
        assertEquals(SeekWordActivity.class.getName(), seek.getComponent().getClassName());
        assertEquals("abandon", seek.getStringExtra("word"));
    }

    @Test
    public void emptyBookHasNothingToPlay() {
        MainActivity main = openWordBookTab();
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        db.save(tag("空本", 3, 1));
        main.findViewById(R.id.sync_tv).performClick();
        waitForSync(db);
        WordListActivity a = openList(main, "空本");
        assertEquals("0", text(a, R.id.total_num_tv));
        // On an empty book both play modes toast this message instead of starting, and 随机练习 then
        // starts no activity at all.
        a.findViewById(R.id.fm_layout).performClick();
        assertEquals("该生词本还没有词语！", TestEnv.lastToast());
        ShadowToast.reset();
        a.findViewById(R.id.tv_layout).performClick();
        assertEquals("该生词本还没有词语！", TestEnv.lastToast());
        a.findViewById(R.id.right_tv).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
