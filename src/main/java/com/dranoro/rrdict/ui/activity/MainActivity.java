/*
 * Hosts the app's five-tab bottom bar and swaps one TitleBarFragment per tab into
 * R.id.main_content. initData builds the tab fragments once and shows the dictionary tab.
 * initWidget opens the SQLite database, makes sure a default word-book tag row exists, then moves
 * legacy word notes from KJDB into it. widgetClick maps each bottom-bar button to its fragment and
 * records the shown tab in select, except the middle button, which restores the previous tab's
 * check and opens translation. Every click briefly disables all five buttons, and the back key
 * needs two presses within two seconds to quit.
 */
package com.dranoro.rrdict.ui.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.WordNoteBean;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.ui.activity.translate.TranslateMainActivity;
import com.dranoro.rrdict.ui.fragment.TitleBarFragment;
import com.dranoro.rrdict.ui.fragment.main.DictFragment;
import com.dranoro.rrdict.ui.fragment.main.DictNewFragment;
import com.dranoro.rrdict.ui.fragment.main.DiscoveryFragment;
import com.dranoro.rrdict.ui.fragment.main.MineFragment;
import com.dranoro.rrdict.ui.fragment.main.WordBookFragment;
import com.dranoro.rrdict.util.Toasts;

import java.util.List;

import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.SystemTool;

public class MainActivity extends BaseActivity {

    @BindView(click = true, id = R.id.bottombar_content1)
    private RadioButton mRbtnContent1;
    @BindView(click = true, id = R.id.bottombar_content2)
    private RadioButton mRbtnContent2;
    @BindView(click = true, id = R.id.bottombar_content3)
    private RadioButton mRbtnContent3;
    @BindView(click = true, id = R.id.bottombar_content4)
    private RadioButton mRbtnContent4;
    @BindView(click = true, id = R.id.bottombar_content5)
    private RadioButton mRbtnContent5;

    /**
     * Each tab fragment is created once in initData and reused, so switching back to a tab passes
     * the same instance to changeFragment.
     */
    private TitleBarFragment dictFragment;
    /**
     * 发现Fragment
     */
    private TitleBarFragment discoveryFragment;
    /**
     * 生词本Fragment
     */
    private TitleBarFragment wordBookFragment;
    /**
     * 我的Fragment
     */
    private TitleBarFragment mineFragment;
    private TitleBarFragment dictNewFragment;
    /**
     * Time of the last back press in ms; starting at 0 makes the first press always show the hint
     * instead of exiting.
     */
    private long exitTime = 0;
    /**
     * kjDB holds the legacy notes read by copyWordsBook; db is the store those notes are copied
     * into and where the default tag is kept.
     */
    private KJDB kjDB;
    private SQLiteDB db;
    /**
     * Never set to 3, because the middle button launches an activity instead of showing a tab; the
     * value says which tab button to re-check afterwards.
     */
    private int select = 1;// 1单词，2生词本，3新增，4发现，5我的

    @SuppressLint("NewApi")
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initData() {

        kjDB = KJDB.create();
        dictFragment = new DictFragment();
        discoveryFragment = new DiscoveryFragment();
        wordBookFragment = new WordBookFragment();
        mineFragment = new MineFragment();
        dictNewFragment = new DictNewFragment();

        // Shows the dictionary tab first, matching select's initial value of 1.
        changeFragment(dictFragment);

        super.initData();
    }

    @Override
    public void initWidget() {
        // db must be opened here, before copyWordsBook runs, because that method saves through it.
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);

        // The default word-book tag is created only when the query finds none, so repeated
        // launches don't add it again.
        if (!db.queryIfTagExist(WordBookTagBean.class, "我的生词本")) {
            WordBookTagBean bean = new WordBookTagBean();
            bean.setName(getString(R.string.my_wordbook));
            bean.setType(1);
            // Display order is the current time in seconds cast to int, e.g. a clock of
            // 1234567890123 ms gives 1234567890.
            bean.setDisplayOrder((int) (System.currentTimeMillis() / 1000));
            db.save(bean);
        }

        // Calling run() directly executes copyWordsBook on the current thread, so the notes are
        // moved before super.initWidget() runs.
        new Thread(new Runnable() {

            @Override
            public void run() {
                copyWordsBook();
            }
        }).run();

        super.initWidget();
    }

    public void changeFragment(TitleBarFragment targetFragment) {
        super.changeFragment(R.id.main_content, targetFragment);
    }

    // 底部栏位点击事件
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // All buttons are disabled here and re-enabled 100 ms later by setDelayClick.
        setDelayClick();
        switch (v.getId()) {
            case R.id.bottombar_content1: // 单词
                changeFragment(dictFragment);
                select = 1;
                break;
            case R.id.bottombar_content2: // 生词本
                changeFragment(wordBookFragment);
                select = 2;
                break;
            case R.id.bottombar_content3: // 新增
                // Re-checks the button of the tab still on screen so the middle button doesn't
                // stay checked; e.g. with select 2 the word-book button is checked again, and
                // select keeps its value.
                switch (select) {
                    case 1:
                        mRbtnContent1.setChecked(true);
                        break;
                    case 2:
                        mRbtnContent2.setChecked(true);
                        break;
                    case 4:
                        mRbtnContent4.setChecked(true);
                        break;
                    case 5:
                        mRbtnContent5.setChecked(true);
                        break;
                    default:
                        break;
                }
                // Translation needs the network; offline, only a toast is shown and the current
                // tab stays.
                if (SystemTool.checkNet(this)) {
                    showActivity(this, TranslateMainActivity.class);
                } else {
                    Toasts.toastID(this, R.string.no_net);
                }
                break;
            case R.id.bottombar_content4: // 发现
                changeFragment(discoveryFragment);
                select = 4;
                break;
            case R.id.bottombar_content5: // 我的
                changeFragment(mineFragment);
                select = 5;
                break;

            default:
                break;
        }
    }

    private void copyWordsBook() {
        // Each note is saved as a word-book entry under the default tag with userAdded 1, then
        // deleted from KJDB, so moved notes are not found again on later launches.
        List<WordNoteBean> beans = kjDB.findAll(WordNoteBean.class);
        if (!beans.isEmpty()) {
            for (WordNoteBean bean : beans) {
                WordBookBean wordBook = new WordBookBean();
                wordBook.setWord(bean.getWord());
                wordBook.setTag(getString(R.string.my_wordbook));
                wordBook.setParaphrase(bean.getParaphrase());
                wordBook.setUserAdded(1);
                db.save(wordBook);
                kjDB.delete(bean);
            }
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // The back key is handled by exit() and the method returns false for it; other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        } else {
            isConsume = super.onKeyUp(keyCode, event);
        }
        return isConsume;
    }

    public void exit() {
        // Exits only if the previous press was within 2000 ms; e.g. presses at 10000 and 11500 ms
        // quit, while a second press at 12500 ms shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toasts.toastTxt(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            KJActivityStack.create().appExit(this);
        }
    }

    /**
     * Makes all five bottom buttons unclickable and posts runnables that re-enable them after 100
     * ms, dropping further taps within that time.
     */
    private void setDelayClick() {
        mRbtnContent1.setClickable(false);
        mRbtnContent2.setClickable(false);
        mRbtnContent3.setClickable(false);
        mRbtnContent4.setClickable(false);
        mRbtnContent5.setClickable(false);
        mRbtnContent1.postDelayed(new Runnable() {

            @Override
            public void run() {
                mRbtnContent1.setClickable(true);
                mRbtnContent2.setClickable(true);
                mRbtnContent3.setClickable(true);
                mRbtnContent4.setClickable(true);
                mRbtnContent5.setClickable(true);
            }
        }, 100);
        mRbtnContent2.postDelayed(new Runnable() {

            @Override
            public void run() {
                mRbtnContent1.setClickable(true);
                mRbtnContent2.setClickable(true);
                mRbtnContent3.setClickable(true);
                mRbtnContent4.setClickable(true);
                mRbtnContent5.setClickable(true);
            }
        }, 100);
        mRbtnContent3.postDelayed(new Runnable() {

            @Override
            public void run() {
                mRbtnContent1.setClickable(true);
                mRbtnContent2.setClickable(true);
                mRbtnContent3.setClickable(true);
                mRbtnContent4.setClickable(true);
                mRbtnContent5.setClickable(true);
            }
        }, 100);
        mRbtnContent4.postDelayed(new Runnable() {

            @Override
            public void run() {
                mRbtnContent1.setClickable(true);
                mRbtnContent2.setClickable(true);
                mRbtnContent3.setClickable(true);
                mRbtnContent4.setClickable(true);
                mRbtnContent5.setClickable(true);
            }
        }, 100);
        mRbtnContent5.postDelayed(new Runnable() {

            @Override
            public void run() {
                mRbtnContent1.setClickable(true);
                mRbtnContent2.setClickable(true);
                mRbtnContent3.setClickable(true);
                mRbtnContent4.setClickable(true);
                mRbtnContent5.setClickable(true);
            }
        }, 100);

    }
}
