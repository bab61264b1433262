/*
 * Follows a sentence typed into SeekWordActivity, which hands it to LongSeekActivity to show the
 * original, a translation and one tile per word. A touch-down and touch-up pair selects tiles, and
 * the add icon opens a BangWordDialog whose book list saves the selected words; the rows are then
 * read back from the database opened from RRApplication.config. Each tap toggles a tile, and the
 * selection survives each dialog, so each block depends on the selection and rows the previous
 * block left. The last block checks that the search icon and the translate button each start a new
 * activity.
 */
package com.dranoro.rrdict.lookup;

import static com.dranoro.rrdict.lookup.Steps.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.activity.seekWord.LongSeekActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.ui.widget.BangWordDialog;
import com.dranoro.rrdict.util.Constants;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7 a sentence: its translation, words picked from it checked and added, looked up again. */
@RunWith(RobolectricTestRunner.class)
public class LongSeekJobTest {
    private SQLiteDB db;

    @Before
    public void setUp() {
        TestEnv.server();
        Constants.forceUpdate = false;
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
    }

    @Test
    public void sentenceTranslatesAndPickedWordsGoToABook() {
        SeekWordActivity a = Robolectric.buildActivity(SeekWordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.search_et)).setText("Trust me and never give up");
        a.findViewById(R.id.search_tv).performClick();
        // A multi-word query makes SeekWordActivity finish and start LongSeekActivity; this does
        // not happen at once, so the test waits for the finish before taking the started intent.
        TestEnv.waitUntil(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LongSeekActivity.class.getName(), next.getComponent().getClassName());
        LongSeekActivity l = Robolectric.buildActivity(LongSeekActivity.class, next).setup().get();
        assertEquals("Trust me and never give up", text(l, R.id.et_original));
        assertEquals("信任 me and never give up", text(l, R.id.tv_translate));
        ViewGroup tiles = l.findViewById(R.id.fix_layout);
        // There is one tile per word of "Trust me and never give up": index 0 is Trust, 1 is me, 4
        // is give and 5 is up.
        assertEquals(6, tiles.getChildCount());

        // With no tile selected, the add icon only shows a toast and opens no dialog.
        l.findViewById(R.id.img_add).performClick();
        assertEquals("您还没有选择单词！", ShadowToast.getTextOfLatestToast());

        // A known word goes to the book with the dictionary's meaning.
        tap(tiles.getChildAt(0));
        Dialog dialog = addSelected(l);
        ((ListView) dialog.findViewById(R.id.bang_dialog_wordbook_list)).performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
        WordBookBean trust = db.queryOne(WordBookBean.class, "word=?", new String[]{"trust"});
        assertEquals("我的生词本", trust.getTag());
        assertEquals("v. 信任；相信 n. 信任；信托", trust.getParaphrase());

        // Words the dictionary lacks are counted; the phrase the selection forms is added, with its
        // meaning, only when 短语 is ticked.
        tap(tiles.getChildAt(0));
        tap(tiles.getChildAt(4));
        tap(tiles.getChildAt(5));
        dialog = addSelected(l);
        assertEquals("有2个单词没有收录，点击查看", ((TextView) dialog.findViewById(R.id.not_exist_tv)).getText().toString());
        ((ListView) dialog.findViewById(R.id.bang_dialog_wordbook_list)).performItemClick(null, 0, 0);
        assertEquals(0, db.queryTotal(WordBookBean.class, "word=?", new String[]{"give up"}));
        // The selection is kept after an add, so a new dialog for give up opens without new taps;
        // clicking both check boxes flips them, and give up is then saved as one phrase row.
        dialog = addSelected(l);
        dialog.findViewById(R.id.bang_dialog_addphrase_cb).performClick();
        dialog.findViewById(R.id.bang_dialog_addword_cb).performClick();
        ((ListView) dialog.findViewById(R.id.bang_dialog_wordbook_list)).performItemClick(null, 0, 0);
        assertEquals("phr. 放弃；投降；戒除", db.queryOne(WordBookBean.class, "word=?", new String[]{"give up"}).getParaphrase());

        // Nothing known in the selection: nothing to add.
        tap(tiles.getChildAt(4));
        tap(tiles.getChildAt(5));
        tap(tiles.getChildAt(1));
        dialog = addSelected(l);
        ((ListView) dialog.findViewById(R.id.bang_dialog_wordbook_list)).performItemClick(null, 0, 0);
        assertEquals("没有可添加的单词！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.queryTotal(WordBookBean.class));
        dialog.cancel();

        // The search icon looks the selection up; the translate button the edited text.
        tap(tiles.getChildAt(1));
        tap(tiles.getChildAt(4));
        tap(tiles.getChildAt(5));
        l.findViewById(R.id.img_search).performClick();
        TestEnv.waitUntil(() -> shadowOf(l).peekNextStartedActivity() != null);
        Intent word = shadowOf(l).getNextStartedActivity();
        assertEquals(SeekWordActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("give up", word.getStringExtra("word"));

        EditText original = l.findViewById(R.id.et_original);
        // An empty original is refused with a toast; a non-empty one starts a fresh
        // LongSeekActivity instead of updating this one.
        original.setText("");
        l.findViewById(R.id.btn_translate).performClick();
        assertEquals("请输入翻译内容", ShadowToast.getTextOfLatestToast());
        original.setText("Time flies.");
        l.findViewById(R.id.btn_translate).performClick();
        TestEnv.waitUntil(() -> shadowOf(l).peekNextStartedActivity() != null);
        Intent again = shadowOf(l).getNextStartedActivity();
        assertEquals(LongSeekActivity.class.getName(), again.getComponent().getClassName());
        LongSeekActivity l2 = Robolectric.buildActivity(LongSeekActivity.class, again).setup().get();
        assertEquals("光阴似箭。", text(l2, R.id.tv_translate));
    }

    /** Taps the add icon and waits for the dialog built from get_exist_words. */
    private static Dialog addSelected(LongSeekActivity l) {
        // Remembering the previous latest dialog lets the wait tell the new BangWordDialog apart
        // from one an earlier step left behind.
        Dialog before = ShadowDialog.getLatestDialog();
        l.findViewById(R.id.img_add).performClick();
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof BangWordDialog);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A down and an up event 10 ms apart at the same point make one tap, and each tap toggles the
     * tile's selection.
     */
    private static void tap(View tile) {
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
