/*
 * Checks the word-trace screen opened from the word-book tab: the learned total, the update time,
 * and the labels and counts the chart draws for the day, month and year views. chart reads the
 * chart by drawing line_view onto a Canvas that only records each drawText string. This yields the
 * x labels first and then one count per point. Learn times are Unix seconds, so a word saved now
 * and one saved forty days back land on different points of the chart.
 */
package com.dranoro.rrdict.wordbook;

import static com.dranoro.rrdict.wordbook.Books.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.wordBook.WordTrackActivity;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J25 the word-trace chart by day, month and year (WordTrackActivity, LineView). */
@RunWith(RobolectricTestRunner.class)
public class WordTrackActivityTest {
    @Before
    public void setUp() {
        TestEnv.server();
    }

    /** The texts the chart draws, in order: the x labels, then the count over each point. */
    static List<String> chart(WordTrackActivity a) {
        View line = a.findViewById(R.id.line_view);
        List<String> texts = new ArrayList<>();
        // Only drawText is overridden, and the strings are kept in the order the view draws them.
        line.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    static WordTrackActivity openTrack(MainActivity main) {
        main.findViewById(R.id.word_track_tv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WordTrackActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WordTrackActivity.class, next).setup().get();
    }

    /**
     * Builds a learned word in the default book with the given learn time in seconds.
     */
    static WordBookBean learned(String word, int learnTime) {
        WordBookBean b = Books.word(word, "我的生词本", 1);
        b.setLearnTime(learnTime);
        return b;
    }

    @Test
    public void learnedWordsByDayMonthAndYear() {
        MainActivity main = openWordBookTab();
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        // Seconds since the epoch, the unit learnTime uses; 40 * 86400 is forty days earlier.
        int now = (int) (System.currentTimeMillis() / 1000);
        db.save(learned("brave", now));
        db.save(learned("storm", now));
        db.save(learned("trust", now - 40 * 86400));
        // dream is unlearned, so the total counts only the three learned words.
        db.save(Books.word("dream", "我的生词本", 0));
        main.findViewById(R.id.sync_tv).performClick();
        waitForSync(db);

        WordTrackActivity a = openTrack(main);
        TestEnv.waitUntil(() -> text(a, R.id.total_num_tv).equals("3个"));
        assertTrue(text(a, R.id.update_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d更新"));
        List<String> days = chart(a);
        // 14 texts are seven day labels then seven counts. Label 6 is today, and count 13, the one
        // over today, is 2 for brave and storm.
        assertEquals(14, days.size());
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), days.get(6));
        assertEquals("2", days.get(13));

        // Opening asks for the day chart twice; the later answer must land before the month's.
        TestEnv.settle(500);
        a.findViewById(R.id.radio_month).performClick();
        TestEnv.waitUntil(() -> chart(a).size() == 12);
        List<String> months = chart(a);
        // 12 texts are six month labels, with the current month last at index 5, then six counts.
        // This month holds 2, and the six counts sum to 3 because trust, forty days back, still
        // falls inside the six months.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), months.get(5));
        assertEquals("2", months.get(11));
        int sum = 0;
        for (String n : months.subList(6, 12)) {
            sum += Integer.parseInt(n);
        }
        assertEquals(3, sum);

        TestEnv.settle(200);
        a.findViewById(R.id.radio_year).performClick();
        TestEnv.waitUntil(() -> chart(a).size() == 10);
        // Five year labels then five counts, with the current year last at index 4.
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), chart(a).get(4));
        assertEquals("3个", text(a, R.id.total_num_tv));
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheChartAskedAgain() {
        MainActivity main = openWordBookTab();
        String old = CookieUtil.getCookie(main);
        // Keeps the cookie's name up to and including '=' but replaces its value, so the session
        // it carries is no longer valid.
        String expired = old.substring(0, old.indexOf('=') + 1) + "expired";
        PreferenceHelper.write(main, Constants.SHAREDPREFERENCENAME, Constants.COOKIE, expired);
        WordTrackActivity a = openTrack(main);
        // No words were saved in this test, so the chart fetched after renewal shows 0 learned and
        // no update time.
        TestEnv.waitUntil(() -> text(a, R.id.total_num_tv).equals("0个"));
        // The renewed cookie matches neither the expired value nor the original one.
        assertNotEquals(expired, CookieUtil.getCookie(main));
        assertNotEquals(old, CookieUtil.getCookie(main));
        assertEquals("暂无更新", text(a, R.id.update_time_tv));
        List<String> days = chart(a);
        assertEquals(14, days.size());
        // All 14 day texts still arrive, with 0 over today.
        assertEquals("0", days.get(13));
    }
}
