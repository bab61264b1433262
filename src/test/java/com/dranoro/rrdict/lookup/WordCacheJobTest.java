/*
 * Robolectric tests of caching a looked-up word. A tap on down_img downloads the word's audio,
 * clips and cue texts into a folder named after the word under WORD_CACHE_PATH, and stores a
 * WordCacheBean row whose JSON is a SeekWordBean pointing at those local files. The first test
 * checks the files against the server's copies, then opens the word through the mine tab, the
 * cache list and the info screen, plays it offline and deletes it from the swipe menu. The second
 * fills the table past fifty rows and expects a refusal. setUp clears the static state the
 * download code reads and opens the same database the app writes to.
 */
package com.dranoro.rrdict.lookup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.WordCacheBean;
import com.dranoro.rrdict.mode.seekword.CurrentSubtitle;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.VideoPlayActivity;
import com.dranoro.rrdict.ui.activity.WordCacheListActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.ui.activity.seekWord.WordCacheInfoActivity;
import com.dranoro.rrdict.util.AESHelper;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.Utility;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J6 cache a word's files (NoHttp, from the stand-in) and browse, play and delete it offline. */
@RunWith(RobolectricTestRunner.class)
public class WordCacheJobTest {
    /**
     * Built from RRApplication.config, this is the database the app saves cached words in, so the
     * test reads the app's own rows.
     */
    private SQLiteDB db;

    @Before
    public void setUp() {
        TestEnv.server();
        // cacheWordList is static and holds words whose caching is under way; it is cleared so a
        // word left by another test is not taken as still downloading.
        Constants.cacheWordList.clear();
        Constants.forceUpdate = false;
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
    }

    @Test
    public void cacheWordThenBrowseAndDelete() throws Exception {
        SeekWordActivity a = Steps.lookUp("journey");
        // The first tap starts caching; a second tap while it runs must only repeat the
        // in-progress toast and not start another download.
        a.findViewById(R.id.down_img).performClick();
        assertEquals("正在缓存，请稍后！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.down_img).performClick();
        assertEquals("该单词正在缓存，请稍后...！", ShadowToast.getTextOfLatestToast());
        // The success toast alone is not enough: the wait below also requires the row to exist
        // with every subtitle's cue text stored.
        TestEnv.waitForToast("缓存成功！");
        TestEnv.waitUntil(() -> cached("journey") != null && cached("journey").getSubtitles().stream()
                .allMatch(s -> !s.getCurrentSubtitle().getSubtitleJson().isEmpty()));

        SeekWordBean bean = cached("journey");
        File dir = new File(Constants.WORD_CACHE_PATH, "journey");
        // After caching, the word's audio fields hold local paths, en.mp3 and am.mp3 in the word's
        // folder, not server URLs.
        assertEquals(new File(dir, "en.mp3").getAbsolutePath(), bean.getEnglishAudio());
        assertEquals(new File(dir, "am.mp3").getAbsolutePath(), bean.getAmericaAudio());
        // The cached British audio must match the server's file byte for byte.
        try (InputStream in = new URL(TestEnv.server().baseUrl() + "files/audio/word-journey-uk.mp3").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(bean.getEnglishAudio()).toPath()));
        }
        assertFalse(bean.getSubtitles().isEmpty());
        for (Subtitle s : bean.getSubtitles()) {
            CurrentSubtitle c = s.getCurrentSubtitle();
            // Each clip's video, image and audio must be a non-empty file inside the word's
            // folder.
            for (String path : new String[]{c.getSubVideo(), c.getSubImg(), c.getSubAudio()}) {
                assertTrue(path, path.startsWith(dir.getAbsolutePath()) && new File(path).length() > 0);
            }
            // The stored cue text is hex of AES ciphertext: it is hex-decoded, decrypted and read
            // as UTF-8, then compared with the text served at the subtitle's getSub() URL.
            String cue = new String(AESHelper.decrypt("YOUR_AES_KEY_16B", Utility.decodeHex(c.getSubtitleJson().toCharArray())),
                    StandardCharsets.UTF_8);
            try (InputStream in = new URL(c.getSub()).openStream()) {
                assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), cue);
            }
        }

        // Tab 我的 → 单词缓存 lists the word; its page shows the cached answer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottombar_content5).performClick();
        TestEnv.idle();
        main.findViewById(R.id.mine_word_cache_tv).performClick();
        WordCacheListActivity list = Robolectric.buildActivity(WordCacheListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.word_book_list);
        // Exactly one row, since setUp starts from an empty cache list and only journey was
        // cached.
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // The row is a swipe layout; the click listener sits on the first child of its content
        // area, so that child is clicked.
        View content = ((ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_content)).getChildAt(0);
        assertEquals("journey", ((android.widget.TextView) row.findViewById(R.id.word_name)).getText().toString());
        content.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(WordCacheInfoActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<WordCacheInfoActivity> opened = Robolectric.buildActivity(WordCacheInfoActivity.class, open).setup();
        WordCacheInfoActivity info = opened.get();
        // 500 ms lets the info screen load and show the cached answer before it is checked.
        TestEnv.idleFor(500);
        assertEquals("journey", Steps.word(info));
        ListView subs = info.findViewById(R.id.seek_sub_lv);
        assertEquals(2, subs.getAdapter().getCount());
        // Offline: the word's sound and clips come from its files.
        TestEnv.offline();
        // The American audio is registered under its local path, so the shadow player can play it
        // with the network off.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.getAmericaAudio()), new ShadowMediaPlayer.MediaInfo(500, 20));
        info.findViewById(R.id.seek_am_phonogram).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.dict_trumpet_img).getVisibility());
        TestEnv.idleFor(1000);
        assertEquals(View.GONE, info.findViewById(R.id.dict_trumpet_img).getVisibility());
        subs.getAdapter().getView(1, null, subs).findViewById(R.id.sub_img).performClick();
        Intent clip = shadowOf(info).getNextStartedActivity();
        // The clip intent carries isCache set to true and position 1, the row that was tapped.
        assertTrue(clip.getBooleanExtra("isCache", false));
        assertEquals(1, clip.getIntExtra("position", -1));
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, clip).setup();
        ListView cues = player.get().findViewById(R.id.subtitle_lv);
        // The player's cue list has one entry per element of the decrypted JSON array for that
        // subtitle.
        assertEquals(JSON.parseArray(new String(AESHelper.decrypt("YOUR_AES_KEY_16B", Utility.decodeHex(
                bean.getSubtitles().get(1).getCurrentSubtitle().getSubtitleJson().toCharArray())), StandardCharsets.UTF_8)).size(),
                cues.getAdapter().getCount());
        player.pause().stop().destroy();
        // Closed with nothing playing, the screen frees its player.
        opened.pause().stop().destroy();
        // The screen's private mp field is read by reflection; state END means the player was
        // released when the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(info, "mp")).getState());

        // Deleting it from its swipe menu removes the row and the folder.
        ((SwipeMenuRecyclerView) rv).smoothOpenRightMenu(0);
        SwipeMenuLayout layout = (SwipeMenuLayout) rv.findViewHolderForAdapterPosition(0).itemView;
        ViewGroup menu = layout.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        layout.scrollTo(menu.getWidth(), 0);
        menu.getChildAt(0).performClick();
        TestEnv.idle();
        // Delete must clear the list, the database table and the word's folder.
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, db.queryTotal(WordCacheBean.class));
        assertFalse(dir.exists());
    }

    @Test
    public void refusesOnceFiftyWordsAreCached() {
        // i runs from 0 to 50, so 51 rows are saved, one past the limit of fifty.
        for (int i = 0; i <= 50; i++) {
            db.save(new WordCacheBean("{}"));
        }
        SeekWordActivity a = Steps.lookUp("journey");
        a.findViewById(R.id.down_img).performClick();
        assertTrue(ShadowToast.showedToast("最多只能缓存50个单词哦，您已经超过了!"));
        // The refused word is never put in cacheWordList, so no download began.
        assertFalse(Constants.cacheWordList.contains("journey"));
    }

    private SeekWordBean cached(String word) {
        WordCacheBean row = db.queryOne(WordCacheBean.class, "name=?", new String[]{word});
        // Returns null when no row has this name, which lets the wait above poll until the row
        // exists.
        return row == null ? null : JSON.parseObject(row.getJson(), SeekWordBean.class);
    }
}
