/*
 * Drives the create-book screen opened from the word-book tab. It covers the name checks and their
 * toasts, a valid name creating a type 3 tag that the tab syncs and lists, and a name reused after
 * deleting the book reviving the same row. The import test picks the first recommended book and
 * checks that its words land locally and that a word already in another book moves across with its
 * learned state. It then switches RRApplication.config to a fresh database and shows that sync
 * brings the imported book there.
 */
package com.dranoro.rrdict.wordbook;

import static com.dranoro.rrdict.wordbook.Books.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBConfig;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.wordBook.WordBookCreatActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J20 create a word book and its name checks, J21 import a recommended book. */
@RunWith(RobolectricTestRunner.class)
public class WordBookCreatActivityTest {
    @Before
    public void setUp() {
        TestEnv.server();
    }

    /** Taps 新建 on the word-book tab and starts the screen it opens. */
    static WordBookCreatActivity openCreate(MainActivity main) {
        // Taps 新建, asserts the started Intent targets the create screen, and builds that screen
        // from it.
        main.findViewById(R.id.creat_tv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WordBookCreatActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WordBookCreatActivity.class, next).setup().get();
    }

    static void create(WordBookCreatActivity c, String name) {
        // Clears the shadow's toast list, so a tap that raises no toast does not leave an earlier
        // one to be read.
        ShadowToast.reset();
        ((EditText) c.findViewById(R.id.et_creat)).setText(name);
        c.findViewById(R.id.btn_creat).performClick();
    }

    @Test
    public void createBookAndItsNameChecks() {
        MainActivity main = openWordBookTab();
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        WordBookCreatActivity c = openCreate(main);
        create(c, "");
        assertEquals("生词本名称不能为空！", TestEnv.lastToast());
        create(c, "my book!");
        assertEquals("生词本名称只能是英文、汉字、数字", TestEnv.lastToast());
        create(c, "我的生词本");
        assertEquals("已经有一个'我的生词本了'!", TestEnv.lastToast());
        // Each refused name keeps the screen open and adds no tag, so only the one existing book
        // remains.
        assertFalse(c.isFinishing());
        assertEquals(1, db.queryTotal(WordBookTagBean.class));

        // An underscore and Latin letters pass the name check, whereas the space and ! in "my
        // book!" did not.
        create(c, "美剧_S1");
        assertTrue(c.isFinishing());
        WordBookTagBean made = db.query(WordBookTagBean.class, "name=?", new String[]{"美剧_S1"}).get(0);
        // Books created here carry type 3; imported ones carry type 2, as the import test shows.
        assertEquals(3, made.getType());
        // The tab hears the broadcast, syncs the new book up and lists it.
        waitForSync(db);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("美剧_S1", rowName(list, rowOf(list, "美剧_S1")));

        c = openCreate(main);
        create(c, "美剧_S1");
        assertEquals("已经有一个'美剧_S1'了!", TestEnv.lastToast());
        assertFalse(c.isFinishing());

        // A book deleted from its swipe menu (not yet synced) comes back on the same row.
        clickMenu(list, rowOf(list, "美剧_S1"), 2);
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        c = openCreate(main);
        create(c, "美剧_S1");
        assertTrue(c.isFinishing());
        List<WordBookTagBean> again = db.query(WordBookTagBean.class, "name=?", new String[]{"美剧_S1"});
        assertEquals(1, again.size());
        // The same id with deleted reset to 0 shows that the row was revived rather than a new one
        // inserted.
        assertEquals(made.getId(), again.get(0).getId());
        assertEquals(0, again.get(0).getDeleted());
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void importRecommendedBook() {
        MainActivity main = openWordBookTab();
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        // Two words go into the default book and are synced before the import; only promise is
        // learned.
        db.save(word("promise", "我的生词本", 1));
        db.save(word("brave", "我的生词本", 0));
        main.findViewById(R.id.sync_tv).performClick();
        waitForSync(db);

        WordBookCreatActivity c = openCreate(main);
        ListView lv = c.findViewById(R.id.recommend_word_lv);
        // The recommended list loads asynchronously; the server offers three books.
        TestEnv.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        WordBookTagBean first = (WordBookTagBean) lv.getAdapter().getItem(0);
        assertEquals("影视高频词", first.getName());
        assertEquals(15, first.getNum());
        shadowOf(lv).performItemClick(0);
        TestEnv.waitUntil(c::isFinishing);
        assertEquals("导入完成！", TestEnv.lastToast());
        WordBookTagBean imported = db.query(WordBookTagBean.class, "name=?", new String[]{"影视高频词"}).get(0);
        assertEquals(2, imported.getType());
        assertEquals(15, imported.getNum());
        assertEquals(1, imported.getSync());
        assertEquals(15, db.query(WordBookBean.class, "tag=?", new String[]{"影视高频词"}).size());
        // 16 is the 15 imported words plus brave; promise is one of the 15 after moving, so it is
        // not counted twice.
        assertEquals(16, db.queryTotal(WordBookBean.class));
        // A word already in another book moves into the imported one, learned state kept.
        WordBookBean promise = db.query(WordBookBean.class, "word=?", new String[]{"promise"}).get(0);
        assertEquals("影视高频词", promise.getTag());
        assertEquals(1, promise.getLearned());

        // The tab syncs after the import: 16 words, and a second device gets the imported book.
        waitForSync(db);
        TestEnv.waitUntil(() -> "16".equals(text(main, R.id.total_num_tv)));
        SQLiteDBConfig deviceB = new SQLiteDBConfig(main);
        deviceB.setDbName("deviceB.db");
        // Pointing RRApplication.config at a new database file gives the app an empty local store,
        // as on a second device.
        RRApplication.config = deviceB;
        MainActivity b = openWordBookTab();
        SQLiteDB dbB = SQLiteDBFactory.createSQLiteDB(deviceB);
        TestEnv.waitUntil(() -> "16".equals(text(b, R.id.total_num_tv)));
        waitForSync(dbB);
        assertEquals(15, dbB.query(WordBookBean.class, "tag=?", new String[]{"影视高频词"}).size());
        // Only promise was learned, and that state carried over through sync.
        assertEquals("1", text(b, R.id.learned_num_tv));
        assertEquals(1, dbB.query(WordBookBean.class, "tag=?", new String[]{"我的生词本"}).size());
    }
}
