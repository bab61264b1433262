package com.dranoro.rrdict.lookup;


import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the look-up job tests share. */
final class Steps {
    private Steps() {
    }

    /** Starts the app as after a cold start, so the word tab runs init, and waits for its session. */
    static MainActivity coldStart() {
        Constants.CK = "";
        Constants.cacheWordList.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitUntil(() -> !CookieUtil.getCookie(main).isEmpty() && !Constants.CK.isEmpty());
        return main;
    }

    /** SeekWordActivity opened with a word (as from a link or the photo path), once its answer is shown. */
    static SeekWordActivity lookUp(String word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekWordActivity.class).putExtra("word", word);
        SeekWordActivity a = Robolectric.buildActivity(SeekWordActivity.class, intent).setup().get();
        TestEnv.waitUntil(() -> word.equals(word(a)));
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The word of the result view (history rows use the same view id). */
    static String word(Activity a) {
        return ((TextView) a.findViewById(R.id.scrollview).findViewById(R.id.seek_word_tv)).getText().toString();
    }
}
