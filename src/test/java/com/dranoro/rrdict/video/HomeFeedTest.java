package com.dranoro.rrdict.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.mode.index.HomeResourceBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.VideoInfoActivity;
import com.dranoro.rrdict.ui.activity.WebViewAvtivity;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J10: the home tab shows the bundled feed, then the server's pages as the user pulls the list
 * down and up; rows and banner pages open a video's detail or an article.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private NetworkInfo online;

    @Before
    public void setUp() {
        TestEnv.server().homePageSize = 5;
        Constants.CK = "";
    }

    @After
    public void tearDown() {
        TestEnv.server().homePageSize = 0;
        if (online != null) {
            TestEnv.online(online);
        }
    }

    @Test
    public void feedGoesFromBundledToServerPagesAndOpensItems() {
        online = TestEnv.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_listview);
        PullToRefreshScrollView scroll = main.findViewById(R.id.home_scrollview);

        // Offline: the bundled feed, and a tap only says there is no network.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Friends", item(list, 0).getName());
        list.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.no_net), TestEnv.lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Online: pulling down fetches a ck, then page 1 replaces the bundled rows.
        TestEnv.online(online);
        drag(scroll, true);
        TestEnv.waitUntil(() -> !scroll.isRefreshing());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("港湾之光 Harbor Lights", item(list, 0).getName());
        assertEquals("风暴岛 Storm Island", item(list, 4).getName());

        // Pulling up at the end appends page 2, then the next pull finds no more.
        scroll.getRefreshableView().scrollTo(0, 100000);
        drag(scroll, false);
        TestEnv.waitUntil(() -> !scroll.isRefreshing());
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("本周新剧预告", item(list, 6).getTitle());
        TestEnv.waitUntil(() -> list.getChildCount() == 7);
        assertEquals("类型:剧情", Vid.text(list.getChildAt(0), R.id.video_genre));
        assertEquals("地区:美国", Vid.text(list.getChildAt(0), R.id.video_nation));
        assertEquals("看剧学英语", Vid.text(list.getChildAt(1), R.id.title_tv1));
        assertEquals(item(list, 1).getTitle(), Vid.text(list.getChildAt(1), R.id.summary_tv));
        // A card reused for a video with two labels shows no third one.
        View reused = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertEquals("地区:英国", Vid.text(reused, R.id.video_nation));
        assertEquals("", Vid.text(reused, R.id.tag_three));
        scroll.getRefreshableView().scrollTo(0, 100000);
        drag(scroll, false);
        TestEnv.waitForToast("没有更多了！");
        TestEnv.waitUntil(() -> !scroll.isRefreshing());
        assertEquals(7, list.getAdapter().getCount());

        // A video card opens its detail; an article opens in the web view.
        list.performItemClick(null, 0, 0);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(101, video.getIntExtra("vid", 0));
        list.performItemClick(null, 1, 1);
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewAvtivity.class.getName(), news.getComponent().getClassName());
        assertEquals(TestEnv.server().baseUrl() + "page/news-1", news.getStringExtra("url"));
        WebViewAvtivity web = Robolectric.buildActivity(WebViewAvtivity.class, news).setup().get();
        assertEquals("新闻", web.title.getText().toString());
        WebView wv = web.findViewById(R.id.news_wv);
        assertEquals(news.getStringExtra("url"), shadowOf(wv).getLastLoadedUrl());

        // The banner now shows the server's roll items; its first page is video 103.
        View banner = main.findViewById(R.id.banner);
        tap(banner);
        Intent roll = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), roll.getComponent().getClassName());
        assertEquals(103, roll.getIntExtra("vid", 0));
    }

    @Test
    public void staleSessionIsRenewedAndTheFeedStillLoads() {
        // A ck held in memory whose session the server no longer knows: index answers 504, the
        // app runs init again and repeats the request.
        TestEnv.server().homePageSize = 0;
        Constants.CK = "stale";
        Context app = RuntimeEnvironment.getApplication();
        PreferenceHelper.write(app, Constants.SHAREDPREFERENCENAME, Constants.COOKIE, "RRSID=gone");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_listview);
        TestEnv.waitUntil(() -> list.getAdapter().getCount() == 7);
        assertEquals("港湾之光 Harbor Lights", item(list, 0).getName());
        assertNotEquals("stale", Constants.CK);
        assertNotEquals("RRSID=gone", CookieUtil.getCookie(app));
        list.performItemClick(null, 2, 2);
        assertEquals(102, shadowOf(main).getNextStartedActivity().getIntExtra("vid", 0));
    }

    private static HomeResourceBean item(ListView list, int position) {
        return (HomeResourceBean) list.getAdapter().getItem(position);
    }

    /** A finger drawn down or up across most of the view. */
    private static void drag(View v, boolean down) {
        float fromY = v.getHeight() * (down ? 0.1f : 0.9f), toY = v.getHeight() * (down ? 0.9f : 0.1f);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        send(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            send(v, MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0));
        }
        send(v, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        send(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        send(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestEnv.idle();
    }

    private static void send(View v, MotionEvent e) {
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
