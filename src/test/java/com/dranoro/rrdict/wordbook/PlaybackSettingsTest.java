/*
 * Checks the playback settings dialog opened from a word list, and the subtitle settings screen
 * reached from the fifth bottom tab, by reading back the preferences and database rows each one
 * writes. The first test seeds heard and watched records, syncs, opens the list, and drives the
 * repeat count, the skip flag and the two clear actions. The second picks a size and a colour,
 * checks the preview text and the saved indices, then reopens the screen to see the choices
 * restored.
 */
package com.dranoro.rrdict.wordbook;

import static com.dranoro.rrdict.wordbook.Books.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.ListenedBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.SubtitleSetActivity;
import com.dranoro.rrdict.ui.activity.wordBook.WordListActivity;
import com.dranoro.rrdict.ui.widget.TvSettingDialog;
import com.dranoro.rrdict.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J26 playback settings (TvSettingDialog) and subtitle settings (SubtitleSetActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSettingsTest {
    @Before
    public void setUp() {
        TestEnv.server();
    }

    /**
     * Builds an unsaved record; lOrW 0 counts as heard (收听) and 1 as watched (收看), as the dialog's
     * counts in the first test show.
     */
    static ListenedBean heard(String word, int lOrW) {
        ListenedBean b = new ListenedBean();
        b.setWord(word);
        b.setlOrW(lOrW);
        return b;
    }

    /**
     * Taps the list's settings button and returns the newest dialog, asserting that it is a
     * showing TvSettingDialog.
     */
    static Dialog openSettings(WordListActivity list) {
        list.findViewById(R.id.setting_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TvSettingDialog);
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void repeatCountSkipAndHeardCounts() {
        MainActivity main = openWordBookTab();
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        db.save(heard("brave", 0));
        db.save(heard("storm", 0));
        db.save(heard("trust", 1));
        db.save(Books.word("brave", "我的生词本", 0));
        main.findViewById(R.id.sync_tv).performClick();
        waitForSync(db);
        WordListActivity list = WordListActivityTest.openList(main, "我的生词本");

        Dialog d = openSettings(list);
        EditText sum = d.findViewById(R.id.circle_sum_et);
        // The defaults are a repeat count of 1, two heard words (brave, storm) and one watched
        // word (trust) from the rows saved above.
        assertEquals("1", sum.getText().toString());
        assertEquals("2个词已收听", ((TextView) d.findViewById(R.id.listen_tv)).getText().toString());
        assertEquals("1个词已收看", ((TextView) d.findViewById(R.id.watch_tv)).getText().toString());
        // An empty count is refused with a toast, and the dialog stays open.
        sum.setText("");
        d.findViewById(R.id.commit_btn).performClick();
        assertEquals("请输入循环次数！", TestEnv.lastToast());
        assertTrue(d.isShowing());
        sum.setText("3");
        ((CheckBox) d.findViewById(R.id.ignor_cb)).setChecked(true);
        // Tapping the heard count deletes the heard rows at once, before commit.
        d.findViewById(R.id.listen_tv).performClick();
        assertEquals("0个词已收听", ((TextView) d.findViewById(R.id.listen_tv)).getText().toString());
        d.findViewById(R.id.commit_btn).performClick();
        assertFalse(d.isShowing());
        // Commit saves the count of 3 and the skip flag and closes the dialog; the heard rows stay
        // deleted.
        assertEquals(3, PreferenceHelper.readInt(list, Constants.SHAREDPREFERENCENAME, Constants.CIRCLE_SUM, 1));
        assertTrue(PreferenceHelper.readBoolean(list, Constants.SHAREDPREFERENCENAME, Constants.IS_IGNOR, false));
        assertEquals(0, db.queryTotal(ListenedBean.class, "lOrW=?", new String[]{"0"}));

        // Opened again it shows what was saved; clearing the seen words leaves the heard ones.
        d = openSettings(list);
        assertEquals("3", ((EditText) d.findViewById(R.id.circle_sum_et)).getText().toString());
        assertTrue(((CheckBox) d.findViewById(R.id.ignor_cb)).isChecked());
        // A new heard row is saved first, so after clearing the watched rows exactly one row
        // remains, proving only lOrW 1 rows went.
        db.save(heard("brave", 0));
        d.findViewById(R.id.watch_tv).performClick();
        assertEquals("0个词已收看", ((TextView) d.findViewById(R.id.watch_tv)).getText().toString());
        assertEquals(1, db.queryTotal(ListenedBean.class));
    }

    @Test
    public void subtitleFontSizeAndColour() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottombar_content5).performClick();
        TestEnv.idle();
        main.findViewById(R.id.mine_suvtitle_setting_tv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubtitleSetActivity.class.getName(), next.getComponent().getClassName());
        SubtitleSetActivity a = Robolectric.buildActivity(SubtitleSetActivity.class, next).setup().get();
        RadioGroup size = a.findViewById(R.id.size_rg);
        RadioGroup colour = a.findViewById(R.id.color_rg);
        TextView preview = a.findViewById(R.id.subtitle_tv);
        assertEquals(R.id.size_s, size.getCheckedRadioButtonId());
        assertEquals(R.id.color_white, colour.getCheckedRadioButtonId());
        // The value of one sp in pixels for this display; the sizes below are whole multiples of
        // it.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, a.getResources().getDisplayMetrics());
        // The defaults are small (14sp) and white.
        assertEquals(14 * sp, preview.getTextSize(), 0.01);

        a.findViewById(R.id.size_l).performClick();
        a.findViewById(R.id.color_pink).performClick();
        // Large is stored as 3 and pink as 2, and the preview grows to 20sp.
        assertEquals(3, PreferenceHelper.readInt(a, Constants.SHAREDPREFERENCENAME, a.getString(R.string.video_font_size), 1));
        assertEquals(2, PreferenceHelper.readInt(a, Constants.SHAREDPREFERENCENAME, a.getString(R.string.video_color), 1));
        assertEquals(20 * sp, preview.getTextSize(), 0.01);
        assertEquals(Color.rgb(0xFF, 0x8C, 0xC6), preview.getCurrentTextColor());

        // The next visit starts from the saved choices.
        SubtitleSetActivity again = Robolectric.buildActivity(SubtitleSetActivity.class, next).setup().get();
        assertEquals(R.id.size_l, ((RadioGroup) again.findViewById(R.id.size_rg)).getCheckedRadioButtonId());
        assertEquals(R.id.color_pink, ((RadioGroup) again.findViewById(R.id.color_rg)).getCheckedRadioButtonId());
        again.findViewById(R.id.size_m).performClick();
        again.findViewById(R.id.color_blue).performClick();
        // Medium is 17sp, between small at 14 and large at 20.
        assertEquals(17 * sp, ((TextView) again.findViewById(R.id.subtitle_tv)).getTextSize(), 0.01);
        assertEquals(Color.rgb(0x4F, 0xB8, 0xFF), ((TextView) again.findViewById(R.id.subtitle_tv)).getCurrentTextColor());
    }
}
