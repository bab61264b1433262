/*
 * Drives the add-to-word-book paths through real activities under Robolectric. TestEnv.server()
 * answers the network calls, and the app database is opened from RRApplication.config so rows can
 * be checked right after each click. The first test adds a looked-up word, repeats the add, adds
 * it again once a second book exists so a picker dialog appears, and then adds an offline answer.
 * The second test opens a subtitle clip in VideoPlayActivity, taps a word in the shown line and
 * adds it from the dialog that opens.
 */
package com.dranoro.rrdict.lookup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.ui.activity.VideoPlayActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.ui.widget.GetWordDialog;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.Constants;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J5 add a looked-up word to a word book and J9 tap a word in a playing subtitle. */
@RunWith(RobolectricTestRunner.class)
public class AddWordJobTest {
    private SQLiteDB db;

    @Before
    public void setUp() {
        TestEnv.server();
        // Set to false before each test so every test starts with the same value of this static
        // flag.
        Constants.forceUpdate = false;
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
    }

    @Test
    public void addLookedUpWordToABook() {
        SeekWordActivity a = Steps.lookUp("honest");
        a.findViewById(R.id.add_vocab_img).performClick();
        assertEquals(a.getString(R.string.add_to_dic_suc), ShadowToast.getTextOfLatestToast());
        // Querying by word alone is enough here because this word is the only row saved so far.
        WordBookBean row = db.queryOne(WordBookBean.class, "word=?", new String[]{"honest"});
        assertEquals("我的生词本", row.getTag());
        assertEquals("adj. 诚实的；坦率的", row.getParaphrase());
        assertEquals(1, row.getUserAdded());
        assertEquals(0, row.getSync());

        // With a single book the add click saves straight to it without a picker, and a repeat
        // click on the same word is refused rather than stored twice.
        a.findViewById(R.id.add_vocab_img).performClick();
        assertEquals("您已经添加过!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.queryTotal(WordBookBean.class));

        // With a second book the user picks one in AddWordDialog.
        WordBookTagBean tag = new WordBookTagBean();
        tag.setName("美剧词汇");
        // The type value is given to the extra book as it stands; the picker is expected to list
        // this book after the existing one, so it sits at position 1.
        tag.setType(3);
        db.save(tag);
        a.findViewById(R.id.add_vocab_img).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView tags = pick.findViewById(R.id.tag_lv);
        assertEquals(2, tags.getAdapter().getCount());
        // The item click alone saves the word to the picked book and dismisses the dialog; there
        // is no separate confirm step.
        tags.performItemClick(null, 1, 1);
        assertFalse(pick.isShowing());
        assertEquals(1, db.queryTotal(WordBookBean.class, "word=? and tag=?", new String[]{"honest", "美剧词汇"}));

        // The offline result has its own add button.
        TestEnv.offline();
        EditText et = a.findViewById(R.id.search_et);
        et.setText("apple");
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.findViewById(R.id.no_net_add_vocab_img).performClick();
        // Two books exist now, so the offline add also opens the picker; position 0 is the default
        // book.
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.tag_lv).performItemClick(null, 0, 0);
        WordBookBean apple = db.queryOne(WordBookBean.class, "word=?", new String[]{"apple"});
        assertEquals("我的生词本", apple.getTag());
        assertEquals("n. 苹果", apple.getParaphrase());
    }

    @Test
    public void tapWordInPlayingSubtitle() {
        SeekWordActivity a = Steps.lookUp("harbor");
        ListView subs = a.findViewById(R.id.seek_sub_lv);
        subs.getAdapter().getView(0, null, subs).findViewById(R.id.sub_img).performClick();
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        VideoPlayActivity player = c.get();
        // The player's first alert dialog appears only after setup has run on the looper, so the
        // test waits for it before pressing its positive button and dismissing the guide.
        TestEnv.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        player.findViewById(R.id.guide_know).performClick();
        MagicTextView en = player.findViewById(R.id.video_subtitle_en_tv);
        // Advancing the clock a second lets playback reach a subtitle line; the wait then holds
        // until the English line is visible and non-empty.
        TestEnv.idleFor(1000);
        TestEnv.waitUntil(() -> en.getVisibility() == View.VISIBLE && en.getText().length() > 0);

        // The player shows the line before the word's; tapping "afraid" in it looks that word up.
        assertEquals("I'm not afraid of the sea, I'm afraid of losing you.", en.getText().toString());
        Spanned line = (Spanned) en.getText();
        ClickableSpan afraid = null;
        // Spans are matched by the text they cover, and only the first span covering exactly
        // "afraid" is kept, because the line contains that word twice.
        for (ClickableSpan s : line.getSpans(0, line.length(), ClickableSpan.class)) {
            if (afraid == null && "afraid".equals(line.subSequence(line.getSpanStart(s), line.getSpanEnd(s)).toString())) {
                afraid = s;
            }
        }
        // The click opens the look-up dialog asynchronously, so the test waits until the latest
        // dialog is a GetWordDialog.
        afraid.onClick(en);
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GetWordDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("afraid", ((TextView) dialog.findViewById(R.id.seek_word_tv)).getText().toString());
        assertEquals("adj. 害怕的；担心的；恐怕", ((TextView) dialog.findViewById(R.id.seek_paraphrase_tv)).getText().toString());
        dialog.findViewById(R.id.add_vocab_img).performClick();
        assertEquals(a.getString(R.string.add_to_dic_suc), ShadowToast.getTextOfLatestToast());
        assertEquals("adj. 害怕的；担心的；恐怕",
                db.queryOne(WordBookBean.class, "word=?", new String[]{"afraid"}).getParaphrase());
        // The dialog is cancelled without its play button ever being pressed, so the check below
        // can read its private mp field and expect the player to have reached END.
        dialog.cancel();
        TestEnv.idle();
        // Cancelled without playing, the dialog lets go of its player.
        assertEquals(ShadowMediaPlayer.State.END,
                shadowOf((MediaPlayer) ReflectionHelpers.getField(dialog, "mp")).getState());
        // The player activity is taken through pause, stop and destroy once its checks are done.
        c.pause().stop().destroy();
    }
}
