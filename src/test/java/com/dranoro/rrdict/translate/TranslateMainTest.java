/*
 * Tests the translation home screen TranslateMainActivity and the more-past-tasks list under
 * Robolectric. The first test reaches the screen from the main tab bar with nobody logged in and
 * checks both answers to the login dialog. It then logs in and resumes to see today's task and
 * three past ones. The second sets up a draft, a give-up and a published record through Trans,
 * then checks which screen each task opens. The third pages OldTranslateMoreActivity through
 * failing and working requests. Some steps swap the static HttpUrl.OLD_TRANSLATE address to force
 * error replies and restore it afterwards.
 */
package com.dranoro.rrdict.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.net.HttpUrl;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.login.LoginActivity;
import com.dranoro.rrdict.ui.activity.translate.AllTranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.MyTranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.OldTranslateMoreActivity;
import com.dranoro.rrdict.ui.activity.translate.TranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.TranslateMainActivity;
import com.dranoro.rrdict.util.Constants;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J27 today's and past tasks from the "+" tab, with the login dialog; J31 more past tasks. */
@RunWith(RobolectricTestRunner.class)
public class TranslateMainTest {
    /**
     * Per-test reset: TestEnv.server() and clearing the static Constants.myComBean.
     */
    @Before
    public void setUp() {
        TestEnv.server();
        Constants.myComBean = null;
    }

    /**
     * Two overloads read a TextView's text from a row view or from an activity, whatever its
     * visibility, unlike badge.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Hands back the past-task grid only once it has items and today's name has loaded, since both
     * come from asynchronous requests.
     */
    private static GridView grid(TranslateMainActivity tm) {
        GridView grid = tm.findViewById(R.id.translation_old_grid);
        TestEnv.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && text(tm, R.id.video_name_tv).length() > 0);
        return grid;
    }

    /** The badge a row of a task list shows: its text, or "" when hidden. */
    private static String badge(ListAdapter adapter, int position, View parent) {
        // A null convert view makes getView build a fresh row each time, so a badge never comes
        // from a reused row.
        TextView b = adapter.getView(position, null, (ViewGroup) parent).findViewById(R.id.finished_tv);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    @Test
    public void plusTabShowsTodayAndPastTasksOnceLoggedInFromTheDialog() {
        // No user is logged in at this point of the test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottombar_content3).performClick();
        // The intent fired by tab 3 is reused to build two instances of the translation screen.
        Intent open = Trans.started(main, TranslateMainActivity.class);

        // Not logged in: declining the offer closes the screen, accepting opens the login screen.
        TranslateMainActivity declined = Robolectric.buildActivity(TranslateMainActivity.class, open).setup().get();
        Trans.alert("您还没有登录，去登录吗？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.idle();
        assertTrue(declined.isFinishing());
        // This second instance is kept through its controller so it can be paused and resumed
        // after logging in.
        ActivityController<TranslateMainActivity> c = Robolectric.buildActivity(TranslateMainActivity.class, open).setup();
        Trans.alert("您还没有登录，去登录吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        Trans.started(c.get(), LoginActivity.class);

        Trans.newUserLoggedIn();
        // Pausing and resuming makes the screen load again now that a session exists.
        c.pause().resume();
        TranslateMainActivity tm = c.get();
        GridView grid = grid(tm);
        assertEquals("港湾之光 Harbor Lights", text(tm, R.id.video_name_tv));
        assertEquals("We all make mistakes. You have to forgive yourself.", text(tm, R.id.video_subtitle_en_tv).replaceAll("</?em>", ""));
        assertTrue(text(tm, R.id.join_num).endsWith("人参与"));
        assertEquals(View.GONE, tm.findViewById(R.id.finished_tv).getVisibility());
        ViewGroup.LayoutParams image = tm.findViewById(R.id.today_translate_task_img).getLayoutParams();
        // Today's image keeps a 1280 by 720 shape: a width of 640 gives a height of 640 * 720 /
        // 1280 = 360.
        assertEquals(image.width * 720 / 1280, image.height);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            // Past tasks run newest first: position 0 is task 3, dated 03月03日, down to task 1 at
            // position 2; none has a badge because the new user has done nothing yet.
            assertEquals("第" + (3 - i) + "期 03月0" + (3 - i) + "日", text(row, R.id.title));
            assertEquals("", badge(grid.getAdapter(), i, grid));
        }

        // A later resume whose grid reply is an error code keeps the shown tasks openable.
        String address = HttpUrl.OLD_TRANSLATE;
        HttpUrl.OLD_TRANSLATE = HttpUrl.FORGOT_PWD; // answers 204 to a request without a phone
        ShadowToast.reset();
        // On this resume the grid request gets an error reply, shown as a toast, and the grid
        // keeps the three tasks it already had.
        c.pause().resume();
        TestEnv.waitForToast("该手机号尚未注册");
        // The address is restored before the click, so later requests and tests use the normal
        // address again.
        HttpUrl.OLD_TRANSLATE = address;
        // Position 0 is task 3, untouched by this user, so it opens the editor.
        grid.performItemClick(null, 0, 0);
        Trans.started(tm, TranslateActivity.class);
    }

    @Test
    public void eachTaskOpensTheEditorOrAllTranslationsByItsStatus() {
        Trans.newUserLoggedIn();
        // Today's task gets a draft, task 3 a give-up and task 2 a published record; task 1 stays
        // untouched.
        Trans.save(Trans.TODAY, "人都会犯错");
        Trans.giveUp(3);
        Trans.publish(2, "硬汉不哭");
        // Opened with no network; the network comes back before the next resume.
        NetworkInfo network = TestEnv.offline();
        // The first load happens offline; once the network is back, the resume below loads the
        // tasks again.
        ActivityController<TranslateMainActivity> c = Robolectric.buildActivity(TranslateMainActivity.class).setup();
        TestEnv.online(network);
        TranslateMainActivity tm = c.pause().resume().get();
        GridView grid = grid(tm);
        // Today's badge turns visible only after that load has read the draft.
        TestEnv.waitUntil(() -> tm.findViewById(R.id.finished_tv).getVisibility() == View.VISIBLE);

        // A draft shows the unfinished badge and opens the editor with its saved text and task id.
        assertEquals("未完成", text(tm, R.id.finished_tv));
        tm.findViewById(R.id.today_translate_task_img).performClick();
        Intent today = Trans.started(tm, TranslateActivity.class);
        assertEquals("人都会犯错", today.getStringExtra("my_translate"));
        assertEquals(Trans.TODAY, ((TaskBean) today.getSerializableExtra("taskBean")).getTaskId());

        // Grid positions 0 to 2 hold tasks 3, 2 and 1. The given-up and the published task open
        // all translations and the untouched one opens the editor; at i = 1 that is task 2, whose
        // intent carries the published text.
        String[] badges = {"已放弃", "已完成", ""};
        Class<?>[] screens = {AllTranslateActivity.class, AllTranslateActivity.class, TranslateActivity.class};
        for (int i = 0; i < 3; i++) {
            assertEquals(badges[i], badge(grid.getAdapter(), i, grid));
            grid.performItemClick(null, i, i);
            Intent next = Trans.started(tm, screens[i]);
            assertEquals(3 - i, ((TaskBean) next.getSerializableExtra("taskBean")).getTaskId());
            if (i == 1) {
                assertEquals("硬汉不哭", next.getStringExtra("my_translate"));
            }
        }

        // The title bar's right-hand button opens the user's own translations.
        tm.findViewById(R.id.right_tv).performClick();
        Trans.started(tm, MyTranslateActivity.class);
    }

    @Test
    public void morePastTasksListsPagesAndOpensOne() {
        Trans.newUserLoggedIn();
        // Task 1 gets a published record so its row later shows a badge and carries the text.
        Trans.publish(1, "还记得港口那晚吗？");
        TranslateMainActivity tm = Robolectric.buildActivity(TranslateMainActivity.class).setup().get();
        grid(tm);
        tm.findViewById(R.id.more).performClick();
        String address = HttpUrl.OLD_TRANSLATE;
        HttpUrl.OLD_TRANSLATE = "http://127.0.0.1:9/trans/pre_trans"; // the first page and a pull fail
        ShadowToast.reset();
        // The list screen starts while the address is unreachable, so its first page request fails
        // with the network-error toast.
        OldTranslateMoreActivity more = Robolectric.buildActivity(OldTranslateMoreActivity.class,
                Trans.started(tm, OldTranslateMoreActivity.class)).setup().get();
        PullToRefreshListView list = more.findViewById(R.id.old_translate_lv);
        ListView lv = list.getRefreshableView();
        TestEnv.waitForToast("网络请求失败，请稍后重试");
        ShadowToast.reset();
        // A pull during the failure ends with the same toast and leaves the list no longer
        // refreshing.
        assertTrue(list.pullFromEnd());
        TestEnv.waitForToast("网络请求失败，请稍后重试");
        assertFalse(list.isRefreshing());
        HttpUrl.OLD_TRANSLATE = address;
        // The next pull asks for the first page again.
        assertTrue(list.pullFromEnd());
        // Waits for more than the two loading rows, meaning the restored address returned real
        // tasks.
        TestEnv.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        // The list's first and last rows are the loading rows.
        assertEquals(3 + 2, lv.getAdapter().getCount());
        assertEquals("第3期 03月03日", text(lv.getAdapter().getView(1, null, lv), R.id.task_time));
        // Position 3 is task 1, published above, so it shows the completed badge.
        assertEquals("已完成", badge(lv.getAdapter(), 3, lv));

        // Pulling up asks for page 2, which is empty.
        ShadowToast.reset();
        assertTrue(list.pullFromEnd());
        TestEnv.waitForToast("没有更多了！");
        // The empty second page leaves the five rows as they were.
        assertEquals(5, lv.getAdapter().getCount());

        // Task 1 opens all translations with its published text; position 1, task 3, opens the
        // editor.
        lv.performItemClick(null, 3, 0);
        Intent open = Trans.started(more, AllTranslateActivity.class);
        assertEquals(1, ((TaskBean) open.getSerializableExtra("taskBean")).getTaskId());
        assertEquals("还记得港口那晚吗？", open.getStringExtra("my_translate"));
        lv.performItemClick(null, 1, 0);
        Trans.started(more, TranslateActivity.class);
    }
}
