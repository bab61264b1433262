/*
 * Checks what RRApplication sets up when Robolectric builds the application for each test: the
 * global uncaught-exception handler, the static database config tied to the app context, the
 * word-cache path derived from the general path, and the bundled dictionary file. The second test
 * calls Utility.isInNote against the database built from RRApplication.config, then reads the tag
 * and word tables directly. It checks that repeated adds create no duplicate rows and that adding
 * a word marked deleted revives its row instead of inserting a new one.
 */
package com.dranoro.rrdict.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranoro.rrdict.mode.words;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.UnCeHandler;
import com.dranoro.rrdict.util.Utility;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBConfig;
import cn.ittiger.database.SQLiteDBFactory;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host starts RRApplication: its crash handler, database config and start-up values are in
 * place, and the app's word-book code keeps its rows in that database.
 */
@RunWith(RobolectricTestRunner.class)
public class RRApplicationTest {

    @Test
    public void startInstallsHandlerConfigAndStartUpValues() {
        RRApplication app = (RRApplication) RuntimeEnvironment.getApplication();

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnCeHandler);
        assertNotNull(RRApplication.config);
        assertSame(app, RRApplication.config.getContext());
        assertSame(app, RRApplication.getContext());
        // WORD_CACHE_PATH is expected to be derived from RRDICT_GEN_PATH plus a fixed suffix, not
        // set as an independent value.
        assertEquals(Constants.RRDICT_GEN_PATH + "/wordCache", Constants.WORD_CACHE_PATH);

        // The offline dictionary is in place and answers the type-ahead the way SeekWordActivity asks.
        assertTrue(new File(Constants.DATABASE_URL + Constants.DATABASE_NAME).isFile());
        // Built separately from RRApplication.config so the query reads the bundled file in
        // DATABASE_URL rather than the app's own database.
        SQLiteDBConfig config = new SQLiteDBConfig(app);
        config.setDbName("91dict.db");
        config.setDbDirectoryPath(Constants.DATABASE_URL);
        config.setVersion(3);
        // The ordering argument also carries the limit, so at most ten names are asked for; "ab%"
        // matches names that begin with ab.
        List<words> found = SQLiteDBFactory.createSQLiteDB(config)
                .query(words.class, "name like ?", new String[]{"ab%"}, "name limit 10");
        assertTrue(found.size() > 0);
        assertTrue(found.get(0).getName().startsWith("ab"));
    }

    @Test
    public void addingAWordMakesTheDefaultBookOnceAndRestoresADeletedWord() {
        RRApplication app = (RRApplication) RuntimeEnvironment.getApplication();
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);

        // The same word and book are passed twice, and the counts below show the second call adds
        // neither a second tag nor a second word row.
        Utility.isInNote(app, db, "apple", "n. 苹果", "我的生词本", false);
        Utility.isInNote(app, db, "apple", "n. 苹果", "我的生词本", false);

        List<WordBookTagBean> tags = db.queryAll(WordBookTagBean.class);
        assertEquals(1, tags.size());
        assertEquals("我的生词本", tags.get(0).getName());
        List<WordBookBean> words = db.query(WordBookBean.class, "word=? and tag=?", new String[]{"apple", "我的生词本"});
        assertEquals(1, words.size());
        assertEquals(1, words.get(0).getUserAdded());

        // A word marked deleted comes back, with the new paraphrase, when it is added again.
        WordBookBean bean = words.get(0);
        // The row is marked deleted directly in the table, so the next isInNote call finds an
        // existing but deleted row instead of a missing one.
        bean.setDeleted(1);
        db.update(bean);
        Utility.isInNote(app, db, "apple", "n. 苹果；苹果树", "我的生词本", false);

        // The row is read back by its own id because the test needs the same row revived; the
        // total of 1 below rules out a fresh insert.
        WordBookBean again = db.query(WordBookBean.class, String.valueOf(bean.getId()));
        assertEquals(0, again.getDeleted());
        assertEquals("n. 苹果；苹果树", again.getParaphrase());
        assertEquals(1, db.queryTotal(WordBookBean.class));
    }
}
