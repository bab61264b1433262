/*
 * Plays, one at a time, the audio of subtitle clips that contain a looked-up word, taken from the
 * SeekWordBean passed in the starting intent. initData shows a loading animation and renders the
 * word's HTML paraphrase. Then setAudioData fills the screen for the clip at playIndex, and
 * playMusic starts that clip's audio and hides the animation. Each clip plays three times, counted
 * in playCount, before nextMusic moves on, wrapping back to the first clip. A playback error sets
 * isError, which halts the automatic repeat and advance until previous or next is pressed.
 */
package com.dranoro.rrdict.ui.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.bumptech.glide.Glide;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.seekword.CurrentSubtitle;
import com.dranoro.rrdict.mode.seekword.NextSubtitle;
import com.dranoro.rrdict.mode.seekword.PrevSubtitle;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

public class AudioPlayActivity extends BaseActivity{


    @BindView(id = R.id.back_img, click = true)
    private ImageView mImgback;
    @BindView(id = R.id.audio_title)
    private TextView mTvAudioTitle;
    @BindView(id = R.id.audio_play_word_tv)
    private TextView mTvAudioWord;
    @BindView(id = R.id.audio_play_paraphrase_tv)
    private TextView mTvAudioParaphrase;
    @BindView(id = R.id.audio_share_img, click = true)
    private ImageView mImgAudioShare;
    @BindView(id = R.id.audio_play_pic_img)
    private ImageView mImgAudioPic;
    @BindView(id = R.id.audio_play_img,click = true)
    private ImageView mImgAudioPlay;
    @BindView(id = R.id.audio_previous_img, click = true)
    private ImageView mImgAudioPrevious;
    @BindView(id = R.id.audio_prev_title)
    private TextView mTvAudioPrevTitle;
    @BindView(id = R.id.audio_current_en_title)
    private MagicTextView mTvAudioCurrentTitleEN;
    @BindView(id = R.id.audio_current_cn_title)
    private MagicTextView mTvAudioCurrentTitleCN;
    @BindView(id = R.id.audio_next_img, click = true)
    private ImageView mImgAudioNext;
    @BindView(id = R.id.audio_next_title)
    private TextView mTvAudioNextTitle;
    private MediaPlayer myMediaPlayer;
    /**
     * Index of the shown clip in seekWordBean.getSubtitles(). previousVideo and nextMusic wrap it
     * around both ends so setAudioData can read that entry.
     */
    private int playIndex = 0;
    private boolean isCircle=false;
    @BindView(id = R.id.all_layout)
    private RelativeLayout mLayoutAll;
    @BindView(id = R.id.layout_load_img, click = true)
    private ImageView mImgLayoutLoad;
    private AnimationDrawable anim;
    private SeekWordBean seekWordBean;
    /**
     * Set by a playback error. While it is true the completion logic neither repeats nor advances,
     * and onDestroy skips stopping the player; the previous and next buttons clear it.
     */
    private boolean isError=false;
    private SQLiteDB db;
    /**
     * The clip at playIndex, set by setAudioData; it stays null when the subtitle list is empty.
     */
    private Subtitle subtitle;
    /**
     * Screen size in pixels, filled in initData. setAudioData sizes the screenshot from its width,
     * and the share button passes it to Utility.addToNote.
     */
    private Point point;
    //当前字幕音频已播放的次数
    int playCount = 1;



    @Override
    public void setRootView() {
        // requestWindowFeature has to run before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //屏幕一直亮

        setContentView(R.layout.activity_audio_play);
    }

    @Override
    public void initData() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
         point = new Point();

        // Opened with the application's database config; it is used only when the share button
        // adds the word to notes.
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);


        // This must run before setAudioData, which reads point.x to size the screenshot.
        wm.getDefaultDisplay().getSize(point);
        // The loading animation stays visible until playMusic runs for the first time (with no
        // subtitles, until the end of initData).
        mLayoutAll.setVisibility(View.GONE);
        mImgLayoutLoad.setVisibility(View.VISIBLE);
        mImgLayoutLoad.setBackgroundResource(R.drawable.video_load_animation);
        anim = (AnimationDrawable) mImgLayoutLoad.getBackground();
        anim.start();
        myMediaPlayer = new MediaPlayer();
        // The SeekWordBean extra is required: getWord is called on it at once, so a missing extra
        // fails with a NullPointerException.
        seekWordBean = (SeekWordBean) getIntent().getSerializableExtra("SeekWordBean");
        mTvAudioWord.setText(seekWordBean.getWord());
        mTvAudioParaphrase.setText(Html.fromHtml(seekWordBean.getParaphrase()));
        mTvAudioParaphrase.setMovementMethod(LinkMovementMethod.getInstance());//注意设置可点击，由于网页链接
        CharSequence text = mTvAudioParaphrase.getText();
        // The rebuilding below runs only when the view holds its text as a Spannable.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) mTvAudioParaphrase.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans drops every span copied from the HTML, including styles such as bold.
            // Only the link ranges are put back, as MyURLSpan.
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTvAudioParaphrase.setText(style);
        }
        setAudioData();
        // An empty subtitle list leaves subtitle null: the word is shown with no clip to play.
        if (subtitle != null) {
            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
        } else {
            anim.stop();
            mLayoutAll.setVisibility(View.VISIBLE);
            mImgLayoutLoad.setVisibility(View.GONE);
        }
        super.initData();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
            case R.id.audio_previous_img:
                // Clearing the flag lets the repeat-and-advance logic run again for the newly
                // chosen clip.
                isError = false;
                previousVideo();
                Utility.setVideoChangeClickWait(mImgAudioPrevious);
                break;
            //下一条
            case R.id.audio_next_img:
                isError = false;
                nextMusic();
                Utility.setVideoChangeClickWait(mImgAudioNext);
                break;
            case R.id.audio_play_img:
                // The icon shows audio_play while playback is paused and audio_pause while it is
                // playing.
                if (myMediaPlayer.isPlaying()) {
                    mImgAudioPlay.setImageResource(R.drawable.audio_play);
                    myMediaPlayer.pause();
                } else {
                    mImgAudioPlay.setImageResource(R.drawable.audio_pause);
                    myMediaPlayer.start();
                }
                break;
            case R.id.audio_share_img:
                // The word and the paraphrase go to Utility.addToNote as plain text, together with
                // the database and the screen size.
                String word = mTvAudioWord.getText().toString();
                String paraphrase = mTvAudioParaphrase.getText().toString();
                Utility.addToNote(this, db, point, word, paraphrase);
                break;

        }
        super.widgetClick(v);
    }

    private void playMusic(String path) {

        // Every call hides the loading view, so the first call ends the animation that initData
        // started.
        anim.stop();
        mLayoutAll.setVisibility(View.VISIBLE);
        mImgLayoutLoad.setVisibility(View.GONE);
        Utility.startMedia(myMediaPlayer, path, new Utility.MediaCallback() {
            @Override
            public void prepare() {

            }

            @Override
            public void error() {
                // This blocks the repeat and advance in callback until a previous or next press
                // clears the flag.
                isError = true;
                Toasts.toastID(AudioPlayActivity.this, R.string.play_music_failed);
            }

            @Override
            public void callback(MediaPlayer mediaPlayer) {
                //每条音频播放三次后切换到下一条
                if (!isError) {
                    // Worked count: the first play runs with playCount 1. Callbacks raise it to 2
                    // and then 3, each time replaying the same clip. At 4 it is reset to 1 and
                    // nextMusic advances, which gives three plays per clip.
                    playCount++;
                    if (!isCircle) {
                        if (playCount < 4) {
                            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                        }else {
                            playCount=1;
                            nextMusic();
                        }
                    } else {
                        // With isCircle set, each clip plays once before moving on.
                        nextMusic();
                    }
                }

            }
        });
    }

    private void previousVideo() {
        // Moves back one clip, wrapping from the first to the last: with five clips, index 0
        // becomes -1 and then 4.
        playIndex--;
        if (!seekWordBean.getSubtitles().isEmpty()){
            if (playIndex<0){
                playIndex = seekWordBean.getSubtitles().size() - 1;
            }
            setAudioData();
            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
        }
    }


    /**
     * 切换到下一条字幕并播放其音频，到末尾后从第一条重新开始
     */
    private void nextMusic(){
        if (!seekWordBean.getSubtitles().isEmpty()){
            playIndex++;
            // Past the last clip the index wraps to 0: with three clips, index 2 becomes 3 and
            // then 0. The pause icon is set only when no wrap occurs.
            if (playIndex < seekWordBean.getSubtitles().size()){
                mImgAudioPlay.setImageResource(R.drawable.audio_pause);
            }else {
                playIndex =0;
            }
            setAudioData();
            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
        }
    }

    private void setAudioData(){
        //重置控件值
        mTvAudioNextTitle.setText("");
        mTvAudioPrevTitle.setText("");
        mTvAudioCurrentTitleCN.setText("");
        mTvAudioCurrentTitleEN.setText("");
        //选择不同的XxxSubtitle
        if (seekWordBean.getSubtitles().isEmpty()){
            this.nextMusic();
        }else{
        subtitle = seekWordBean.getSubtitles().get(playIndex);
        PrevSubtitle prevSubtitle = subtitle.getPrevSubtitle();
        final CurrentSubtitle currentSubtitle = subtitle.getCurrentSubtitle();
        NextSubtitle nextSubtitle = subtitle.getNextSubtitle();
        int width = point.x + 2; //get screen width and +2
        String[] s = currentSubtitle.getWh().split("\\*");
        // getWh holds width and height as W*H. The height keeps that ratio at the new width by
        // multiplying before the integer division: for 640*360 on a 1080-pixel screen, width is
        // 1082 and height is 360*1082/640 = 608. A value without two numbers fails to parse, and a
        // width of 0 throws ArithmeticException.
        int height = Integer.parseInt(s[1]) * width / Integer.parseInt(s[0]);
        //Reset width and height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                height);
        // The new params replace those from the layout file, so the rule placing the image under
        // audio_word_layout has to be added again.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.audio_word_layout);
        mImgAudioPic.setLayoutParams(layoutParams);

        //延迟200毫秒加载字幕截图
        mImgAudioPic.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task captures currentSubtitle, so it loads the screenshot of the
                // clip that was current when the task was scheduled. On Wi-Fi it loads
                // getSubImgWifi, otherwise getSubImg.
                if (SystemTool.isWiFi(AudioPlayActivity.this.getApplicationContext())){
                    Glide.with(AudioPlayActivity.this.getApplicationContext())
                            .load(currentSubtitle.getSubImgWifi())
                            .placeholder(R.drawable.img_loading_bg)
                            .error(R.drawable.img_loading_bg)
                            .crossFade()
                            .into(mImgAudioPic);
                }else {
                    Glide.with(AudioPlayActivity.this.getApplicationContext())
                            .load(currentSubtitle.getSubImg())
                            .placeholder(R.drawable.img_loading_bg)
                            .error(R.drawable.img_loading_bg)
                            .crossFade()
                            .into(mImgAudioPic);
                }
             }
        },200);
        mTvAudioTitle.setText(subtitle.getVideoName());
        // A null previous or next subtitle leaves its view blank from the reset above.
        if (prevSubtitle != null){
            mTvAudioPrevTitle.setText(ignorB(prevSubtitle.getOriginal() +
                    "\r\n" +
                    prevSubtitle.getTranslation()));
        }
        // setHighLight receives both the text with the em markers removed and the original text
        // that still contains them.
        mTvAudioCurrentTitleEN.setHighLight(ignorB(currentSubtitle.getOriginal()),
                currentSubtitle.getOriginal());
        mTvAudioCurrentTitleCN.setHighLight(ignorB(currentSubtitle.getTranslation()),
                currentSubtitle.getTranslation());
        if (nextSubtitle!=null){
            mTvAudioNextTitle.setText(ignorB(nextSubtitle.getOriginal() + "\r\n" +
                    nextSubtitle.getTranslation()));
        }
        }


    }

    //去掉<em>和</em>标签
    private String ignorB(String text){
        // Only these two exact markers are removed and any other tag stays, so 'a <em>cat</em>'
        // becomes 'a cat'. A null text throws NullPointerException.
        return text.replace("<em>", "").replace("</em>","");
    }

    @Override
    protected void onDestroy() {
        // After a playback error the stop call is skipped. Stop and release are each wrapped in a
        // catch, so a player in a bad state cannot keep super.onDestroy from running.
        if (!isError) {
            try {
                if (myMediaPlayer.isPlaying()) {
                    myMediaPlayer.stop();
                }
            } catch (Exception e) {
            }
        }
        // Released after an error too, or the native player would leak.
        try {
            myMediaPlayer.release();
        } catch (Exception e) {
        }
        myMediaPlayer = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing also switches the icon to play. onRestart resumes nothing, so playback continues
        // only after the play button is tapped.
        if (myMediaPlayer.isPlaying()){
            mImgAudioPlay.setImageResource(R.drawable.audio_play);
            myMediaPlayer.pause();
        }
            super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Replaces each URLSpan in the paraphrase. It keeps the address, does nothing on click, and
     * draws the text white without an underline, so links look like plain text.
     */
    private class MyURLSpan extends ClickableSpan{
        private String mUrl;

        MyURLSpan(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View widget) {
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(AudioPlayActivity.this.getResources().getColor(R.color.white));
        }
    }

}
