/*
 * Shows a passage and its translation passed in by intent, splits the passage's words into tiles
 * and lets the user pick words by tapping them or by sweeping a finger sideways across them. The
 * selection lives in two lists kept in step: selectWords holds the words and tags holds the tile
 * indices. Both the tile listener and dispatchTouchEvent update them. The buttons act on that
 * selection: copy it, look it up again through search, or check it with IsExistPresenter before a
 * BangWordDialog files the words into a word book. Touch dispatch is arranged so the enclosing
 * ScrollView does not take over sideways sweeps or drags inside the edit fields.
 */
package com.dranoro.rrdict.ui.activity.seekWord;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.interf.HttpSucCallback;
import com.dranoro.rrdict.mode.index.VideoWordBean;
import com.dranoro.rrdict.mode.seekword.ExistBean;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.presenter.IsExistPresenter;
import com.dranoro.rrdict.presenter.SeekPresenter;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.widget.BangWordDialog;
import com.dranoro.rrdict.ui.widget.FixGridLayout;
import com.dranoro.rrdict.ui.widget.ScrollEditText;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * Implements View.OnTouchListener itself so the two edit fields and three image buttons share one
 * listener, onTouch, which holds off the ScrollView during their gestures.
 */
public class LongSeekActivity extends TopTemplate implements View.OnTouchListener
{
    @BindView(id = R.id.et_original)
    private ScrollEditText mEtOriginal;
    @BindView(id = R.id.tv_translate)
    private ScrollEditText mTvTranslate;
    /**
     * Replaced from the "seekBean" extra in initData and again by each successful search reply;
     * setBang reads its big-bang word list to build the tiles.
     */
    private SeekWordBean seekWordBean = new SeekWordBean();
    /**
     * Text of the selected tiles in the order they were picked; tags holds the matching tile
     * indices, and every toggle adds to or removes from both together.
     */
    private List<String> selectWords;
    @BindView(id = R.id.fix_layout)
    private FixGridLayout mFixLayout;

    @BindView(click = true, id = R.id.btn_clear)
    private Button mBtnClear;
    @BindView(click = true, id = R.id.btn_translate)
    private Button mBtnTranslate;
    private boolean isClickTR = false;

    @BindView(click = true, id = R.id.img_add)
    private ImageView mImgAdd;
    @BindView(click = true, id = R.id.img_copy)
    private ImageView mImgCopy;
    @BindView(click = true, id = R.id.img_search)
    private ImageView mImgSearch;

    private String original;
    private ClipboardManager clipboard;
    /**
     * Tags (indices) of the selected tiles. getTag() returns Object, so tags.remove(v.getTag())
     * uses the Object overload of List.remove and removes the value 3, not the element at position
     * 3.
     */
    private List<Integer> tags;

    ProgressDialog progressDialog;
    private SQLiteDB db;

    @BindView(id = R.id.root_scroll)
    private ScrollView mRootScroll;

    /**
     * Touch position inside the pressed tile at its ACTION_DOWN, the origin the tile listener
     * measures drag distance from.
     */
    private float DownX = 0.0f;
    private float DownY = 0.0f;
    /**
     * Touch position at ACTION_DOWN as seen by dispatchTouchEvent, the origin for measuring a
     * sideways sweep.
     */
    private float activityDownX = 0.0f;
    private float activityDownY = 0.0f;

    /**
     * Sum of the absolute offsets from DownX/DownY over every ACTION_MOVE, not the net distance:
     * three moves each 15 px from the down point give 45.
     */
    private float moveX = 0.0f;
    private float moveY = 0.0f;
    /**
     * Time of the tile's ACTION_DOWN, used to tell a tap from a long drag.
     */
    private long currentMS = 0;
    /**
     * Tiles in word order; a tile's tag equals its index here, so dispatchTouchEvent can start
     * scanning from the pressed tile.
     */
    private List<TextView> tvList = new ArrayList<TextView>(0);
    /**
     * One flag per tile, appended alongside tvList. True means the current sweep has not yet
     * toggled that tile; it is set to false on the first hit and reset to true on ACTION_UP.
     */
    private List<Boolean> isTextViewFirstMoved = new ArrayList<Boolean>(0);

    @Override
    protected void init(LinearLayout v)
    {
        // Inflates the page layout into the container that the TopTemplate base passes in, filling
        // it in both directions.
        v.addView(getLayoutInflater().inflate(R.layout.activity_long_seek,
                null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData()
    {
        rightTv.setFocusable(true);
        rightTv.setFocusableInTouchMode(true);

        // Routes these views to onTouch, which keeps the ScrollView from intercepting their
        // gestures until the finger lifts.
        mEtOriginal.setOnTouchListener(this);
        mTvTranslate.setOnTouchListener(this);

        mImgAdd.setOnTouchListener(this);
        mImgCopy.setOnTouchListener(this);
        mImgSearch.setOnTouchListener(this);

        setOurTitle("翻译");
        Intent intent = getIntent();
        if (intent != null)
        {
            seekWordBean = (SeekWordBean) intent.getSerializableExtra("seekBean");
            original = intent.getStringExtra("original");
            // Both values come from the extras that search puts into the intent when it starts
            // this activity for a 202 reply.
            mEtOriginal.setText(original);
            mTvTranslate.setText(seekWordBean.getParaphrase()); // 设置翻译内容
        }
        // The list must exist before setBang runs, because setBang clears it and the tile
        // listeners add to it.
        selectWords = new ArrayList<String>(0);
        setBang();
    }

    /**
     * Builds one tile per word of seekWordBean.getBigBangWords() into mFixLayout and wires each
     * tile for tap selection. Each tile's tag is its 0-based position, so the third word gets tag
     * 2 and sits at tvList index 2. The clipboard field and the empty tags list are also set up
     * here, so the copy actions depend on this method having run.
     */
    private void setBang()
    {
        selectWords.clear();
        tvList.clear();
        // No tile counts as pressed while the tiles are being rebuilt.
        flagTv = null;
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        tags = new ArrayList<Integer>(0);

        if (!seekWordBean.getBigBangWords().isEmpty())
        {
            int i = 0;
            for (String name : seekWordBean.getBigBangWords())
            {
                TextView tv = new TextView(this);
                tv.setBackgroundResource(R.drawable.shape_bang_tv_bg);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(10, 5, 5, 10);

                tv.setTextColor(getResources().getColor(
                        R.color.dict_list_title));
                tv.setTag(i);
                tv.setText(name);
                tv.setClickable(true); // 使之可以响应touch事件

                tvList.add(tv);
                isTextViewFirstMoved.add(true);
                i++;

                mFixLayout.addView(tv);
                tv.setOnTouchListener(new View.OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {

                        switch (event.getAction())
                        {
                        case MotionEvent.ACTION_DOWN:
                            // Marks this tile as pressed, so dispatchTouchEvent treats the moves
                            // that follow as a possible sweep starting here.
                            flagTv = (TextView) v;
                            DownX = event.getX();
                            DownY = event.getY();
                            // Reset so that movement from an earlier press does not count toward
                            // this one.
                            moveX = 0.0f;
                            moveY = 0.0f;
                            currentMS = System.currentTimeMillis();
                            break;

                        case MotionEvent.ACTION_UP:
                            flagTv = null;

                            // A release counts as a drag, and toggles nothing, only if the press
                            // lasted over 200 ms and the summed movement passed 40 px on either
                            // axis. Held 300 ms with moveX 45, the release is ignored; held 150 ms
                            // with the same movement, it still toggles.
                            if ((System.currentTimeMillis() - currentMS) > 200
                                    && (moveX > 40 || moveY > 40))
                            {
                                return true;
                            }

                            String name = ((TextView) v).getText().toString();
                            // Toggle: a selected tile goes back to the plain look and its word and
                            // index are dropped; otherwise it gets the selected look and is
                            // appended to both lists.
                            if (tags.contains(v.getTag()))
                            {
                                v.setBackgroundResource(R.drawable.shape_bang_tv_bg);
                                ((TextView) v).setTextColor(getResources()
                                        .getColor(R.color.dict_list_title));
                                selectWords.remove(name);
                                tags.remove(v.getTag());

                            }
                            else
                            {
                                v.setBackgroundResource(R.drawable.shape_bang_tv_select_bg);
                                ((TextView) v).setTextColor(getResources()
                                        .getColor(R.color.white));
                                selectWords.add(name);
                                tags.add((Integer) v.getTag());
                            }

                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Adds the offset from the down point on every move event, so a finger
                            // resting slightly off that point keeps growing the total.
                            moveX += Math.abs(event.getX() - DownX);
                            moveY += Math.abs(event.getY() - DownY);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            // Cancel clears the pressed tile so dispatchTouchEvent stops sweeping
                            // from it.
                            flagTv = null;
                            break;

                        default:
                            break;
                        }

                        // Returning false leaves the event to the tile's own handling; because the
                        // tile is clickable, it still receives the rest of the gesture.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void initWidget()
    {
        // A non-cancelable dialog that search and the add action show while a request is out; both
        // success and failure callbacks close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在请求，请稍后...");
        progressDialog.setCancelable(false);

        // Opened from the application-wide config; the add action uses it to read and create word
        // book tags.
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);

        // The listener set here passes mTvTranslate to setLongClickToCopy, which replaces this
        // listener with one that copies; that copying listener serves the long presses after it.
        mTvTranslate.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                setLongClickToCopy(mTvTranslate);
                return false;
            }
        });
    }

    /**
     * Installs on tv a long-press listener that puts the view's current text on the clipboard
     * assigned in setBang and shows a toast. Returning false lets the long press continue to the
     * view's default handling.
     */
    private void setLongClickToCopy(final TextView tv)
    {
        tv.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                clipboard.setText(tv.getText().toString());
                Toasts.toastTxt(LongSeekActivity.this, "已复制到剪切板");
                return false;
            }
        });
    }

    /**
     * Handles the views bound with click = true. Cases that return early, for empty input, no
     * selection or no network, skip the super.onClick call at the end.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

        case R.id.btn_clear:
            mEtOriginal.setText("");
            break;

        case R.id.btn_translate:
            isClickTR = true;
            String str = mEtOriginal.getText().toString();

            // An empty field only shows a toast, and search is not called.
            if (StringUtils.isEmpty(str))
            {
                Toasts.toastTxt(this, "请输入翻译内容");
                return;
            }

            search(str);
            break;

        case R.id.img_add:
            if (selectWords.isEmpty())
            {
                Toasts.toastTxt(this, "您还没有选择单词！");
                return;
            }
            if (!SystemTool.checkNet(getApplicationContext()))
            {
                Toasts.toastID(this, R.string.no_net);
                return;
            }
            else
            {
                // Filled in the success callback with the selected words the server did not
                // report.
                final List<String> notExistWords = new ArrayList<String>(0);

                progressDialog.show();
                // Asks the server which of the selected words it knows; the progress dialog stays
                // up until either callback cancels it.
                IsExistPresenter.isExist(this, selectWords,
                        new HttpSucCallback()
                        {
                            @Override
                            public void onSuc(String response)
                            {
                                progressDialog.cancel();
                                ExistBean existBean = JSON.parseObject(response,
                                        ExistBean.class);
                                List<VideoWordBean> existArray = existBean.getResult();

                                // Collects the reported words, then keeps each selected word not
                                // among them: selected [a, b, c] with result [b] gives
                                // notExistWords [a, c].
                                List<String> existWords = new ArrayList<String>();
                                for (VideoWordBean b : existArray)
                                {
                                    existWords.add(b.getWord());
                                }

                                for (String word : selectWords)
                                {
                                    if (!existWords.contains(word))
                                    {
                                        notExistWords.add(word);
                                    }
                                }

                                // Word book tags of any type except 2 that are not marked deleted;
                                // they are passed to the dialog as the choices.
                                List<WordBookTagBean> tagList = db.query(
                                        WordBookTagBean.class,
                                        "type!=? and deleted=?", new String[] {
                                                "2", "0" });
                                // 还没确定有默认生词本，没有先创建一个
                                if (!db.queryIfTagExist(
                                        WordBookTagBean.class, "我的生词本"))
                                {
                                    // Creates the default book with type 1 and a display order
                                    // equal to the current time in seconds. The query that follows
                                    // runs again so the new tag appears in tagList.
                                    WordBookTagBean bean = new WordBookTagBean();
                                    bean.setName(getString(R.string.my_wordbook));
                                    bean.setType(1);
                                    bean.setDisplayOrder((int) (System.currentTimeMillis() / 1000));
                                    db.save(bean);

                                    // 重新读取一次
                                    tagList = db.query(WordBookTagBean.class,
                                            "type!=? and deleted=?",
                                            new String[] { "2", "0" });
                                }

                                // The dialog receives the database, the tag choices, the full
                                // selection, the unknown words and the server's entries for the
                                // known ones.
                                BangWordDialog bangWordDialog = new BangWordDialog(
                                        LongSeekActivity.this, db, tagList,
                                        selectWords, notExistWords, existArray);
                                bangWordDialog.show();
                            }

                            @Override
                            public void onfailed()
                            {
                                progressDialog.cancel();
                            }
                        });
            }

            break;

        case R.id.img_copy:
            if (selectWords.isEmpty())
            {
                Toasts.toastTxt(this, "您还没有选择单词！");
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (String s : selectWords)
            {
                // Each word gets a trailing space and trim drops the last one, so [good, day]
                // becomes "good day".
                sb.append(s + " ");
            }
            clipboard.setText(sb.toString().trim());
            Toasts.toastTxt(this, "已复制到剪切板");

            break;
        case R.id.img_search:
            if (selectWords.isEmpty())
            {
                Toasts.toastTxt(this, "您还没有选择单词！");
                return;
            }

            StringBuilder sb1 = new StringBuilder();
            for (String s : selectWords)
            {
                sb1.append(s + " ");
            }

            // The selection, joined the same way, is looked up as one query through search.
            search(sb1.toString().trim());

            break;

        default:
            break;
        }
        super.onClick(v);
    }

    /**
     * Looks up name with SeekPresenter when the network is up; otherwise it only shows a toast. On
     * success the reply replaces seekWordBean. Code 202 with a non-empty name opens a new
     * LongSeekActivity carrying the reply, with name as its original text. Code 200 opens
     * SeekWordActivity with name as "word". Other codes only close the dialog and the keyboard.
     */
    private void search(final String name)
    {
        if (!SystemTool.checkNet(getApplicationContext()))
        {
            Toasts.toastID(this, R.string.no_net);
        }
        else
        {
            progressDialog.show();
            SeekPresenter.seekWord(this, name, new HttpSucCallback()
            {

                @Override
                public void onSuc(String response)
                {
                    progressDialog.cancel();
                    // Hides the keyboard before leaving the page, using the decor view's window
                    // token.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    seekWordBean = JSON.parseObject(response, SeekWordBean.class);
                    if (seekWordBean.getCode() == 202)
                    {
                        if (!name.equals(""))
                        {
                            StringBuilder sb1 = new StringBuilder();
                            for (String s : selectWords)
                            {
                                sb1.append(s + " ");
                            }
                            Intent intent = new Intent(LongSeekActivity.this,
                                    LongSeekActivity.class);
                            intent.putExtra("seekBean", seekWordBean);
                            intent.putExtra("original", name);
                            startActivity(intent);
                            isClickTR = false;
                        }

                    }
                    else if (seekWordBean.getCode() == 200)
                    {
                        Intent intent = new Intent(LongSeekActivity.this,
                                SeekWordActivity.class);
                        intent.putExtra("word", name);
                        startActivity(intent);
                    }

                }

                @Override
                public void onfailed()
                {
                    progressDialog.cancel();
                }
            });
        }

    }

    /**
     * Non-null only between a tile's ACTION_DOWN and its ACTION_UP or ACTION_CANCEL.
     */
    private TextView flagTv = null;

    /**
     * 可以解决ScrollView和item的点击事件和滑动产生的冲突
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Runs before any view sees the event. On ACTION_DOWN it records the start point. While a
        // tile is pressed (flagTv set), each ACTION_MOVE is checked for a sideways sweep.
        // ACTION_UP ends the sweep by letting the ScrollView intercept again and resetting the
        // per-tile flags.
        switch (ev.getAction())
        {

        case MotionEvent.ACTION_DOWN:

            activityDownX = ev.getX();
            activityDownY = ev.getY();
            break;

        case MotionEvent.ACTION_MOVE:
            if (flagTv != null)
            {
                float moveX = ev.getX() - activityDownX;
                // The horizontal offset keeps its sign to give the sweep direction; the vertical
                // offset is absolute.
                float moveY = Math.abs(ev.getY() - activityDownY);

                // The sweep counts only while the finger stays within half a tile's height of
                // where it went down. The division is on int, so a 61 px tile allows less than 30
                // px.
                if (moveY < flagTv.getHeight() / 2)
                {
                    // The pressed tile's tag is its index in tvList, so the scan starts there.
                    int tag = (Integer) flagTv.getTag();
                    // At least 20 px to the right: the ScrollView is told not to intercept, and
                    // tiles from the pressed one to the last are hit-tested against the event
                    // position using their on-screen bounds.
                    if (moveX >= 20)
                    {
                        // 水平向右移动
                        mRootScroll.requestDisallowInterceptTouchEvent(true);
                        for (int i = tag; i < tvList.size(); i++)
                        {
                            TextView tv = tvList.get(i);
                            int[] location = new int[2];
                            tv.getLocationOnScreen(location);
                            int left = location[0]; // 获取x坐标
                            int right = left + tv.getWidth(); // tv的右边
                            int top = location[1]; // tv的顶部
                            int bottom = top + tv.getHeight(); // tv的底部

                            // A tile under the finger toggles the same way a tap does, but only
                            // while its flag is still true. Many move events can land on one tile,
                            // yet each tile changes once per gesture.
                            if (ev.getX() <= right && ev.getX() >= left
                                    && ev.getY() >= top && ev.getY() <= bottom)
                            {
                                String name = tv.getText().toString();

                                if (!tags.contains(tv.getTag()))
                                {
                                    if (isTextViewFirstMoved.get(i))
                                    {
                                        tv.setBackgroundResource(R.drawable.shape_bang_tv_select_bg);
                                        tv.setTextColor(getResources().getColor(
                                                R.color.white));
                                        selectWords.add(name);
                                        tags.add((Integer) tv.getTag());
                                    }
                                }
                                else if (isTextViewFirstMoved.get(i))
                                {
                                    tv.setBackgroundResource(R.drawable.shape_bang_tv_bg);
                                    tv.setTextColor(getResources().getColor(
                                            R.color.dict_list_title));
                                    selectWords.remove(name);
                                    tags.remove(tv.getTag());

                                }

                                isTextViewFirstMoved.set(i, false);
                            }
                        }
                        break;
                    }
                    else if (moveX <= -20)
                    {
                        // 水平向左移动
                        mRootScroll.requestDisallowInterceptTouchEvent(true);
                        // At least 20 px to the left: the same hit test and toggle, scanning from
                        // the pressed tile back to index 0. A horizontal offset between -20 and 20
                        // px toggles nothing.
                        for (int i = tag; i >= 0; i--)
                        {
                            TextView tv = tvList.get(i);
                            int[] location = new int[2];
                            tv.getLocationOnScreen(location);
                            int left = location[0]; // 获取x坐标
                            int right = left + tv.getWidth(); // tv的右边
                            int top = location[1]; // tv的顶部
                            int bottom = top + tv.getHeight(); // tv的底部
                            Logs.i("ev.getY()==" + ev.getY() + "  tv.getTop()=="
                                    + tv.getTop() + "  tv.getBottom()=="
                                    + tv.getBottom());
                            if (ev.getX() <= right && ev.getX() >= left
                                    && ev.getY() >= top && ev.getY() <= bottom)
                            {
                                String name = tv.getText().toString();
                                if (tags.contains(tv.getTag()))
                                {
                                    if (isTextViewFirstMoved.get(i))
                                    {
                                        tv.setBackgroundResource(R.drawable.shape_bang_tv_bg);
                                        tv.setTextColor(getResources().getColor(
                                                R.color.dict_list_title));
                                        selectWords.remove(name);
                                        tags.remove(tv.getTag());

                                    }
                                }
                                else
                                {
                                    if (isTextViewFirstMoved.get(i))
                                    {
                                        tv.setBackgroundResource(R.drawable.shape_bang_tv_select_bg);
                                        tv.setTextColor(getResources().getColor(
                                                R.color.white));
                                        selectWords.add(name);
                                        tags.add((Integer) tv.getTag());
                                    }

                                }
                                isTextViewFirstMoved.set(i, false);
                            }
                        }

                        break;
                    }

                }
            }

            break;

        case MotionEvent.ACTION_UP:
            // Lets the ScrollView intercept again and makes every tile toggleable for the next
            // sweep.
            mRootScroll.requestDisallowInterceptTouchEvent(false);
            for (int j = 0; j < isTextViewFirstMoved.size(); j++)
            {
                isTextViewFirstMoved.set(j, true);
            }

            break;

        default:
            break;
        }

        // On ACTION_DOWN, closes the keyboard when Utility.isShouldHideInput returns true for the
        // focused view and this event, then hands the event to the normal Activity dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (Utility.isShouldHideInput(v, ev))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions bypass Activity.dispatchTouchEvent and go straight to the window, falling
        // back to this activity's onTouchEvent when no view consumes them.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Shared by the two ScrollEditText fields and the three image buttons. On every event it asks
     * the ScrollView not to intercept, and on ACTION_UP it allows interception again. Returning
     * false leaves clicks, long presses and text editing to the views themselves.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        mRootScroll.requestDisallowInterceptTouchEvent(true);
        // Masking drops the pointer-index bits from the action before matching ACTION_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_UP:
            mRootScroll.requestDisallowInterceptTouchEvent(false);
            break;

        default:
            break;
        }
        return false;
    }

}
