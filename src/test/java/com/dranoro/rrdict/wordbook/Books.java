package com.dranoro.rrdict.wordbook;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the word-book tests share: opening the tab, waiting for a sync, rows and swipe menus. */
final class Books {
    private Books() {
    }

    /**
     * Starts the app, waits for its session (the word-book owner), opens the 生词本 tab and lets
     * the sync the tab starts run through (its dialog keeps the user out until then).
     */
    static MainActivity openWordBookTab() {
        // The home tab asks for a session (init) only while the in-memory ck is empty.
        Constants.CK = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitUntil(() -> !StringUtils.isEmpty(CookieUtil.getCookie(main)));
        main.findViewById(R.id.bottombar_content2).performClick();
        TestEnv.idle();
        waitForSync(SQLiteDBFactory.createSQLiteDB(RRApplication.config));
        return main;
    }

    /** Waits until a sync has run through: nothing left to upload and its dialog closed. */
    static void waitForSync(SQLiteDB db) {
        TestEnv.waitUntil(() -> db.query(WordBookBean.class, "sync=?", new String[]{"0"}).isEmpty()
                && db.query(WordBookTagBean.class, "sync=?", new String[]{"0"}).isEmpty()
                && !dialogShowing());
    }

    static boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    static WordBookTagBean tag(String name, int type, int displayOrder) {
        WordBookTagBean t = new WordBookTagBean();
        t.setName(name);
        t.setType(type);
        t.setDisplayOrder(displayOrder);
        return t;
    }

    /** A word as the look-up screens leave it: user-added, not yet uploaded. */
    static WordBookBean word(String word, String tag, int learned) {
        WordBookBean b = new WordBookBean();
        b.setWord(word);
        b.setTag(tag);
        b.setParaphrase("释义");
        b.setUserAdded(1);
        b.setLearned(learned);
        b.setLearnTime(learned == 1 ? 1700000000 : 0);
        return b;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String rowText(RecyclerView list, int row, int id) {
        list.scrollToPosition(row);
        TestEnv.idleFor(100);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    static String rowName(RecyclerView list, int row) {
        return rowText(list, row, R.id.tag_name);
    }

    /** Taps a row's content, inside the swipe layout the list wraps around it. */
    static void tapRow(RecyclerView list, int row) {
        list.scrollToPosition(row);
        TestEnv.idleFor(100);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        ((ViewGroup) item.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_content)).getChildAt(0).performClick();
    }

    static int rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowName(list, i).equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Swipes a row's right menu fully open, as a finger would (the swipe menu reports clicks only
     * while open), taps one of its items and returns the texts of all its items.
     */
    static List<String> clickMenu(RecyclerView list, int row, int item) {
        list.scrollToPosition(row);
        TestEnv.idleFor(100);
        ((SwipeMenuRecyclerView) list).smoothOpenRightMenu(row);
        SwipeMenuLayout layout = (SwipeMenuLayout) list.findViewHolderForAdapterPosition(row).itemView;
        ViewGroup menu = layout.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        layout.scrollTo(menu.getWidth(), 0);
        assertTrue(layout.isRightMenuOpen());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            texts.add(texts(menu.getChildAt(i)));
        }
        menu.getChildAt(item).performClick();
        TestEnv.idle();
        return texts;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
