/*
 * Robolectric tests of three paths that start from MainActivity's tabs: the discovery link list
 * opened in the web screen, clearing the image cache, and the about screen. setUp starts a fresh
 * MainActivity against the shared server for each test, and every test clicks its tab before using
 * it. The cache test first resets Glide's static singletons by reflection so its disk cache lives
 * in this test's cache directory.
 */
package com.dranoro.rrdict.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.ui.activity.AboutActivity;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.WebViewAvtivity;
import com.dranoro.rrdict.util.Constants;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J42 discovery links, J43 clearing the image cache and J44 the about screen, each started from
 * its tab of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryMineJobsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        TestEnv.server();
        Constants.CK = "";
        // Idling after setup lets the startup work run before a tab is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.idle();
    }

    @Test
    public void discoveryLinkOpensItsPageInTheWebView() throws Exception {
        main.findViewById(R.id.bottombar_content4).performClick();
        TestEnv.idle();
        ListView list = main.findViewById(R.id.discovery_lv);
        // The discovery list is filled from the server's answer, so the test waits for an adapter
        // holding six links.
        TestEnv.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        // A known title takes its bundled icon.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("美剧排期表", ((TextView) first.findViewById(R.id.discovery_lv_title)).getText().toString());
        // getCreatedFromResId names the drawable the icon was built from, proving the title was
        // matched to a bundled icon.
        assertEquals(R.drawable.discovery_movie_date,
                shadowOf(((ImageView) first.findViewById(R.id.discovery_lv_icon)).getDrawable()).getCreatedFromResId());

        View daily = list.getAdapter().getView(5, null, list);
        assertEquals("每日一句", ((TextView) daily.findViewById(R.id.discovery_lv_title)).getText().toString());
        // The click goes to position 5; the started intent must carry that item's title and URL.
        list.performItemClick(daily, 5, 5);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewAvtivity.class.getName(), open.getComponent().getClassName());
        assertEquals("每日一句", open.getStringExtra("title"));
        String url = open.getStringExtra("url");
        assertEquals(TestEnv.server().baseUrl() + "page/daily", url);

        WebViewAvtivity web = Robolectric.buildActivity(WebViewAvtivity.class, open).setup().get();
        assertEquals("每日一句", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
        WebView wv = web.findViewById(R.id.news_wv);
        // The web view loads exactly the URL passed in the intent.
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        // A secure page takes no plain-http scripts or pictures.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, wv.getSettings().getMixedContentMode());
        // The link names a page the backend serves.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("每日一句"));
        }
        // Back with no web history closes the screen.
        web.findViewById(R.id.back_img).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void clearCacheEmptiesGlidesDiskCache() throws Exception {
        // Glide and its disk cache are singletons that outlive each test's app dirs: start them
        // over in this test's, as in a new process.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // Glide.tearDown is private and static; calling it drops the Glide instance so the next
        // use builds a new one.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        // DiskLruCacheWrapper keeps a static wrapper; nulling it makes the next disk cache open in
        // this test's cache directory.
        diskCache.set(null, null);
        // A file placed in image_manager_disk_cache stands as an entry the clear must delete.
        File cached = new File(main.getCacheDir(), "image_manager_disk_cache/stale.0");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        main.findViewById(R.id.bottombar_content5).performClick();
        TestEnv.idle();
        main.findViewById(R.id.mine_clear_cache_tv).performClick();
        // The toast is checked right after the click, while the file is deleted asynchronously, so
        // the test then polls for it to disappear.
        assertEquals("清除成功！", TestEnv.lastToast());
        TestEnv.waitUntil(() -> !cached.exists());
    }

    @Test
    public void aboutShowsVersionAndDeviceId() {
        // The device id is read before opening About; the screen must show this same value.
        String did = Constants.getDid(main);
        assertFalse(did.isEmpty());
        main.findViewById(R.id.bottombar_content5).performClick();
        TestEnv.idle();
        main.findViewById(R.id.mine_about_tv).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        assertEquals("关于", ((TextView) about.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals(did, ((TextView) about.findViewById(R.id.device_did)).getText().toString());
    }
}
