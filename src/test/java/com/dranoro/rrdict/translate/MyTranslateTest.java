/*
 * Drives the my-translations screen end to end under Robolectric. A fresh logged-in user publishes
 * today's task and saves a draft of task 3 through Trans. The test then opens MyTranslateActivity
 * from TranslateMainActivity's right-hand button and checks the rows, paging, the screen each row
 * opens, and the delete confirm. The helper stored() reads the server's count of the user's
 * records through HttpUtil.getMyTranslate, so the list on screen is checked against what the
 * server kept. The steps must run in order because each relies on the records and dialogs the
 * previous one left.
 */
package com.dranoro.rrdict.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.translate.AllTranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.MyTranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.TranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.TranslateMainActivity;
import com.dranoro.rrdict.util.Constants;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J30 my translations: the list and its pages, opening one by its status, deleting one after its confirm. */
@RunWith(RobolectricTestRunner.class)
public class MyTranslateTest {
    /**
     * Runs before each test: TestEnv.server(), then clearing the static Constants.myComBean so
     * nothing cached by an earlier test in the same JVM carries over.
     */
    @Before
    public void setUp() {
        TestEnv.server();
        Constants.myComBean = null;
    }

    /**
     * Returns "" for a TextView that is not VISIBLE, so a hidden field compares equal to the empty
     * string; the like-count check on a reused row depends on this.
     */
    private static String text(View root, int id) {
        TextView tv = root.findViewById(id);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    /**
     * Asks for page 1 of the logged-in user's translations and returns its size; with this test's
     * two records, page 1 holds them all.
     */
    private static int stored() {
        return JSON.parseObject(TestEnv.call(cb -> HttpUtil.getMyTranslate(RuntimeEnvironment.getApplication(), 1, cb)))
                .getJSONArray("translations").size();
    }

    @Test
    public void listPagesOpensByStatusAndDeletesAfterConfirm() {
        Trans.newUserLoggedIn();
        // Today's task (id 4) gets a published record and task 3 a saved draft, giving one
        // published and one unfinished row.
        Trans.publish(Trans.TODAY, "人孰无过");
        Trans.save(3, "勇者得宝");
        TranslateMainActivity tm = Robolectric.buildActivity(TranslateMainActivity.class).setup().get();
        // The click comes before building MyTranslateActivity so Trans.started can read the intent
        // it fired and hand it, extras included, to the new screen.
        tm.findViewById(R.id.right_tv).performClick();
        MyTranslateActivity my = Robolectric.buildActivity(MyTranslateActivity.class,
                Trans.started(tm, MyTranslateActivity.class)).setup().get();
        PullToRefreshListView list = my.findViewById(R.id.my_translate_lv);
        ListView lv = list.getRefreshableView();
        // The list loads asynchronously; waitUntil polls until the adapter is set.
        TestEnv.waitUntil(() -> lv.getAdapter() != null);
        // Rows 0 and 3 are the list's loading rows; the newest record comes first.
        assertEquals(2 + 2, lv.getAdapter().getCount());
        // Row 1 holds task 3's draft, saved last, and row 2 today's published task 4.
        View draft = lv.getAdapter().getView(1, null, lv), published = lv.getAdapter().getView(2, null, lv);
        assertEquals("第3期 03月03日", text(draft, R.id.task_time));
        assertEquals("未完成", text(draft, R.id.finished_tv));
        assertEquals("第4期 03月04日", text(published, R.id.task_time));
        assertEquals("已发布", text(published, R.id.finished_tv));
        // A newly published record has no likes, so its count reads 0.
        assertEquals("0", text(published, R.id.my_zan_num));
        assertEquals("港湾之光 Harbor Lights", text(published, R.id.title));
        // The like count belongs to published rows only, also on a reused row.
        assertEquals("", text(lv.getAdapter().getView(1, published, lv), R.id.my_zan_num));

        // Reset so waitForToast only sees the toast raised by this pull.
        ShadowToast.reset();
        list.pullFromEnd();
        TestEnv.waitForToast("没有更多了！");
        // The empty page leaves the list as it was: two records plus the two loading rows.
        assertEquals(4, lv.getAdapter().getCount());

        // The draft at position 1 opens the editor with its saved text and task id, while the
        // published row at position 2 opens the all-translations screen; Trans.started fails the
        // test if another screen was launched.
        lv.performItemClick(null, 1, 0);
        Intent edit = Trans.started(my, TranslateActivity.class);
        assertEquals("勇者得宝", edit.getStringExtra("my_translate"));
        assertEquals(3, ((TaskBean) edit.getSerializableExtra("taskBean")).getTaskId());
        lv.performItemClick(null, 2, 0);
        Intent read = Trans.started(my, AllTranslateActivity.class);
        assertEquals("人孰无过", read.getStringExtra("my_translate"));
        assertEquals(Trans.TODAY, ((TaskBean) read.getSerializableExtra("taskBean")).getTaskId());

        // Delete: declining keeps the row, confirming removes it here and on the server.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
        // The long click raises the confirm; Trans.alert waits for it by its message before the
        // negative button is pressed.
        Trans.alert("确认删除该条翻译？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets anything the cancel triggered finish before stored() checks that both
        // records remain.
        TestEnv.idle();
        assertEquals(2, stored());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
        Trans.alert("确认删除该条翻译？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the adapter drops from 4 rows to 3 once the delete completes, leaving
        // the draft at position 1 and one record on the server.
        TestEnv.waitUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("第3期 03月03日", text(lv.getAdapter().getView(1, null, lv), R.id.task_time));
        assertEquals(1, stored());
        assertFalse(my.isFinishing());
    }
}
