/*
 * Drives the word-book tab of MainActivity against the server started in setUp, checking its
 * totals, its list of books and the swipe menu on each row. Books and words are seeded by saving
 * WordBookTagBean and WordBookBean rows straight into the tab's database. A click on sync_tv
 * followed by waitForSync then uploads them and reloads the tab before anything is asserted. The
 * sync test swaps RRApplication.config to a second database, so a second MainActivity acts as
 * another device on the same server session; from then on each device is reached through its own
 * activity and SQLiteDB handle.
 */
package com.dranoro.rrdict.wordbook;

import static com.dranoro.rrdict.wordbook.Books.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBConfig;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.ui.activity.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18 totals and empty state, J19 sync between two devices, J22 swipe menus, issue 4's default book. */
@RunWith(RobolectricTestRunner.class)
public class WordBookFragmentTest {
    @Before
    public void setUp() {
        // Started before every test so that each sync click below has a server to talk to.
        TestEnv.server();
    }

    @Test
    public void syncCarriesBooksToASecondDevice() {
        MainActivity a = openWordBookTab();
        // dbA is built from the config in force now, so it keeps pointing at the first device's
        // database after RRApplication.config is replaced further down.
        SQLiteDB dbA = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        // Issue 4: the default book is made once and found on the next start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity again must not save another default book, so exactly one row
        // carries its name.
        assertEquals(1, dbA.query(WordBookTagBean.class, "name=?", new String[]{"我的生词本"}).size());
        // J18 empty state: only 我的生词本 and no words.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_type_layout).getVisibility());
        assertEquals("0", text(a, R.id.total_num_tv));

        // 电影 is a type-3 book, whose swipe menu further down offers delete as well as pin and
        // clear.
        dbA.save(tag("电影", 3, 1));
        // Words as the look-up screens leave them (sync 0); trust learned, in two books.
        dbA.save(word("brave", "我的生词本", 0));
        dbA.save(word("trust", "我的生词本", 1));
        dbA.save(word("trust", "电影", 1));
        // None of the saved rows is counted on screen until this sync round has run and
        // waitForSync has let it finish.
        a.findViewById(R.id.sync_tv).performClick();
        waitForSync(dbA);
        assertEquals(View.GONE, a.findViewById(R.id.no_type_layout).getVisibility());
        // Totals count distinct words, not rows. brave plus trust in two books is three rows but a
        // total of 2, with trust learned (1) and brave unstudied (1).
        assertEquals("2", text(a, R.id.total_num_tv));
        assertEquals("1", text(a, R.id.learned_num_tv));
        assertEquals("1", text(a, R.id.unstudied_num_tv));
        RecyclerView listA = a.findViewById(R.id.recycler_view);
        assertEquals("我的生词本", rowName(listA, 0));
        // Row 1 is 电影, which holds only trust.
        assertEquals("1", rowText(listA, 1, R.id.tag_word_num));

        // A second device: a fresh database, the same owner (session) on the server.
        SQLiteDBConfig deviceB = new SQLiteDBConfig(a);
        deviceB.setDbName("deviceB.db");
        RRApplication.config = deviceB;
        MainActivity b = openWordBookTab();
        SQLiteDB dbB = SQLiteDBFactory.createSQLiteDB(deviceB);
        // B starts with an empty database, and its first sync downloads all three word rows; the
        // wait holds until all three are stored.
        TestEnv.waitUntil(() -> dbB.queryTotal(WordBookBean.class) == 3);
        waitForSync(dbB);
        RecyclerView listB = b.findViewById(R.id.recycler_view);
        // B's own default book and the downloaded one show as a single entry, so the list holds
        // just 我的生词本 and 电影.
        assertEquals(2, listB.getAdapter().getItemCount());
        assertEquals("2", text(b, R.id.total_num_tv));
        assertEquals("1", text(b, R.id.learned_num_tv));
        WordBookBean brave = dbB.query(WordBookBean.class, "word=?", new String[]{"brave"}).get(0);
        assertEquals("我的生词本", brave.getTag());
        assertTrue(brave.getParaphrase().contains("勇敢"));

        // B learns brave; A's next sync updates its row.
        brave.setLearned(1);
        brave.setLearnTime(1700000500);
        brave.setSync(0);
        dbB.update(brave);
        b.findViewById(R.id.sync_tv).performClick();
        waitForSync(dbB);
        a.findViewById(R.id.sync_tv).performClick();
        // A's learned count moves from 1 to 2 only once A has downloaded B's change to brave.
        TestEnv.waitUntil(() -> "2".equals(text(a, R.id.learned_num_tv)));
        waitForSync(dbA);

        // On A: clear 我的生词本 and delete 电影 from their swipe menus, then sync; B follows.
        assertEquals(Arrays.asList("置顶", "清空"), clickMenu(listA, rowOf(listA, "我的生词本"), 1));
        TestEnv.waitUntil(() -> dbA.queryTotal(WordBookBean.class) == 1);
        // Index 2 on 电影 is 删除, and deleting the book also removes its last word row.
        assertEquals(Arrays.asList("置顶", "清空", "删除"), clickMenu(listA, rowOf(listA, "电影"), 2));
        TestEnv.waitUntil(() -> dbA.queryTotal(WordBookBean.class) == 0);
        a.findViewById(R.id.sync_tv).performClick();
        waitForSync(dbA);
        assertEquals("0", text(a, R.id.total_num_tv));
        // After the sync, the deleted book is gone from both the list and the tag table, while the
        // cleared default book stays.
        assertEquals(1, listA.getAdapter().getItemCount());
        assertEquals(1, dbA.queryTotal(WordBookTagBean.class));
        b.findViewById(R.id.sync_tv).performClick();
        // B's sync removes its word rows too, and its tab goes back to the empty state.
        TestEnv.waitUntil(() -> dbB.queryTotal(WordBookBean.class) == 0);
        waitForSync(dbB);
        assertEquals("0", text(b, R.id.total_num_tv));
        assertEquals(View.VISIBLE, b.findViewById(R.id.no_type_layout).getVisibility());
        assertEquals(1, listB.getAdapter().getItemCount());
        assertEquals(1, dbB.queryTotal(WordBookTagBean.class));
    }

    @Test
    public void swipeMenuPinsClearsAndDeletesByType() {
        MainActivity a = openWordBookTab();
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        WordBookTagBean mine = db.queryAll(WordBookTagBean.class).get(0);
        mine.setDisplayOrder(3);
        db.update(mine);
        db.save(tag("影视高频词", 2, 2));
        db.save(tag("电影", 3, 1));
        db.save(word("brave", "我的生词本", 0));
        db.save(word("storm", "影视高频词", 0));
        db.save(word("trust", "电影", 1));
        a.findViewById(R.id.sync_tv).performClick();
        waitForSync(db);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals("影视高频词", rowName(list, 1));
        assertEquals("3", text(a, R.id.total_num_tv));

        // Type 2: pin moves it to the top and marks it for upload.
        assertEquals(Arrays.asList("置顶", "删除"), clickMenu(list, 1, 0));
        assertEquals("影视高频词", rowName(list, 0));
        assertEquals("我的生词本", rowName(list, 1));
        WordBookTagBean pinned = db.query(WordBookTagBean.class, "name=?", new String[]{"影视高频词"}).get(0);
        assertEquals(0, pinned.getSync());
        assertTrue(pinned.getDisplayOrder() > 3);

        // Type 3: clear keeps the book and drops its words.
        assertEquals(Arrays.asList("置顶", "清空", "删除"), clickMenu(list, 2, 1));
        TestEnv.waitUntil(() -> "2".equals(text(a, R.id.total_num_tv)));
        assertEquals("电影", rowName(list, 2));
        assertEquals("0", rowText(list, 2, R.id.tag_word_num));
        assertEquals(1, db.query(WordBookTagBean.class, "name=? and cleared=? and sync=?", new String[]{"电影", "1", "0"}).size());

        // Type 2: delete drops the book from the list and its words.
        clickMenu(list, 0, 1);
        TestEnv.waitUntil(() -> "1".equals(text(a, R.id.total_num_tv)));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("我的生词本", rowName(list, 0));
        assertTrue(db.query(WordBookBean.class, "word=?", new String[]{"storm"}).isEmpty());
        assertEquals(1, db.query(WordBookTagBean.class, "name=? and deleted=? and sync=?", new String[]{"影视高频词", "1", "0"}).size());
    }
}
