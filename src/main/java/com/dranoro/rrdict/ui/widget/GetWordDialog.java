/*
 * Shows a looked-up word in a dialog, using the SeekWordBean passed in: the word, its English and
 * American phonetic transcriptions, its exam tags and its paraphrase. onCreate() calls init(),
 * which inflates the layout, creates the MediaPlayer, decides whether the two phonograms fit side
 * by side and sizes the window from the display size. Tapping a phonogram plays its audio through
 * that player. The other two buttons copy the word or add it to the vocabulary note. onCancel()
 * releases the player and may hand control back to the word-click callback.
 */
package com.dranoro.rrdict.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 取词结果弹窗
 */
public class GetWordDialog extends Dialog implements DialogInterface.OnCancelListener {

    private Context context;
    private SeekWordBean seekWordBean;
    /**
     * One player per dialog, created in init() and released in onCancel(); both phonogram views
     * play through it.
     */
    private MediaPlayer mp;
    private MagicTextView.WordClickCallback wordClickCallback;
    /**
     * The view the word was picked from; only its id is read, in onCancel(), to decide whether the
     * callback is resumed.
     */
    private MagicTextView tv;

    /**
     * The factory hands out the one shared handle of this database file; only the
     * add-to-vocabulary button uses it.
     */
    private SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);

    @Override
    public void onCancel(DialogInterface dialog) {
        Logs.i("onCancel");
        // The player is stopped if it is playing, and released either way. mp stays null until
        // onCreate runs init().
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
        // start() is called only when a callback was given and the word came from the English
        // subtitle view; tv is dereferenced here, so it must be non-null whenever a callback is
        // passed.
        if(wordClickCallback!=null&&tv.getId()==R.id.video_subtitle_en_tv){
            wordClickCallback.start();
        }
    }

    /**
     * @param context
     * @param seekWordBean 查询到的单词
     */
    public GetWordDialog(Context context, SeekWordBean seekWordBean, MagicTextView tv, MagicTextView.WordClickCallback wordClickCallback) {
        // Only stores its arguments; the views and the player are built later, when onCreate()
        // runs init().
        super(context);
        this.context = context;
        this.seekWordBean = seekWordBean;
        this.tv = tv;
        this.wordClickCallback = wordClickCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Builds everything the dialog shows and wires the four click handlers; mp is created here, so
     * the audio handlers and onCancel() rely on this having run.
     */
    public void init() {
        mp = new MediaPlayer();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_get_word, null);
        setContentView(view);

        ImageView mImgSiji = (ImageView) view.findViewById(R.id.siji);
        ImageView mImgLiuji = (ImageView) view.findViewById(R.id.liuji);
        ImageView mImgTof = (ImageView) view.findViewById(R.id.tof);
        ImageView mImgYasi = (ImageView) view.findViewById(R.id.yasi);
        ImageView mImgSat = (ImageView) view.findViewById(R.id.sat);
        ImageView mImgGre = (ImageView) view.findViewById(R.id.gre);
        ImageView mImgNeep = (ImageView) view.findViewById(R.id.neep);
        LinearLayout tagLayout = (LinearLayout) view.findViewById(R.id.tag_layout);
        ImageView mImgAddVocab = (ImageView) view.findViewById(R.id.add_vocab_img);
        ImageView mImgCopy = (ImageView) view.findViewById(R.id.copy_img);
        final TextView mTvSeekWord = (TextView) view.findViewById(R.id.seek_word_tv);
        final TextView mTvEnPhonogram = (TextView) view.findViewById(R.id.seek_en_phonogram);
        final TextView mTvAmPhonogram = (TextView) view.findViewById(R.id.seek_am_phonogram);
        final TextView mTvParaphrase = (TextView) view.findViewById(R.id.seek_paraphrase_tv);

        // Loaded from the app's assets on each init() call and applied to the two phonogram views
        // only.
        Typeface mFace = Typeface.createFromAsset(context.getAssets(), "font/phonetic.ttf");
        mTvEnPhonogram.setTypeface(mFace);
        mTvAmPhonogram.setTypeface(mFace);
        mTvSeekWord.setText(seekWordBean.getWord());
        // When a phonogram is empty as judged by StringUtils.isEmpty, its view is gone; otherwise
        // the localized label string is put in front of it.
        if(StringUtils.isEmpty(seekWordBean.getEnglishPhonogram())){
            mTvEnPhonogram.setVisibility(View.GONE);
        } else {
            mTvEnPhonogram.setText(context.getString(R.string.English) + seekWordBean.getEnglishPhonogram());
            mTvEnPhonogram.setVisibility(View.VISIBLE);
        }
        if(StringUtils.isEmpty(seekWordBean.getAmericaPhonogram())){
            mTvAmPhonogram.setVisibility(View.GONE);
        } else {
            mTvAmPhonogram.setText(context.getString(R.string.America) + seekWordBean.getAmericaPhonogram());
            mTvAmPhonogram.setVisibility(View.VISIBLE);
        }
        // Size 0 with UNSPECIFIED lets each view measure at its natural, unconstrained width, so
        // the widths below are what the text needs on one line, before the dialog has been laid
        // out.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTvAmPhonogram.measure(w, h);
        mTvEnPhonogram.measure(w, h);
        int amWidth = mTvAmPhonogram.getMeasuredWidth();
        int enWidth = mTvEnPhonogram.getMeasuredWidth();
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // point receives the display size in pixels; it is reused for the dialog width and passed
        // to Utility.addToNote.
        wm.getDefaultDisplay().getSize(point);
        // 两个音标放不下一行时，美式音标换到英式音标下方
        if (amWidth + enWidth > point.x * 0.5) {
            // Example: on a 1080 px wide screen the limit is 540; widths of 300 and 280 sum to
            // 580, so the American phonogram moves below the English one, flush left and 20 px
            // lower.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.seek_en_phonogram);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(0, 20, 0, 0);
            mTvAmPhonogram.setLayoutParams(layoutParams);
        } else {
            // Otherwise the American phonogram sits right of the English one, under the word. It
            // copies the English view's top margin so both line up and keeps a 20 px gap between
            // them; setMargins takes pixels.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvEnPhonogram.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.seek_word_tv);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.seek_en_phonogram);
            layoutParams.setMargins(20, params.topMargin, 0, 0);
            mTvAmPhonogram.setLayoutParams(layoutParams);
        }
        // getTags() is dereferenced, so it must return a non-null collection. An empty one hides
        // the whole tag row; otherwise each of the seven badges shows only when its exact tag
        // string is present.
        if (seekWordBean.getTags().isEmpty()) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            mImgSiji.setVisibility(seekWordBean.getTags().contains("CET4") ? View.VISIBLE : View.GONE);
            mImgLiuji.setVisibility(seekWordBean.getTags().contains("CET6") ? View.VISIBLE : View.GONE);
            mImgTof.setVisibility(seekWordBean.getTags().contains("TOEFL") ? View.VISIBLE : View.GONE);
            mImgYasi.setVisibility(seekWordBean.getTags().contains("IELTS") ? View.VISIBLE : View.GONE);
            mImgSat.setVisibility(seekWordBean.getTags().contains("NCEE") ? View.VISIBLE : View.GONE);
            mImgGre.setVisibility(seekWordBean.getTags().contains("GRE") ? View.VISIBLE : View.GONE);
            mImgNeep.setVisibility(seekWordBean.getTags().contains("NEEP") ? View.VISIBLE : View.GONE);
        }

        mTvParaphrase.setText(seekWordBean.getParaphrase());

        // The window is 80% of the screen width, or 50% when the screen is wider than tall; for
        // example 1920x1080 gives 960 px. Height wraps the content in both cases.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (0.8 * point.x);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (point.x > point.y) {
            lp.width = (int) (0.5 * point.x);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialogWindow.setAttributes(lp);

        // Saves the word with the paraphrase as currently shown, together with the screen size,
        // through Utility.addToNote and the shared database handle.
        mImgAddVocab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String word = seekWordBean.getWord();
                String paraphrase = mTvParaphrase.getText().toString();
                Utility.addToNote(context, db, point, word, paraphrase);
            }
        });
        mImgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the word shown in the dialog through the older android.text
                // ClipboardManager, then confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mTvSeekWord.getText().toString());
                Toasts.toastTxt(context, "已复制到剪切板");
            }
        });
        mTvEnPhonogram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the English audio through the dialog's single player. Only a failure is
                // reported, by a toast; the prepare and completion hooks are left empty.
                Utility.startMedia(mp, seekWordBean.getEnglishAudio(), new Utility.MediaCallback() {
                    @Override
                    public void prepare() {

                    }

                    @Override
                    public void error() {
                        Toasts.toastID(context, R.string.play_music_failed);
                    }

                    @Override
                    public void callback(MediaPlayer mediaPlayer) {

                    }
                });
            }

        });
        mTvAmPhonogram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the English phonogram, but with the American audio; both taps share mp.
                Utility.startMedia(mp, seekWordBean.getAmericaAudio(), new Utility.MediaCallback() {
                    @Override
                    public void prepare() {

                    }

                    @Override
                    public void error() {
                        Toasts.toastID(context, R.string.play_music_failed);
                    }

                    @Override
                    public void callback(MediaPlayer mediaPlayer) {

                    }
                });
            }
        });

    }
}
