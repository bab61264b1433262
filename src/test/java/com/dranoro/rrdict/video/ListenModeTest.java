/*
 * Tests the listen mode screen, which plays a word's audio and then each of its clips' audio, one
 * word after another. The words come either from a video's word group on the test server (the
 * vwtid and vid extras) or from a local word book (the tag extra). setUp makes every audio last
 * 1000 ms, so time can be advanced past each one. It also hands bindService a real MusicService,
 * whose player shows whether playback is started or paused. The app's SQLite database is used to
 * seed rows and to check them: ListenedBean rows with lOrW 0 for words played, and WordBookBean
 * rows for words added.
 */
package com.dranoro.rrdict.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.ListenedBean;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.activity.VideoInfoActivity;
import com.dranoro.rrdict.ui.activity.WordNoteFMActivity;
import com.dranoro.rrdict.util.Constants;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J13: listen mode plays each word's audio and its clips' audio, word after word. */
@RunWith(RobolectricTestRunner.class)
public class ListenModeTest {
    /**
     * Same database the app writes through RRApplication.config, so rows saved here are seen by
     * the screen and rows it saves can be queried.
     */
    private SQLiteDB db;
    /**
     * The MediaPlayer inside the MusicService that bound activities receive; its shadow state
     * tells whether playback started or paused.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        TestEnv.server();
        // Every audio plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Must run before any WordNoteFMActivity is built, so that the screen's bindService call
        // reaches this service's binder.
        player = Vid.provideMusicService();
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
    }

    @Test
    public void playsEachWordOfAVideoGroupInTurn() {
        VideoInfoActivity info = Vid.openVideo(103);
        // Row 0 of video 103 is group 1031, whose six words are Vid.GROUP. Robolectric only
        // records the started intent, so the screen is built from it on the next line.
        Intent start = Vid.tapGroup(info, 0, R.id.fm_tv);
        WordNoteFMActivity fm = Robolectric.buildActivity(WordNoteFMActivity.class, start).setup().get();
        TextView word = fm.findViewById(R.id.audio_play_word_tv);
        // The word list arrives asynchronously, so the first word shows up only after some
        // polling.
        TestEnv.waitUntil(() -> word.getText().length() > 0);
        String first = word.getText().toString();
        // The test does not fix which word comes first, only that it belongs to the group; the
        // counter shows 1 of the group's 6 words.
        assertTrue(Vid.GROUP.contains(first));
        assertEquals("1/6", Vid.text(fm, R.id.position_num_tv));
        assertEquals("风暴岛 Storm Island", Vid.text(fm, R.id.audio_title));
        assertTrue(Vid.text(fm, R.id.audio_current_en_title).toLowerCase().contains(first));
        // Showing a word already records it as heard, with exactly one ListenedBean row per word.
        assertEquals(1, db.query(ListenedBean.class, "word=? and lOrW=?", new String[]{first, "0"}).size());

        // The bound MusicService's player plays; pause and play again.
        TestEnv.idle();
        // Idling lets the bound player prepare and start the one-second audio.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        fm.findViewById(R.id.audio_play_img).performClick();
        // The button's text names the action it will take next, so a paused player shows "开始" and
        // a playing one shows "暂停".
        assertEquals("开始", Vid.text(fm, R.id.audio_play_img));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        fm.findViewById(R.id.audio_play_img).performClick();
        assertEquals("暂停", Vid.text(fm, R.id.audio_play_img));

        // Next and previous word; there is none before the first.
        fm.findViewById(R.id.audio_next_word_img).performClick();
        // Moving to another word reloads its audio asynchronously, so the counter is polled, not
        // read at once.
        TestEnv.waitUntil(() -> Vid.text(fm, R.id.position_num_tv).equals("2/6"));
        fm.findViewById(R.id.audio_previous_word_img).performClick();
        TestEnv.waitUntil(() -> Vid.text(fm, R.id.position_num_tv).equals("1/6") && word.getText().toString().equals(first));
        fm.findViewById(R.id.audio_previous_word_img).performClick();
        // At position 1 the previous-word button does not move; it only shows the toast.
        assertEquals("没有更多词了！", TestEnv.lastToast());

        // The add button puts the shown word into the word book.
        fm.findViewById(R.id.audio_share_img).performClick();
        // The add button always files the word under the "我的生词本" tag, and only once.
        assertEquals(1, db.query(WordBookBean.class, "word=? and tag=?", new String[]{first, "我的生词本"}).size());

        // Left alone it plays every word's clips and closes after the last.
        Set<String> seen = new HashSet<>();
        // Each poll records the counter and word, then advances 500 ms so each one-second audio
        // can finish and the next can start. The loop ends when the screen finishes itself after
        // the last word.
        TestEnv.waitUntil(() -> {
            seen.add(Vid.text(fm, R.id.position_num_tv) + " " + word.getText());
            TestEnv.idleFor(500);
            return fm.isFinishing();
        });
        // Passing the set as the message shows every position seen if 6/6 was never reached.
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("6/6 ")));
        Set<String> heard = new HashSet<>();
        for (ListenedBean b : db.query(ListenedBean.class, "lOrW=?", new String[]{"0"})) {
            heard.add(b.getWord());
        }
        // Set equality requires that all six words, and no others, were recorded as heard.
        assertEquals(new HashSet<>(Vid.GROUP), heard);
    }

    @Test
    public void skipsHeardWordsAndSaysWhenNothingIsLeft() {
        // With IS_IGNOR on, words that already have a ListenedBean row are left out of the list.
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), Constants.SHAREDPREFERENCENAME, Constants.IS_IGNOR, true);
        for (String w : Vid.GROUP) {
            if (!w.equals("treasure")) {
                heard(w);
            }
        }
        // Only "treasure" is left; it has one clip.
        Intent group = new Intent(RuntimeEnvironment.getApplication(), WordNoteFMActivity.class)
                .putExtra("vwtid", 1031).putExtra("vid", 103);
        // The intent is built by hand for group 1031 of video 103, without going through the
        // detail screen.
        WordNoteFMActivity fm = Robolectric.buildActivity(WordNoteFMActivity.class, group).setup().get();
        TestEnv.waitUntil(() -> Vid.text(fm, R.id.audio_play_word_tv).equals("treasure"));
        // The counter counts only the words left unheard: 1 of 1.
        assertEquals("1/1", Vid.text(fm, R.id.position_num_tv));
        // "treasure" has one clip, so the next-clip, next-word and previous-clip buttons each hit
        // an end and show a toast instead of moving.
        fm.findViewById(R.id.audio_next_img).performClick();
        assertEquals("您已听完所有音频！", TestEnv.lastToast());
        fm.findViewById(R.id.audio_next_word_img).performClick();
        assertEquals("没有更多词了！", TestEnv.lastToast());
        fm.findViewById(R.id.audio_previous_img).performClick();
        assertEquals("没有更多片段了！", TestEnv.lastToast());

        // Once every word was heard there is nothing to play.
        heard("treasure");
        // Once all six words are heard, the screen finishes on its own after showing a toast.
        WordNoteFMActivity none = Robolectric.buildActivity(WordNoteFMActivity.class, group).setup().get();
        TestEnv.waitUntil(none::isFinishing);
        assertEquals("当前单词已全部听过", TestEnv.lastToast());

        // So it is with a group the server holds no words for.
        Intent noWords = new Intent(RuntimeEnvironment.getApplication(), WordNoteFMActivity.class)
                .putExtra("vwtid", 1039).putExtra("vid", 103);
        // Group 1039 has no words on the server, and the screen finishes in the same way.
        WordNoteFMActivity gone = Robolectric.buildActivity(WordNoteFMActivity.class, noWords).setup().get();
        TestEnv.waitUntil(gone::isFinishing);
    }

    @Test
    public void playsTheWordsOfAWordBook() {
        WordBookBean brave = new WordBookBean();
        brave.setTag("电影词");
        brave.setWord("brave");
        brave.setParaphrase("adj. 勇敢的");
        // A word book exists only in the local database, so the word is saved here and picked up
        // by its tag.
        db.save(brave);
        Intent book = new Intent(RuntimeEnvironment.getApplication(), WordNoteFMActivity.class).putExtra("tag", "电影词");
        WordNoteFMActivity fm = Robolectric.buildActivity(WordNoteFMActivity.class, book).setup().get();
        TestEnv.waitUntil(() -> Vid.text(fm, R.id.audio_play_word_tv).equals("brave"));
        assertEquals("1/1", Vid.text(fm, R.id.position_num_tv));
        assertTrue(Vid.text(fm, R.id.audio_current_en_title).contains("brave"));

        Intent empty = new Intent(RuntimeEnvironment.getApplication(), WordNoteFMActivity.class).putExtra("tag", "空的本子");
        WordNoteFMActivity none = Robolectric.buildActivity(WordNoteFMActivity.class, empty).setup().get();
        // A tag with no words finishes the screen during setup, so no waiting is needed before the
        // check.
        assertTrue(none.isFinishing());
        assertEquals("当前单词已全部听过", TestEnv.lastToast());
    }

    /**
     * Saves a row of the same kind the screen writes when it shows a word, so IS_IGNOR treats the
     * word as already heard.
     */
    private void heard(String word) {
        ListenedBean b = new ListenedBean();
        b.setWord(word);
        b.setlOrW(0);
        db.save(b);
    }

}
