/*
 * Builds and shows the app's small PopupWindow menus and wires their buttons to views, preferences
 * or caller callbacks. Every method follows the same order: inflate a layout, create a focusable
 * PopupWindow, install a touch interceptor that returns false, set a background and outside-touch
 * dismissal, show the popup relative to the given parent view, then look up child views and attach
 * listeners. A choice lands on views passed in, in shared preferences through PreferenceHelper, or
 * in a caller listener or callback. The word-book cleanup popup keeps its current choice in the
 * static Constants.cleanWordType, which its checkboxes write and its confirm button reads to build
 * a SQL where clause with an argument array.
 */
package com.dranoro.rrdict.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.AZAdapter;
import com.dranoro.rrdict.adapter.WordBookListAdapter;
import com.dranoro.rrdict.interf.CleanWordbookCallback;
import com.dranoro.rrdict.interf.ClickAZCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * Has no fields of its own; each call inflates a fresh layout and builds a new PopupWindow, so no
 * popup or view is reused between calls, while the static Constants.cleanWordType outlives them.
 */
public class PopWindowTool {
    /**
     * 选择区域
     */
    public static void showAreaPopupWindow(final Context ctx, View parent,
                                           final TextView mTvChooseArea, final EditText mEtAreaCode) {
        // Inflating with a null root drops the layout root's own layout_ params, so the size
        // passed to the PopupWindow below decides the window size.
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.popwindow_area, null);
        // Width copies the anchor text view's layout width and height is twice its layout height
        // plus 10 pixels, so exact pixel sizes are expected there; a height of 40 gives 40 * 2 +
        // 10 = 90 pixels. The final true makes the window focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, mTvChooseArea.getLayoutParams().width,
                mTvChooseArea.getLayoutParams().height * 2 + 10, true);

        popupWindow.setTouchable(true);
        // Returning false hands every touch on to the popup's own handling, which together with
        // the background and outside-touchable settings below lets a touch outside close it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.pop_window_bg));
        popupWindow.setOutsideTouchable(true);
        // Shows the popup under the anchor, shifted one pixel left and one pixel up from the
        // anchor's bottom-left corner.
        popupWindow.showAsDropDown(parent, -1, -1);

        // These two buttons come from the popwindow_area layout, which showHomePopupWindow also
        // inflates and relabels.
        Button chinaBtn = (Button) contentView.findViewById(R.id.china);
        Button notChinaBtn = (Button) contentView.findViewById(R.id.not_china);
        chinaBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mainland choice writes the region label and code 86, then disables the code
                // field so the fixed code cannot be edited.
                mTvChooseArea.setText("大陆地区");
                mEtAreaCode.setText("86");
                mEtAreaCode.setEnabled(false);
                popupWindow.dismiss();
            }
        });
        notChinaBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The other-region choice empties the code, shows a hint and re-enables the field
                // so the user types an international code.
                mTvChooseArea.setText("其他地区");
                mEtAreaCode.setHint("请填写国际区号");
                mEtAreaCode.setText("");
                mEtAreaCode.setEnabled(true);
                // Each choice closes the menu; the values just written to the caller's views
                // remain.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 首页翻译与影视切换
     */
    public static void showHomePopupWindow(final Context ctx, View parent,
                                           final TextView mTvChooseArea, final TextView mEtHint,
                                           final ImageView camare) {
        // Reuses the area layout; only the button labels, size and click actions differ.
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.popwindow_area, null);
        // Width is the anchor's layout width plus 20 pixels and height exactly twice its layout
        // height; an anchor of 100 by 40 gives a 120 by 80 popup.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                mTvChooseArea.getLayoutParams().width + 20,
                mTvChooseArea.getLayoutParams().height * 2, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.pop_window_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(parent, -1, -1);

        Button chinaBtn = (Button) contentView.findViewById(R.id.china);
        Button notChinaBtn = (Button) contentView.findViewById(R.id.not_china);
        // Relabels the two area buttons in place as the translate and video choices.
        chinaBtn.setText("翻译");
        notChinaBtn.setText("视频");

        chinaBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvChooseArea.setText("翻译");
                mEtHint.setText("在此输入需要翻译的文字");
                // The camera image is shown only in translate mode and set to GONE in video mode,
                // so it also gives up its layout space.
                camare.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        notChinaBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvChooseArea.setText("视频");
                mEtHint.setText("请输入剧集名称");
                camare.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 字体大小设置
     */
    public static void showFontSetPopupWindow(final Context ctx,
                                              View parent,
                                              final int width,
                                              int height) {
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.popwindow_font_size, null);
        // Unlike the two methods above, the caller supplies the popup width and height directly.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.pop_window_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(parent, -1, -1);

        Button mBtnSmall = (Button) contentView.findViewById(R.id.small_size_btn);
        Button mBtnMid = (Button) contentView.findViewById(R.id.mid_size_btn);
        Button mBtnBig = (Button) contentView.findViewById(R.id.big_size_btn);
        // parent must be an ImageView: it is cast here, after the popup is already shown, and its
        // icon is swapped to the chosen size, so another view type throws ClassCastException.
        final ImageView mImgFontSet = (ImageView) parent;

        mBtnSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three buttons log the same analytics event id, so the event alone does not
                // tell which size was picked.
                MobclickAgent.onEvent(ctx, "setting_up_sub_fontsize");
                // Stores 1, 2 or 3 for small, mid or big under the key from the video_font_size
                // string resource, in the preference file named by Constants.SHAREDPREFERENCENAME.
                PreferenceHelper.write(ctx, Constants.SHAREDPREFERENCENAME, ctx.getString(R.string.video_font_size), 1);
                mImgFontSet.setImageResource(R.drawable.font_small);
                popupWindow.dismiss();
            }
        });
        mBtnMid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ctx, "setting_up_sub_fontsize");
                PreferenceHelper.write(ctx, Constants.SHAREDPREFERENCENAME, ctx.getString(R.string.video_font_size), 2);
                mImgFontSet.setImageResource(R.drawable.font_mid);
                popupWindow.dismiss();
            }
        });
        mBtnBig.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ctx, "setting_up_sub_fontsize");
                PreferenceHelper.write(ctx, Constants.SHAREDPREFERENCENAME, ctx.getString(R.string.video_font_size), 3);
                mImgFontSet.setImageResource(R.drawable.font_big);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 字体颜色设置
     */
    public static void showColorSetPopupWindow(final Context ctx,View parent, final int width, int height) {
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.popwindow_font_size, null);
        // Inflates the font size layout again; its three buttons are relabelled below as white,
        // pink and blue.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.pop_window_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(parent, -1, -1);

        Button mBtnSmall = (Button) contentView.findViewById(R.id.small_size_btn);
        Button mBtnMid = (Button) contentView.findViewById(R.id.mid_size_btn);
        Button mBtnBig = (Button) contentView.findViewById(R.id.big_size_btn);
        mBtnSmall.setText("白色");
        mBtnMid.setText("粉色");
        mBtnBig.setText("蓝色");

        mBtnSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ctx, "setting_up_sub_fontcolor");
                // Stores 1, 2 or 3 for white, pink or blue in button order under the video_color
                // key; unlike the size popup, no anchor icon is changed, so parent may be any
                // view.
                PreferenceHelper.write(ctx, Constants.SHAREDPREFERENCENAME, ctx.getString(R.string.video_color), 1);
                popupWindow.dismiss();
            }
        });
        mBtnMid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ctx, "setting_up_sub_fontcolor");
                PreferenceHelper.write(ctx, Constants.SHAREDPREFERENCENAME, ctx.getString(R.string.video_color), 2);
                popupWindow.dismiss();
            }
        });
        mBtnBig.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ctx, "setting_up_sub_fontcolor");
                PreferenceHelper.write(ctx, Constants.SHAREDPREFERENCENAME, ctx.getString(R.string.video_color), 3);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 导入单词
     */
    public static void showImportWordPoindow(final Context ctx, View parent, OnClickListener onClickListener) {
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.popwindow_import_word, null);
        // Fixed size of 200 by 500 pixels, regardless of the anchor or screen density.
        final PopupWindow popupWindow = new PopupWindow(contentView, 200, 500, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.pop_window_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(parent, -1, -1);

        // Six buttons, one for each word list in the layout: cet4, cet6, ielts, toefl, gre and
        // ncee.
        Button mBtnCet4 = (Button) contentView.findViewById(R.id.cet4_btn);
        Button mBtnCet6 = (Button) contentView.findViewById(R.id.cet6_btn);
        Button mBtnIelts = (Button) contentView.findViewById(R.id.ielts_btn);
        Button mBtntoefl = (Button) contentView.findViewById(R.id.toefl_btn);
        Button mBtnGre = (Button) contentView.findViewById(R.id.gre_btn);
        Button mBtnNecc = (Button) contentView.findViewById(R.id.ncee_btn);

        // All six share the caller's single listener, which has to tell them apart by the clicked
        // view; no code here dismisses the popup when one is pressed.
        mBtnCet4.setOnClickListener(onClickListener);
        mBtnCet6.setOnClickListener(onClickListener);
        mBtnIelts.setOnClickListener(onClickListener);
        mBtntoefl.setOnClickListener(onClickListener);
        mBtnGre.setOnClickListener(onClickListener);
        mBtnNecc.setOnClickListener(onClickListener);
    }

    /**
     * 选择A-Z
     */
    public static void showAZPoindow(final Context ctx,
                                     View parent,
                                     final WordBookListAdapter adapter,
                                     final LinkedList<String> azList,
                                     final ClickAZCallback clickCallback) {
        // contentView is read inside the touch interceptor below, so it must stay effectively
        // final for the anonymous class to capture it.
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.pop_a_z, null);
        // Spans the full width with the content's own height and is focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                int top = contentView.getTop();
                // Compares the event y in the popup's coordinates with the content view's top
                // edge; with top 20, a release at y 5 closes the popup, while a release at y 30
                // does not.
                int y = (int) event.getY();
                // Only the release of a touch is checked, and false is returned in every case so
                // the event still reaches the popup.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.pop_a_z_bg));
        popupWindow.setOutsideTouchable(true);
        // Shown at the bottom of the window that holds parent, with no offset, rather than as a
        // drop-down.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        GridView grid = (GridView) contentView.findViewById(R.id.a_z_grid);
        // The grid shows the azList entries, so a grid position is also an index into azList for
        // the click handler.
        AZAdapter azAdapter = new AZAdapter(ctx, azList);
        grid.setAdapter(azAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the first character of the tapped entry and asks the word book adapter for
                // the first row of that section; an empty string in azList would throw at
                // charAt(0).
                int pos = adapter.getPositionForSection(azList.get(position).charAt(0));
                // A result of -1 skips the callback; the popup stays open either way, so several
                // letters can be tried in turn.
                if (pos != -1) {
                    clickCallback.onClick(pos);
                }
            }
        });
    }

    /**
     * 清除单词本
     */
    public static void showCleanPoindow(final Context ctx, final View parent, final CleanWordbookCallback cleanWordbookCallback) {
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.pop_clean_woedbook, null);
        // Same full-width, bottom-anchored setup as the A-Z popup, with the same dismissal on a
        // release above the content.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                int top = contentView.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.pop_a_z_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // rb1 to rb8 act as one single-choice group through the shared click listener below: rb1
        // stands for all words, rb2 to rb7 for the six list columns and rb8 for the userAdded
        // column.
        final CheckBox rb1 = (CheckBox) contentView.findViewById(R.id.rb1);
        final CheckBox rb2 = (CheckBox) contentView.findViewById(R.id.rb2);
        final CheckBox rb3 = (CheckBox) contentView.findViewById(R.id.rb3);
        final CheckBox rb4 = (CheckBox) contentView.findViewById(R.id.rb4);
        final CheckBox rb5 = (CheckBox) contentView.findViewById(R.id.rb5);
        final CheckBox rb6 = (CheckBox) contentView.findViewById(R.id.rb6);
        final CheckBox rb7 = (CheckBox) contentView.findViewById(R.id.rb7);
        final CheckBox rb8 = (CheckBox) contentView.findViewById(R.id.rb8);

        // cleanImportOnly limits matches to rows with userAdded 0; cleanOverlap switches from
        // exclusive to overlap matching.
        final CheckBox cleanImportOnly = (CheckBox) contentView.findViewById(R.id.clean_import);
        final CheckBox cleanOverlap = (CheckBox) contentView.findViewById(R.id.clean_overlap);

        Button cleanOk = (Button) contentView.findViewById(R.id.clean_ok);
        // Checking import-only unchecks every category, hides rb8 and makes it unclickable, and
        // resets the choice to "no", so a category must be picked again afterwards.
        cleanImportOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb8.setVisibility(View.INVISIBLE);
                    rb8.setClickable(false);
                    rb8.setChecked(false);
                    rb1.setChecked(false);
                    rb2.setChecked(false);
                    rb3.setChecked(false);
                    rb4.setChecked(false);
                    rb5.setChecked(false);
                    rb6.setChecked(false);
                    rb7.setChecked(false);
                    rb8.setChecked(false);
                    Constants.cleanWordType = "no";
                } else {
                    // Unchecking import-only only restores rb8; the other boxes and cleanWordType
                    // keep their state.
                    rb8.setVisibility(View.VISIBLE);
                    rb8.setClickable(true);
                }
            }
        });
        cleanOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "no" marks that no category is chosen; it is set when import-only is checked and
                // after each commit below.
                if (Constants.cleanWordType.equals("no")) {
                    Toasts.toastTxt(ctx, "请选择您想要清除的类型！");
                } else {
                    // The clause is built only when the positive button is pressed, so it reads
                    // the checkboxes and cleanWordType as they are at that moment; the negative
                    // button does nothing beyond closing the dialog.
                    DialogTool.createNormalDialog(ctx, "确认清除所选类型的单词？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closes both dialog and popup first; the checkbox views can
                                    // still be read after the popup is dismissed.
                                    popupWindow.dismiss();
                                    String sql;
                                    String[] args;
                                    // An empty type means all categories: with import-only the
                                    // clause is "userAdded=?" with {"0"}, otherwise an empty
                                    // clause with no arguments.
                                    if ("".equals(Constants.cleanWordType)) {// 全部
                                        if (cleanImportOnly.isChecked()) {
                                            sql = "userAdded=?";
                                            args = new String[] { "0" };
                                        } else {
                                            sql = "";
                                            args = new String[0];
                                        }
                                    } else {
                                        // Overlap mode matches any row flagged Y in the chosen
                                        // column (1 for userAdded), whatever its other categories
                                        // hold. For example, "gre" with import-only checked gives
                                        // "userAdded=? and gre=?" with args {"0", "Y"}.
                                        if (cleanOverlap.isChecked()) {
                                            if (cleanImportOnly.isChecked()) {
                                                sql = "userAdded=? and " + Constants.cleanWordType + "=?";
                                                args = new String[] { "0", "Y" };
                                            } else {
                                                sql = Constants.cleanWordType + "=?";
                                                // Without import-only, the userAdded column is
                                                // matched against "1" and each list column against
                                                // "Y".
                                                args = new String[] { "userAdded".equals(Constants.cleanWordType) ? "1" : "Y" };
                                            }
                                        } else {// 普通处理
                                            // Exclusive mode matches rows flagged Y in the chosen
                                            // column and N in the other list columns.
                                            StringBuilder sb = new StringBuilder();
                                            List<String> params = new ArrayList<>(8);
                                            if (cleanImportOnly.isChecked()) {
                                                sb.append("userAdded=?");
                                                sb.append(" and ");
                                                params.add("0");
                                            }
                                            // Appends the chosen column, then all six list
                                            // columns; the switch below removes the repeated
                                            // clause for the chosen one, which is why "N" is added
                                            // five times and not six.
                                            sb.append(Constants.cleanWordType);
                                            sb.append("=?");
                                            params.add("Y");
                                            sb.append(" and cet4=?");
                                            sb.append(" and cet6=?");
                                            sb.append(" and ielts=?");
                                            sb.append(" and toefl=?");
                                            sb.append(" and gre=?");
                                            sb.append(" and ncee=?");
                                            params.add("N");
                                            params.add("N");
                                            params.add("N");
                                            params.add("N");
                                            params.add("N");
                                            sql = sb.toString();

                                            // For cet6 without import-only, "cet6=? and cet4=? and
                                            // cet6=? and ielts=? and toefl=? and gre=? and ncee=?"
                                            // becomes "cet6=? and cet4=? and ielts=? and toefl=?
                                            // and gre=? and ncee=?" with args
                                            // {"Y","N","N","N","N","N"}.
                                            switch (Constants.cleanWordType) {
                                                case "cet4":
                                                    sql = sql.replace(" and cet4=?", "");
                                                    break;
                                                case "cet6":
                                                    sql = sql.replace(" and cet6=?", "");
                                                    break;
                                                case "ielts":
                                                    sql = sql.replace(" and ielts=?", "");
                                                    break;
                                                case "toefl":
                                                    sql = sql.replace(" and toefl=?", "");
                                                    break;
                                                case "gre":
                                                    sql = sql.replace(" and gre=?", "");
                                                    break;
                                                case "ncee":
                                                    sql = sql.replace(" and ncee=?", "");
                                                    break;
                                                case "userAdded":
                                                    // For userAdded, everything built so far, including
                                                    // the import-only part, is discarded and only
                                                    // "userAdded=?" with "1" remains, the same clause
                                                    // overlap mode gives.
                                                    sb.setLength(0);
                                                    params.clear();
                                                    sb.append("userAdded=?");
                                                    params.add("1");
                                                    sql = sb.toString();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            sql = sql.replace("'Y'", "?");
                                            // Copies the parameters into an array of exactly their
                                            // count, in the order their placeholders were
                                            // appended.
                                            args = new String[params.size()];
                                            params.toArray(args);
                                        }
                                    }
                                    // Hands the clause and arguments to the caller, then resets
                                    // the choice to "no" so the next confirm needs a fresh pick.
                                    cleanWordbookCallback.onCommit(sql, args);
                                    Constants.cleanWordType = "no";
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        });

        // One listener makes the eight boxes behave like radio buttons: it unchecks all, rechecks
        // the clicked one, then maps its id to the value stored in cleanWordType.
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
                rb7.setChecked(false);
                rb8.setChecked(false);
                ((CheckBox) v).setChecked(true);
                switch (v.getId()) {
                    case R.id.rb1:
                        // rb1 stores the empty string that the confirm handler reads as all
                        // categories.
                        Constants.cleanWordType = "";
                        break;
                    case R.id.rb2:
                        Constants.cleanWordType = "cet4";
                        break;
                    case R.id.rb3:
                        Constants.cleanWordType = "cet6";
                        break;
                    case R.id.rb4:
                        Constants.cleanWordType = "ielts";
                        break;
                    case R.id.rb5:
                        Constants.cleanWordType = "toefl";
                        break;
                    case R.id.rb6:
                        Constants.cleanWordType = "gre";
                        break;
                    case R.id.rb7:
                        Constants.cleanWordType = "ncee";
                        break;
                    case R.id.rb8:
                        Constants.cleanWordType = "userAdded";
                        break;
                    default:
                        break;
                }
            }
        };
        // Only clicks are listened for, so a box changed through setChecked elsewhere, as in the
        // import-only handler, does not update cleanWordType.
        rb1.setOnClickListener(onClickListener);
        rb2.setOnClickListener(onClickListener);
        rb3.setOnClickListener(onClickListener);
        rb4.setOnClickListener(onClickListener);
        rb5.setOnClickListener(onClickListener);
        rb6.setOnClickListener(onClickListener);
        rb7.setOnClickListener(onClickListener);
        rb8.setOnClickListener(onClickListener);
    }
}
