/*
 * Drives the watch screen (WordNoteTVActivity) under Robolectric, with TestEnv.server() set up
 * before each test. It checks four things: a word's clips play with their cue lines, end-of-list
 * taps only toast and empty cases finish the screen, a word with no clip leaves the current clip
 * playing, and a word cached from the look-up page plays offline in both the watch and listen
 * screens. Each test builds a screen from an Intent and polls with TestEnv.waitUntil until a view
 * or database condition holds, since loading happens asynchronously. setUp resets the player's
 * static fields and opens the database that the screens write to and the tests seed.
 */
package com.dranoro.rrdict.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.ListenedBean;
import com.dranoro.rrdict.mode.OutsideSubtitleBean;
import com.dranoro.rrdict.mode.WordCacheBean;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.activity.VideoInfoActivity;
import com.dranoro.rrdict.ui.activity.WordCacheListActivity;
import com.dranoro.rrdict.ui.activity.WordNoteFMActivity;
import com.dranoro.rrdict.ui.activity.WordNoteTVActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.util.Constants;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * J14: watch mode plays each word's clips with their cue lines through the video player; with
 * cached words (J13 and J14 from the cache list) both modes play offline.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchModeTest {
    /**
     * Opened in setUp from RRApplication.config; the tests seed words and watched records through
     * it and read back the rows the screens write.
     */
    private SQLiteDB db;
    /**
     * The application context, used for preference writes and for building Intents.
     */
    private Context app;

    @Before
    public void setUp() {
        TestEnv.server();
        // These player fields are static, so their values outlive a test; each test starts from a
        // 10000 ms clip, no prepare delay and an empty failing set, so no earlier test's settings
        // change how clips load.
        IjkMediaPlayer.durationMs = 10000;
        IjkMediaPlayer.prepareDelayMs = 0;
        IjkMediaPlayer.failingSources.clear();
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void watchesClipsShowingAndRepeatingTheWordsLine() {
        // Each line of the word is to be seen twice.
        PreferenceHelper.write(app, Constants.SHAREDPREFERENCENAME, Constants.CIRCLE_SUM, 2);
        // Video 103 and group 0 on its watch tab give the Intent for a six-word group, as the 1/6
        // counter below shows.
        VideoInfoActivity info = Vid.openVideo(103);
        Intent start = Vid.tapGroup(info, 0, R.id.tv_tv);
        ActivityController<WordNoteTVActivity> screen = Robolectric.buildActivity(WordNoteTVActivity.class, start).setup();
        WordNoteTVActivity tv = screen.get();
        TextView word = tv.findViewById(R.id.video_play_word_tv);
        TextView en = tv.findViewById(R.id.video_subtitle_en_tv);
        TextView cn = tv.findViewById(R.id.video_subtitle_ch_tv);
        // The word view is filled asynchronously, and which group word comes first is not fixed,
        // so the test waits for any text and only checks that it is one of Vid.GROUP.
        TestEnv.waitUntil(() -> word.getText().length() > 0);
        String first = word.getText().toString();
        assertTrue(Vid.GROUP.contains(first));
        assertEquals("1/6", Vid.text(tv, R.id.position_num_tv));
        assertEquals("风暴岛 Storm Island", Vid.text(tv, R.id.video_title));

        // On mobile data the first clip asks once; the guide covers the screen until dismissed.
        TestEnv.waitUntil(Vid::confirmDialog);
        assertTrue(Vid.shown(tv.findViewById(R.id.guide_layout)));
        tv.findViewById(R.id.guide_know).performClick();
        assertTrue(Vid.shown(tv.findViewById(R.id.content_layout)));
        // Time is advanced only after the load image hides, so the idleFor steps below count from
        // a clip that has started.
        TestEnv.waitUntil(() -> !Vid.shown(tv.findViewById(R.id.video_load_img)));

        // The clip's cue lines are listed; the line with the word shows while it plays.
        ListView cues = tv.findViewById(R.id.subtitle_lv);
        // Scans every listed cue and keeps the last one whose lowercased English contains the
        // word, not the first.
        OutsideSubtitleBean line = null;
        for (int i = 0; i < cues.getAdapter().getCount(); i++) {
            OutsideSubtitleBean c = (OutsideSubtitleBean) cues.getAdapter().getItem(i);
            if (c.getEn().toLowerCase().contains(first)) {
                line = c;
            }
        }
        // Copied into an effectively final local so that the lambdas below can capture it.
        OutsideSubtitleBean l = line;
        // Moves the clock 200 past the cue's start, inside the cue; for example, a cue starting at
        // 3000 is reached at 3200.
        TestEnv.idleFor(l.getSt() + 200);
        TestEnv.waitUntil(() -> Vid.shown(en) && en.getText().toString().equals(l.getEn()));
        // Both languages belong to the same cue, so the Chinese line is read once the English one
        // matches.
        assertEquals(l.getCn(), cn.getText().toString());
        assertTrue(Vid.shown(cn));

        // CN and EN switches.
        tv.findViewById(R.id.cn_switch_layout).performClick();
        // Each switch toggles one language: the first two taps hide CN and then EN, and the next
        // two restore both, so the end state matches the start.
        assertFalse(Vid.shown(cn));
        tv.findViewById(R.id.en_switch_layout).performClick();
        assertFalse(Vid.shown(en));
        tv.findViewById(R.id.cn_switch_layout).performClick();
        tv.findViewById(R.id.en_switch_layout).performClick();
        assertTrue(Vid.shown(cn) && Vid.shown(en));

        // Past the line's end the player goes back to its start and shows it again.
        TestEnv.idleFor(l.getEt() - l.getSt() - 100);
        // The English line first disappears past the end, then reappears 300 later as the player
        // jumps back to the cue's start; this is the second showing that CIRCLE_SUM 2 asks for.
        TestEnv.waitUntil(() -> !Vid.shown(en));
        TestEnv.idleFor(300);
        TestEnv.waitUntil(() -> Vid.shown(en) && en.getText().toString().equals(l.getEn()));

        tv.findViewById(R.id.video_next_word_img).performClick();
        TestEnv.waitUntil(() -> Vid.text(tv, R.id.position_num_tv).equals("2/6"));
        // By the time the counter reads 2/6, two rows with lOrW 1 are expected in the watched
        // table.
        assertEquals(2, db.query(ListenedBean.class, "lOrW=?", new String[]{"1"}).size());
        screen.pause().stop().destroy();
    }

    @Test
    public void endMessagesAndNothingLeftToWatch() {
        WordBookBean treasure = new WordBookBean();
        treasure.setTag("电影词");
        treasure.setWord("treasure");
        db.save(treasure);
        // A word book is opened by its tag extra instead of a video group; this one holds a single
        // word.
        Intent book = new Intent(app, WordNoteTVActivity.class).putExtra("tag", "电影词");
        ActivityController<WordNoteTVActivity> screen = Robolectric.buildActivity(WordNoteTVActivity.class, book).setup();
        WordNoteTVActivity tv = screen.get();
        TestEnv.waitUntil(() -> Vid.text(tv, R.id.video_play_word_tv).equals("treasure"));
        assertEquals("1/1", Vid.text(tv, R.id.position_num_tv));
        // With one word and one clip, next clip, previous clip and next word each hit an end and
        // only toast, so the screen stays on treasure.
        tv.findViewById(R.id.video_next_img).performClick();
        assertEquals("您已看完所有视频！", TestEnv.lastToast());
        tv.findViewById(R.id.video_previous_img).performClick();
        assertEquals("没有更多视频了", TestEnv.lastToast());
        tv.findViewById(R.id.video_next_word_img).performClick();
        assertEquals("没有更多词了！", TestEnv.lastToast());
        screen.pause().stop().destroy();

        // From storm's 2nd clip, a word step to treasure (one clip) plays treasure's first clip.
        WordBookBean storm = new WordBookBean();
        storm.setTag("电影词");
        storm.setWord("storm");
        db.save(storm);
        ActivityController<WordNoteTVActivity> two = Robolectric.buildActivity(WordNoteTVActivity.class, book).setup();
        WordNoteTVActivity tv2 = two.get();
        TestEnv.waitUntil(() -> Vid.text(tv2, R.id.video_play_word_tv).length() > 0);
        // The book's order is not fixed, so stormFirst decides whether next-word or previous-word
        // reaches treasure from storm.
        boolean stormFirst = Vid.text(tv2, R.id.video_play_word_tv).equals("storm");
        if (!stormFirst) {
            tv2.findViewById(R.id.video_next_word_img).performClick();
            TestEnv.waitUntil(() -> Vid.text(tv2, R.id.video_play_word_tv).equals("storm"));
        }
        TestEnv.waitUntil(() -> cueListed(tv2, "I promise I will come back before the storm."));
        // storm's first clip lists the promise cue; next clip moves to its second clip, whose cue
        // list holds the line below.
        tv2.findViewById(R.id.video_next_img).performClick();
        TestEnv.waitUntil(() -> cueListed(tv2, "The storm is coming. We need to leave the island now."));
        // From storm's second clip, the word step lands on treasure's first clip, because treasure
        // has only that one.
        tv2.findViewById(stormFirst ? R.id.video_next_word_img : R.id.video_previous_word_img).performClick();
        TestEnv.waitUntil(() -> cueListed(tv2, "Only the brave will find the treasure."));
        two.pause().stop().destroy();

        // With "skip watched words" on and every word of the group watched, nothing plays.
        PreferenceHelper.write(app, Constants.SHAREDPREFERENCENAME, Constants.IS_IGNOR, true);
        // Every word of Vid.GROUP is stored as watched (lOrW 1), so with IS_IGNOR on, group 1031
        // of video 103 has nothing left to play.
        for (String w : Vid.GROUP) {
            ListenedBean b = new ListenedBean();
            b.setWord(w);
            b.setlOrW(1);
            db.save(b);
        }
        Intent group = new Intent(app, WordNoteTVActivity.class).putExtra("vwtid", 1031).putExtra("vid", 103);
        ActivityController<WordNoteTVActivity> none = Robolectric.buildActivity(WordNoteTVActivity.class, group).setup();
        // The screen finishes on its own after its load, so the test waits for isFinishing rather
        // than asserting right after setup.
        TestEnv.waitUntil(none.get()::isFinishing);
        assertEquals("当前单词已全部看过", TestEnv.lastToast());
        none.pause().stop().destroy();

        // So it is with a group the server holds no words for, and with a word book without words.
        Intent noWords = new Intent(app, WordNoteTVActivity.class).putExtra("vwtid", 1039).putExtra("vid", 103);
        ActivityController<WordNoteTVActivity> gone = Robolectric.buildActivity(WordNoteTVActivity.class, noWords).setup();
        TestEnv.waitUntil(gone.get()::isFinishing);
        gone.pause().stop().destroy();
        Intent emptyBook = new Intent(app, WordNoteTVActivity.class).putExtra("tag", "空的本子");
        ActivityController<WordNoteTVActivity> empty = Robolectric.buildActivity(WordNoteTVActivity.class, emptyBook).setup();
        // Unlike the two cases above, the empty book is already finishing when setup returns, so
        // no wait is needed.
        assertTrue(empty.get().isFinishing());
        empty.pause().stop().destroy();
    }

    @Test
    public void aWordTheServerDoesNotKnowLeavesTheClipPlaying() {
        // guide_getword is set true before the screen opens; unlike the first test, no guide_know
        // tap follows.
        PreferenceHelper.write(app, Constants.SHAREDPREFERENCENAME, app.getString(R.string.guide_getword), true);
        for (String w : new String[]{"storm", "zzyzx"}) {
            WordBookBean b = new WordBookBean();
            b.setTag("生僻词");
            b.setWord(w);
            db.save(b);
        }
        Intent book = new Intent(app, WordNoteTVActivity.class).putExtra("tag", "生僻词");
        ActivityController<WordNoteTVActivity> screen = Robolectric.buildActivity(WordNoteTVActivity.class, book).setup();
        WordNoteTVActivity tv = screen.get();
        // Lets the first word load before the test reads which of the two words came first.
        TestEnv.settle(1000);
        boolean stormFirst = Vid.text(tv, R.id.video_play_word_tv).equals("storm");
        if (!stormFirst) {
            tv.findViewById(R.id.video_next_word_img).performClick();
        }
        TestEnv.waitUntil(Vid::confirmDialog);
        TestEnv.waitUntil(() -> cueListed(tv, "I promise I will come back before the storm.") && !Vid.shown(tv.findViewById(R.id.video_load_img)));

        // The server answers 201 for "zzyzx"; storm's clip plays on and next goes to its second clip.
        tv.findViewById(stormFirst ? R.id.video_next_word_img : R.id.video_previous_word_img).performClick();
        // Half a second lets the reply for zzyzx arrive, so the next-clip tap is checked against
        // the state after that step.
        TestEnv.settle(500);
        tv.findViewById(R.id.video_next_img).performClick();
        TestEnv.waitUntil(() -> cueListed(tv, "The storm is coming. We need to leave the island now."));
        screen.pause().stop().destroy();
    }

    /**
     * Looks for an exact English match among the listed cues. A null adapter, before any cues are
     * set, counts as not listed, so waitUntil can poll this from the start.
     */
    private static boolean cueListed(WordNoteTVActivity tv, String en) {
        ListView cues = tv.findViewById(R.id.subtitle_lv);
        for (int i = 0; cues.getAdapter() != null && i < cues.getAdapter().getCount(); i++) {
            if (((OutsideSubtitleBean) cues.getAdapter().getItem(i)).getEn().equals(en)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cachedWordsPlayOfflineFromTheCacheList() {
        // Cache "treasure" from its look-up page, then open the cached words' list.
        Intent look = new Intent(app, SeekWordActivity.class).putExtra("word", "treasure");
        SeekWordActivity seek = Robolectric.buildActivity(SeekWordActivity.class, look).setup().get();
        TestEnv.waitUntil(() -> seek.findViewById(R.id.seek_sub_lv).isShown());
        // The wait below holds until the cache row's JSON has a non-empty subtitleJson string, so
        // the cue lines are stored before the network goes away.
        seek.findViewById(R.id.down_img).performClick();
        TestEnv.waitUntil(() -> {
            WordCacheBean row = db.queryOne(WordCacheBean.class, "name=?", new String[]{"treasure"});
            return row != null && row.getJson().contains("\"subtitleJson\":\"") && !row.getJson().contains("\"subtitleJson\":\"\"");
        });
        WordCacheListActivity cache = Robolectric.buildActivity(WordCacheListActivity.class).setup().get();
        cache.findViewById(R.id.tv_layout).performClick();
        // The cache list's two buttons each start a screen; their Intents are captured, not run,
        // so both screens can be opened after going offline.
        Intent watch = shadowOf(cache).getNextStartedActivity();
        cache.findViewById(R.id.fm_layout).performClick();
        Intent listen = shadowOf(cache).getNextStartedActivity();

        // The returned network info is restored in the finally block, so later tests run online
        // even if an assertion here fails.
        NetworkInfo online = TestEnv.offline();
        try {
            PreferenceHelper.write(app, Constants.SHAREDPREFERENCENAME, app.getString(R.string.guide_getword), true);
            ActivityController<WordNoteTVActivity> screen = Robolectric.buildActivity(WordNoteTVActivity.class, watch).setup();
            WordNoteTVActivity tv = screen.get();
            // The word is asserted straight after setup, with no wait.
            assertEquals("treasure", Vid.text(tv, R.id.video_play_word_tv));
            TestEnv.idleFor(100);
            // Only 100 has passed, yet the load image is already hidden with no network.
            assertFalse(Vid.shown(tv.findViewById(R.id.video_load_img)));
            // The cue lines come from the cached, encrypted copy.
            ListView cues = tv.findViewById(R.id.subtitle_lv);
            // Item 1, the second cue, is the line containing the word.
            OutsideSubtitleBean line = (OutsideSubtitleBean) cues.getAdapter().getItem(1);
            assertEquals("Only the brave will find the treasure.", line.getEn());
            TextView en = tv.findViewById(R.id.video_subtitle_en_tv);
            TestEnv.idleFor(line.getSt() + 200);
            TestEnv.waitUntil(() -> Vid.shown(en) && en.getText().toString().equals(line.getEn()));
            screen.pause().stop().destroy();

            // The listen screen's MediaPlayer is shadowed with a 1000 ms duration and no
            // preparation delay for every source, so each track ends quickly.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            Vid.provideMusicService();
            WordNoteFMActivity fm = Robolectric.buildActivity(WordNoteFMActivity.class, listen).setup().get();
            assertEquals("treasure", Vid.text(fm, R.id.audio_play_word_tv));
            assertEquals("1/1", Vid.text(fm, R.id.position_num_tv));
            // Each poll idles 500 more, enough for the 1000 ms track to end; the screen finishing
            // shows that the single word's playback ran through.
            TestEnv.waitUntil(() -> {
                TestEnv.idleFor(500);
                return fm.isFinishing();
            });
        } finally {
            // Restores the network info saved by TestEnv.offline().
            TestEnv.online(online);
        }
    }

}
