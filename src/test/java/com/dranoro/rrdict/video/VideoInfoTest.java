/*
 * Tests a video's detail screen and the list of collected videos against the test server.
 * Vid.openVideo builds the detail screen and waits until every word-group row has its view, so
 * rows can be read and tapped by index. Taps on a row's buttons are checked through the intents
 * they start, or through the word-book rows they write to the app's SQLite database. Collecting
 * needs a logged-in user, which Vid.registerFreshUser provides. One test covers a screen that has
 * never logged in, and another covers the list opened offline.
 */
package com.dranoro.rrdict.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.ui.activity.VideoCollectionListActivity;
import com.dranoro.rrdict.ui.activity.VideoInfoActivity;
import com.dranoro.rrdict.ui.activity.WordNoteFMActivity;
import com.dranoro.rrdict.ui.activity.WordNoteTVActivity;
import com.dranoro.rrdict.util.Constants;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J12 a video's detail and word groups, J15 a word group made into a word book, J16 collecting
 * videos and the list of collected videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void detailShowsTheVideoAndItsWordGroups() {
        VideoInfoActivity info = Vid.openVideo(101);
        assertEquals("港湾之光 Harbor Lights", Vid.text(info, R.id.video_name));
        // The detail screen puts a full-width colon after its labels, where the home feed's cards
        // use an ASCII one.
        assertEquals("类型：剧情", Vid.text(info, R.id.video_type));
        assertEquals("地区：美国", Vid.text(info, R.id.video_area));
        assertTrue(Vid.text(info, R.id.video_intro).contains("渔港小镇上"));
        ListView groups = info.findViewById(R.id.video_word_list);
        // Counting child views works only because openVideo waited until each adapter row had its
        // view.
        assertEquals(2, groups.getChildCount());
        // Each group row shows the group's name followed by its word count in parentheses.
        assertEquals("第1集 (8)", Vid.text(groups.getChildAt(0), R.id.tag_name));
        assertEquals("第2集 (9)", Vid.text(groups.getChildAt(1), R.id.tag_name));

        // The first visit shows the guide until "know" is tapped.
        assertTrue(Vid.shown(info.findViewById(R.id.guide_video_info)));
        // "know" hides the guide and stores a true flag, keyed by the guide_video_info string, in
        // the shared preferences.
        info.findViewById(R.id.know).performClick();
        assertFalse(Vid.shown(info.findViewById(R.id.guide_video_info)));
        assertTrue(PreferenceHelper.readBoolean(info, Constants.SHAREDPREFERENCENAME, info.getString(R.string.guide_video_info)));

        // The listen button of row 0 passes group 1011 and video 101. Row 1's watch button opens
        // the TV screen with group 1012.
        Intent listen = Vid.tapGroup(info, 0, R.id.fm_tv);
        assertEquals(WordNoteFMActivity.class.getName(), listen.getComponent().getClassName());
        assertEquals(1011, listen.getIntExtra("vwtid", 0));
        assertEquals(101, listen.getIntExtra("vid", 0));
        Intent watch = Vid.tapGroup(info, 1, R.id.tv_tv);
        assertEquals(WordNoteTVActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(1012, watch.getIntExtra("vwtid", 0));

        // An unknown video: the server's message.
        Vid.openVideo(999);
        // The error text comes from the server and arrives asynchronously, so the test waits for
        // the toast.
        TestEnv.waitForToast("视频不存在");
    }

    @Test
    public void wordGroupBecomesAWordBook() {
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        VideoInfoActivity info = Vid.openVideo(103);
        // Row 1 of video 103 becomes a book named after the video's name plus "(下集)". It gets one
        // tag row of type 3 and eight words, each with its paraphrase copied over.
        Vid.tapGroup(info, 1, R.id.word_book_tv);
        TestEnv.waitForToast("添加成功！");
        String book = "风暴岛 Storm Island(下集)";
        List<WordBookTagBean> tags = db.query(WordBookTagBean.class, "name=?", new String[]{book});
        assertEquals(1, tags.size());
        assertEquals(3, tags.get(0).getType());
        List<WordBookBean> words = db.query(WordBookBean.class, "tag=?", new String[]{book});
        assertEquals(8, words.size());
        WordBookBean trust = db.queryOne(WordBookBean.class, "tag=? and word=?", new String[]{book, "trust"});
        assertEquals("v. 信任；相信 n. 信任；信托", trust.getParaphrase());

        // Adding the group again brings back a removed word and adds no second copy.
        trust.setDeleted(1);
        // Deleting a word is a flag on its row, not removal, so the row stays in the table with
        // deleted set to 1.
        db.update(trust);
        // A second add clears the flag back to 0. The word count stays at 8 and the tag count at
        // 1, so nothing is doubled.
        Vid.tapGroup(info, 1, R.id.word_book_tv);
        TestEnv.waitUntil(() -> db.queryOne(WordBookBean.class, "tag=? and word=?", new String[]{book, "trust"}).getDeleted() == 0);
        assertEquals(8, db.query(WordBookBean.class, "tag=?", new String[]{book}).size());
        assertEquals(1, db.query(WordBookTagBean.class, "name=?", new String[]{book}).size());
    }

    @Test
    public void collectedVideosAreListedOpenedAndRemoved() {
        VideoInfoActivity maple = Vid.openVideo(102);
        // Registering stores the session cookie before the first collect; without it, collecting
        // asks for login, as the later test shows.
        Vid.registerFreshUser(maple);
        maple.findViewById(R.id.img_love).performClick();
        TestEnv.waitForToast("收藏成功，我们将优先从收藏剧中为您推选例句");
        VideoInfoActivity storm = Vid.openVideo(103);
        storm.findViewById(R.id.img_love).performClick();
        // The second collect is confirmed by the toast count reaching 2 rather than by its text.
        TestEnv.waitUntil(() -> ShadowToast.shownToastCount() == 2);

        storm.findViewById(R.id.img_list).performClick();
        Intent open = shadowOf(storm).getNextStartedActivity();
        // The list screen is built from the intent the list button started, and its grid fills
        // asynchronously.
        VideoCollectionListActivity list = Robolectric.buildActivity(VideoCollectionListActivity.class, open).setup().get();
        android.widget.GridView grid = list.findViewById(R.id.video_grid);
        TestEnv.waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("视频清单", list.title.getText().toString());
        // Position 1 opens video 102, so the later-collected video 103 is listed first.
        grid.performItemClick(null, 1, 1);
        assertEquals(102, shadowOf(list).getNextStartedActivity().getIntExtra("vid", 0));

        // Choose mode: select the first video and remove it; the list comes back without it.
        list.rightTv.performClick();
        // In choose mode the right button reads "取消", and a grid tap selects an item instead of
        // opening it.
        assertEquals("取消", list.rightTv.getText().toString());
        grid.performItemClick(null, 0, 0);
        list.findViewById(R.id.remove_tv).performClick();
        // After removal the list reloads with one entry and choose mode ends, so a tap opens video
        // 102 again.
        TestEnv.waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals("选择", list.rightTv.getText().toString());
        grid.performItemClick(null, 0, 0);
        assertEquals(102, shadowOf(list).getNextStartedActivity().getIntExtra("vid", 0));
    }

    @Test
    public void notLoggedInCollectingAndTheListAskForLogin() {
        // No account is registered here, so both collecting and opening the list show the login
        // toast; the list screen then finishes itself.
        VideoInfoActivity info = Vid.openVideo(101);
        info.findViewById(R.id.img_love).performClick();
        TestEnv.waitForToast("您还没有登录，请先登录！");
        info.findViewById(R.id.img_list).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        VideoCollectionListActivity list = Robolectric.buildActivity(VideoCollectionListActivity.class, open).setup().get();
        TestEnv.waitUntil(list::isFinishing);
        assertEquals("您还没有登录，请先登录！", TestEnv.lastToast());
    }

    @Test
    public void offlineListStillTogglesItsSelectMode() {
        TestEnv.offline();
        // Built offline with no intent; toggling twice still returns the button to "选择".
        VideoCollectionListActivity list = Robolectric.buildActivity(VideoCollectionListActivity.class).setup().get();
        list.rightTv.performClick();
        list.rightTv.performClick();
        assertEquals("选择", list.rightTv.getText().toString());
    }
}
