/*
 * Drives MainActivity's bottom bar and back key under Robolectric, with the shared test server
 * running. Tabs are tapped through their views, with the looper idled after each tap, and shown()
 * finds the single visible tab fragment to tell which screen is up. A tap locks the bar briefly,
 * so the tests move the clock on by 100 ms between taps. The back test sends a down event and an
 * up event for each press.
 */
package com.dranoro.rrdict.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.translate.TranslateMainActivity;
import com.dranoro.rrdict.ui.fragment.TitleBarFragment;
import com.dranoro.rrdict.ui.fragment.main.DictFragment;
import com.dranoro.rrdict.ui.fragment.main.DiscoveryFragment;
import com.dranoro.rrdict.ui.fragment.main.MineFragment;
import com.dranoro.rrdict.ui.fragment.main.WordBookFragment;
import com.dranoro.rrdict.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity through BaseActivity (the kjframe activity base: @BindView fields, click routing to
 * widgetClick, changeFragment) and TitleBarFragment: each bottom-bar tab shows its fragment, the
 * "+" tab opens the translation screen when online, and back twice leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // The test server must be up before MainActivity starts, and the static ck is cleared so
        // that earlier tests leave none behind.
        TestEnv.server();
        Constants.CK = "";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.idle();
    }

    /** The tab MainActivity shows (Glide adds headless fragments of its own besides). */
    private Fragment shown() {
        Fragment visible = null;
        // Only TitleBarFragments that are added and not hidden count; finding two would mean two
        // tabs are showing at once.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TitleBarFragment && f.isAdded() && !f.isHidden()) {
                assertNull("one tab at a time", visible);
                visible = f;
            }
        }
        return visible;
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling runs the fragment transaction and any other work the click posted.
        TestEnv.idle();
    }

    @Test
    public void eachTabShowsItsFragmentReusingIt() {
        assertTrue(shown() instanceof DictFragment);
        // Kept so the test can check later that returning to the first tab shows this same
        // instance.
        Fragment dict = shown();

        tap(R.id.bottombar_content2);
        assertTrue(shown() instanceof WordBookFragment);
        // The bar is locked for 100 ms after a tap, then free again.
        assertFalse(main.findViewById(R.id.bottombar_content4).isClickable());
        TestEnv.idleFor(100);
        assertTrue(main.findViewById(R.id.bottombar_content4).isClickable());

        tap(R.id.bottombar_content4);
        assertTrue(shown() instanceof DiscoveryFragment);
        // Each later tap first waits out the 100 ms lock.
        TestEnv.idleFor(100);
        tap(R.id.bottombar_content5);
        Fragment mine = shown();
        assertTrue(mine instanceof MineFragment);
        // The tab's own @BindView fields were bound against its root view.
        assertEquals("点击头像登录", ((TextView) mine.getView().findViewById(R.id.mine_nickname_no_tv)).getText().toString());
        TestEnv.idleFor(100);
        tap(R.id.bottombar_content1);
        // Back on the first tab, the dictionary fragment created at start is reused rather than
        // rebuilt.
        assertSame(dict, shown());
    }

    @Test
    public void plusTabOpensTranslationOnlineAndKeepsTheTab() {
        tap(R.id.bottombar_content2);
        TestEnv.idleFor(100);
        // The plus tab starts the translation screen but leaves the word book tab checked and
        // showing.
        tap(R.id.bottombar_content3);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TranslateMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((RadioButton) main.findViewById(R.id.bottombar_content2)).isChecked());
        assertTrue(shown() instanceof WordBookFragment);

        TestEnv.idleFor(100);
        // Offline, the same tap starts nothing, shows the no-network message and keeps the current
        // tab checked.
        TestEnv.offline();
        tap(R.id.bottombar_content3);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) main.findViewById(R.id.bottombar_content2)).isChecked());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // A full press is a down event then an up event; the first press only warns with a toast.
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A second press within two seconds finishes the activity.
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        assertTrue(main.isFinishing());
    }
}
