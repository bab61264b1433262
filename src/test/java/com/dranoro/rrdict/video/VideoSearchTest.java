/*
 * Tests video search, reached from the home tab's search bar once it is switched to video mode.
 * Typing fetches name suggestions after a 500 ms pause. Tapping a suggestion, or the search
 * button, fetches results into a DictFragmentAdapter and stores the name as a VideoNameRecordBean.
 * With an empty box the list shows those stored names, newest first. The searches need
 * Constants.CK, which is cleared before each test. The first test gets one by letting the home tab
 * load the server's feed; the second never opens the home tab.
 */
package com.dranoro.rrdict.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.adapter.DictFragmentAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.VideoNameRecordBean;
import com.dranoro.rrdict.mode.index.HomeResourceBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.VideoInfoActivity;
import com.dranoro.rrdict.ui.activity.VideoSearchActivity;
import com.dranoro.rrdict.util.Constants;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J11: searching videos by name from the home tab's search bar. */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchTest {

    @Before
    public void setUp() {
        TestEnv.server();
        Constants.CK = "";
    }

    @Test
    public void suggestsNamesListsResultsAndKeepsHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = main.findViewById(R.id.home_listview);
        // The first row turns from the bundled name to a server name only once the home tab has
        // loaded from the server.
        TestEnv.waitUntil(() -> ((HomeResourceBean) home.getAdapter().getItem(0)).getName().startsWith("港湾之光"));
        // Switch the search bar from "翻译" to "视频", then tap it.
        main.findViewById(R.id.choose_type_tv).performClick();
        // The type chooser is a PopupWindow, so it is reached through the application's shadow
        // rather than the activity's views.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooser.getContentView().findViewById(R.id.not_china).performClick();
        main.findViewById(R.id.edit_tv).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoSearchActivity.class.getName(), open.getComponent().getClassName());

        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, open).setup().get();
        ListView list = search.findViewById(R.id.video_listview);
        EditText box = search.findViewById(R.id.search_et);
        // No names are stored yet, so the list starts empty.
        assertEquals(0, list.getAdapter().getCount());

        // Names come once typing pauses for 500 ms, with the typed part marked.
        box.setText("st");
        // Only the last text counts: a plain idle runs nothing, and the fetch runs only once 500
        // ms have passed.
        box.setText("storm");
        TestEnv.idle();
        assertEquals(0, list.getAdapter().getCount());
        TestEnv.idleFor(500);
        TestEnv.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Suggestions are raw strings, with the typed part wrapped in <em> tags.
        assertEquals("风暴岛 <em>Storm</em> Island", list.getAdapter().getItem(0));

        // Tapping a name searches it: one result, and the name goes into the history.
        list.performItemClick(null, 0, 0);
        // The tapped name is searched: the adapter becomes the results adapter, and the box gets
        // the name without the tags.
        TestEnv.waitUntil(() -> list.getAdapter() instanceof DictFragmentAdapter);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("风暴岛 Storm Island", box.getText().toString());
        // Tapping a result opens its detail screen with the video's id, here 103.
        list.performItemClick(null, 0, 0);
        Intent info = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(103, info.getIntExtra("vid", 0));

        // A second search by the button; the newest name heads the history.
        box.setText("street");
        // The button searches whatever is in the box; "street" matches video 102.
        search.findViewById(R.id.search_tv).performClick();
        TestEnv.waitUntil(() -> ((HomeResourceBean) list.getAdapter().getItem(0)).getId() == 102);
        assertEquals(1, list.getAdapter().getCount());
        // The name fetch the typing had queued is dropped: the results stay.
        TestEnv.idleFor(500);
        // Typing "street" also queued a suggestion fetch. After its delay passes, the list must
        // still hold search results, not suggestions.
        TestEnv.settle(500);
        assertTrue(list.getAdapter() instanceof DictFragmentAdapter);
        // Clearing the box brings back the stored names, newest first: "street", then the name
        // stored from the tapped suggestion.
        search.findViewById(R.id.clean_img).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("street", list.getAdapter().getItem(0));
        assertEquals("风暴岛 Storm Island", list.getAdapter().getItem(1));
    }

    @Test
    public void emptyNameNoResultAndClearingHistory() {
        SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        // A stored name makes the empty box show one entry.
        db.save(new VideoNameRecordBean("maple"));
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.video_listview);
        EditText box = search.findViewById(R.id.search_et);
        assertEquals("maple", list.getAdapter().getItem(0));

        // An empty box only shows a toast and starts no request.
        search.findViewById(R.id.search_tv).performClick();
        assertEquals("请输入电影名称！", TestEnv.lastToast());

        box.setText("nothing like it");
        search.findViewById(R.id.search_tv).performClick();
        TestEnv.waitForToast("您搜索的信息不存在！");
        // A search with no match shows a toast and empties the list. The count stays at 1, so the
        // name found nothing and was not stored.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1, db.queryTotal(VideoNameRecordBean.class));

        // Without a ck (nothing fetched one yet) a tap on a history name does nothing.
        box.setText("");
        // The empty box lists the stored name again; with no ck, tapping it leaves the adapter as
        // it is.
        list.performItemClick(null, 0, 0);
        TestEnv.idle();
        assertFalse(list.getAdapter() instanceof DictFragmentAdapter);

        search.findViewById(R.id.img_clear_record).performClick();
        // Clearing the stored names asks first; confirming empties both the list and the table,
        // and no screen is started.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.queryTotal(VideoNameRecordBean.class));
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
