/*
 * Runs the first study step for one word. It shows the word, its phonetics and paraphrase, speaks
 * a synthesized reading, prompts the learner, records them through a speech evaluator and scores
 * the attempt. A click on the play area chains synthesizer callbacks into startRecord. A 100 ms
 * timer posts ticks to recordHandler, which advances the record progress and stops evaluation
 * after 50 ticks, and mEvaluatorListener parses the XML result to choose a spoken reply. A good
 * score, or a third scored attempt, marks step 1 passed in every matching word-book row through
 * setPass, while lower scores replay the saved recording. canClickPlay is the shared reset back to
 * idle, and init must run before any click or tick because it creates the evaluator, synthesizer,
 * player, views and timer.
 */
package com.dranoro.rrdict.ui.fragment.study;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.ui.widget.CircleProgress;
import com.dranoro.rrdict.ui.widget.ReadAnimDialog;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;
import org.xml.sax.SAXException;

/**
 * Receives clicks from the bound layouts declared with click = true and from the four text views
 * registered in init. isRecordComplete is the flag shared by clicks, timer ticks and evaluator
 * callbacks: true means no recording is in progress.
 */
public class StudyFirstFragment extends BaseFragment implements View.OnClickListener {


    //布局
    @BindView(id = R.id.play_progress)
    private CircleProgress mProgressPlay;
    @BindView(id = R.id.play_img)
    private ImageView mImgPlay;
    /**
     * click = true routes taps here to onClick, where the play_layout case starts the read-along
     * chain. canClickPlay makes it clickable again.
     */
    @BindView(id = R.id.play_layout, click = true)
    private RelativeLayout mLayoutPlay;
    @BindView(id = R.id.gif_playing)
    private ImageView mImgGif;

    //初始化录音进度条
    @BindView(id = R.id.record_progress)
    private CircleProgress mProgressRecord;
    @BindView(id = R.id.record_img)
    private ImageView mImgRecord;
    /**
     * Clicking this layout only has an effect while a recording runs, where it acts as a manual
     * stop.
     */
    @BindView(id = R.id.record_layout, click = true)
    private RelativeLayout mLayoutRecord;


    /**
     * Stage markers step1 to step3 get the setep_y background when the matching step flag on the
     * word-book row is 1. init hides step2 and step3 when the word has no subtitles.
     */
    @BindView(id = R.id.step1)
    private ImageView step1;
    @BindView(id = R.id.step2)
    private ImageView step2;
    @BindView(id = R.id.step3)
    private ImageView step3;

    //变量
    private TextView mTvWord;
    private TextView mTvAmPhonogram;
    private TextView mTvEnPhonogram;
    private TextView mTvParaphrase;
    /**
     * Counts 100 ms timer ticks since startRecord, not real seconds, so the 50-tick limit in
     * recordHandler is about 5 seconds.
     */
    private int seconds = 0;
    private SpeechEvaluator mSpeechEvaluator;
    private DecimalFormat df = new DecimalFormat("0.0");
    /**
     * Set to false only by startRecord. It is set back to true by canClickPlay, by the tick
     * timeout, by onHide and by the zero-score retry path.
     */
    private boolean isRecordComplete = true;
    private SpeechSynthesizer mTts;
    private ReadAnimDialog dialog;
    /**
     * File the evaluator writes its WAV recording to; the low-score branch replays it.
     */
    private String recordPath;
    /**
     * Released on hide and on destroy; onHiddenChanged creates a fresh one when the fragment is
     * shown again.
     */
    private MediaPlayer mp;
    private SeekWordBean seekWordBean;
    private ProgressDialog progressDialog;
    private AnimationDrawable anim;
    /**
     * Number of attempts with a nonzero score. Only the completion of the good-read prompt resets
     * it to 0.
     */
    private int readNum = 0;
    private SQLiteDB db;
    private WordBookBean wordBookBean;
    /**
     * All rows matching word; setPass updates every one of them, while wordBookBean is the first
     * row and is only read for step marks.
     */
    private List<WordBookBean> wordBookBeans;
    /**
     * Query key taken from the "word" argument. The recording path and the evaluation text use
     * seekWordBean.getWord() instead.
     */
    private String word;


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = View.inflate(getActivity(), R.layout.fragment_study_first, null);
        isPrepared = true;
        return view;
    }

    private boolean isPrepared;
    private View view;

    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            init(view);
        } else if (wordBookBean != null) {
            wordBookBean = db.queryOne(WordBookBean.class, "word=?", new String[]{word});
            if (wordBookBean.getStep1() == 1) {
                step1.setBackgroundResource(R.drawable.setep_y);
            }
            if (wordBookBean.getStep2() == 1) {
                step2.setBackgroundResource(R.drawable.setep_y);
            }
            if (wordBookBean.getStep3() == 1) {
                step3.setBackgroundResource(R.drawable.setep_y);
            }
        }
    }

    @Override
    protected void initWidget(View parentView) {
        mFace = Typeface.createFromAsset(getActivity().getAssets(), "font/phonetic.ttf");
        lazyLoad();
        super.initWidget(parentView);
    }

    @Override
    protected void onHide() {
        if (mTts != null && mp != null && recordHandler != null) {
            mTts.stopSpeaking();
            mSpeechEvaluator.cancel();
            // If a recording is still in progress, it cancels it and returns the record button to
            // its idle look.
            if (mSpeechEvaluator != null && mSpeechEvaluator.isEvaluating()) {
                isRecordComplete = true;
                mSpeechEvaluator.cancel();
                mProgressRecord.setProgress(0);
                mImgRecord.setImageResource(R.drawable.record_grey_icon);
            }

            // stop, reset and release can throw IllegalStateException depending on the player's
            // state; the catch lets the rest of the cleanup continue.
            try {
                mp.stop();
                mp.reset();
                mp.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Cancelling here stops ticks for good, because only init creates the timer and task.
            if (task != null) {
                task.cancel();
                timer.cancel();
                timer.purge();
            }
            mImgGif.setVisibility(View.GONE);
            recordHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Requires arguments holding a Serializable "seekWordBean" and a "word" string, and at least
     * one WordBookBean row for that word, because get(0) is read unconditionally.
     */
    protected void init(View view) {
        //初始化播放进度条
        mProgressPlay.setMaxProgress(100);
        mProgressPlay.setProgress(0);
        //初始化录音进度条
        mProgressRecord.setMaxProgress(50);
        mProgressRecord.setProgress(0);
        //取出单词和单词图书
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        seekWordBean = (SeekWordBean) getArguments().getSerializable("seekWordBean");
        word = getArguments().getString("word");
        wordBookBeans = db.query(WordBookBean.class, "word=?", new String[]{word});
        wordBookBean = wordBookBeans.get(0);
        // With no subtitles only step 1 applies. setPass uses the same test to mark the word
        // learned after step 1 alone.
        if (seekWordBean.getSubtitles().isEmpty()) {
            step2.setVisibility(View.GONE);
            step3.setVisibility(View.GONE);
        }
        //修改阶段
        if (wordBookBean.getStep1() == 1) {
            step1.setBackgroundResource(R.drawable.setep_y);
        }
        if (wordBookBean.getStep2() == 1) {
            step2.setBackgroundResource(R.drawable.setep_y);
        }
        if (wordBookBean.getStep3() == 1) {
            step3.setBackgroundResource(R.drawable.setep_y);
        }
        //评测启动
        mSpeechEvaluator = SpeechEvaluator.createEvaluator(getActivity(), null);
        mSpeechEvaluator.setParameter(SpeechConstant.LANGUAGE, "en_us");
        mSpeechEvaluator.setParameter(SpeechConstant.ISE_CATEGORY, "read_word");
        mSpeechEvaluator.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
        // 设置最长录音时间
        mSpeechEvaluator.setParameter(SpeechConstant.KEY_SPEECH_TIMEOUT, "-1");
        // 设置开始录音后，多长时间后没有说话自动停止录音
        mSpeechEvaluator.setParameter(SpeechConstant.VAD_BOS, "5000");
        // 设置说话结束后，多长时间静音自动停止录音
        mSpeechEvaluator.setParameter(SpeechConstant.VAD_EOS, "5000");
        // Plain level yields XML text; onResult reads the value attribute of a total_score element
        // directly under the root.
        mSpeechEvaluator.setParameter(SpeechConstant.RESULT_LEVEL, "plain");
        // 设置音频保存格式支持pcm、wav，不区分大小写（默认pcm）
        mSpeechEvaluator.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // 设置录音保存路径，保存格式仅支持pcm、wav，此路径有可读写权限即可，如不传入该参数，则不保存录音
        recordPath = Constants.RECORD_PATH + "/" + seekWordBean.getWord() + ".wav";
        mSpeechEvaluator.setParameter(SpeechConstant.ISE_AUDIO_PATH, recordPath);
        //播放启动
        mTts = SpeechSynthesizer.createSynthesizer(getActivity(), null);
        // 设置合成音量
        mTts.setParameter(SpeechConstant.VOLUME, "90");
        // 设置引擎类型
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        // 设置发音人
        mTts.setParameter(SpeechConstant.VOICE_NAME, seekWordBean.getVoiceName());
        //讯飞朗读速度
        mTts.setParameter(SpeechConstant.SPEED, seekWordBean.getTtsSpeed());
        //进度条初始化
        dialog = new ReadAnimDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Non-cancelable wait dialog shown after evaluation is stopped. onResult, on the last
        // chunk, or onError closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在评测，请稍后...");
        progressDialog.setCancelable(false);
        //取值
        mTvWord = (TextView) view.findViewById(R.id.tv_word);
        mTvEnPhonogram = (TextView) view.findViewById(R.id.tv_en_phonogram);
        mTvAmPhonogram = (TextView) view.findViewById(R.id.tv_am_phonogram);
        mTvParaphrase = (TextView) view.findViewById(R.id.tv_paraphrase);
        //音频播放
        mp = new MediaPlayer();
        mTvEnPhonogram.setTypeface(mFace);
        mTvAmPhonogram.setTypeface(mFace);

        // tv_word and tv_paraphrase open the lookup screen, and the two phonogram views play their
        // audio.
        mTvWord.setOnClickListener(this);
        mTvParaphrase.setOnClickListener(this);
        mTvEnPhonogram.setOnClickListener(this);
        mTvAmPhonogram.setOnClickListener(this);
        //定时器
        timer = new Timer();
        // The TimerTask runs on the timer's own thread, so it only posts message 1 and leaves all
        // UI work to recordHandler.
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = recordHandler.obtainMessage();
                message.what = 1;
                recordHandler.sendMessage(message);
            }
        };
        // Ticks start immediately and repeat every 100 ms for as long as the timer lives.
        // recordHandler ignores them unless a recording is in progress.
        timer.schedule(task, 0, 100);
        // 赋值
        setData();
        // Puts the controls in the idle state: play enabled with a full ring and the record button
        // grey.
        canClickPlay();
        // Glide loads the animated drawable into mImgGif and caches its source data; visibility
        // alone decides when the animation shows.
        Glide.with(RRApplication.getContext()).load(R.drawable.gif_playing).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mImgGif);
    }

    private TimerTask task;
    private Timer timer;

    //赋值
    private void setData() {
        // Each phonogram view is hidden when its phonetic text is empty; otherwise it shows the
        // localized label followed by the phonetics.
        if (seekWordBean != null) {
            mTvWord.setText(seekWordBean.getWord());
            if (StringUtils.isEmpty(seekWordBean.getEnglishPhonogram())) {
                mTvEnPhonogram.setVisibility(View.GONE);
            } else {
                mTvEnPhonogram.setText(getString(R.string.English) + seekWordBean.getEnglishPhonogram());
            }
            if (StringUtils.isEmpty(seekWordBean.getAmericaPhonogram())) {
                mTvAmPhonogram.setVisibility(View.GONE);
            } else {
                mTvAmPhonogram.setText(getString(R.string.America) + seekWordBean.getAmericaPhonogram());
            }
            mTvParaphrase.setText(seekWordBean.getParaphrase());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Disabling the play layout prevents a second chain from starting while one runs. The
            // chain speaks the word, then the tip prompt, then records, and canClickPlay later
            // re-enables play.
            case R.id.play_layout:
                mImgGif.setVisibility(View.VISIBLE);
                mLayoutPlay.setClickable(false);
                mProgressPlay.setProgress(0);
                mImgPlay.setImageResource(R.drawable.my_record_grey_icon);
                // The voice is reset because an earlier tip utterance may have left the tip voice
                // selected.
                mTts.setParameter(SpeechConstant.VOICE_NAME, seekWordBean.getVoiceName());
                mTts.startSpeaking(seekWordBean.getTts(), new SynthesizerListener() {
                    @Override
                    public void onSpeakBegin() {

                    }

                    @Override
                    public void onBufferProgress(int i, int i1, int i2, String s) {

                    }

                    @Override
                    public void onSpeakPaused() {

                    }

                    @Override
                    public void onSpeakResumed() {

                    }

                    @Override
                    public void onSpeakProgress(int i, int i1, int i2) {

                    }

                    @Override
                    public void onCompleted(SpeechError speechError) {
                        // onCompleted is called whether or not speechError is set, so the prompt
                        // follows even a failed word reading.
                        mTts.setParameter(SpeechConstant.VOICE_NAME, seekWordBean.getTipVoiceName());
                        mTts.startSpeaking("请跟我一起读", new SynthesizerListener() {
                            @Override
                            public void onSpeakBegin() {

                            }

                            @Override
                            public void onBufferProgress(int i, int i1, int i2, String s) {

                            }

                            @Override
                            public void onSpeakPaused() {

                            }

                            @Override
                            public void onSpeakResumed() {

                            }

                            @Override
                            public void onSpeakProgress(int i, int i1, int i2) {

                            }

                            @Override
                            public void onCompleted(SpeechError speechError) {
                                try {
                                    // Pauses the callback thread for 200 ms between the end of the
                                    // prompt and the start of recording.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                startRecord();
                                mImgGif.setVisibility(View.GONE);
                            }

                            @Override
                            public void onEvent(int i, int i1, int i2, Bundle bundle) {

                            }
                        });
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {

                    }
                });
                break;
            // Both views open SeekWordActivity with the displayed word passed as the "word" extra.
            case R.id.tv_word:
            case R.id.tv_paraphrase:
                Intent intent = new Intent(getActivity(), SeekWordActivity.class);
                intent.putExtra("word", seekWordBean.getWord());
                startActivity(intent);
                break;
            case R.id.record_layout:
                // canClickPlay runs first and sets isRecordComplete true, so later ticks stop
                // counting. stopEvaluating then requests the result, which arrives in
                // mEvaluatorListener while the wait dialog is shown.
                if (!isRecordComplete) {
                    canClickPlay();
                    mSpeechEvaluator.stopEvaluating();
                    progressDialog.show();
                }
                break;
            case R.id.tv_en_phonogram:
                // Records an analytics event, then streams the English pronunciation through play.
                MobclickAgent.onEvent(getActivity(), "word_book_play_audio");
                play(seekWordBean.getEnglishAudio());
                break;
            case R.id.tv_am_phonogram:
                MobclickAgent.onEvent(getActivity(), "word_book_play_audio");
                play(seekWordBean.getAmericaAudio());
                break;
        }
    }

    //录音计时，超时后停止评测
    Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!isRecordComplete) {
                    seconds++;
                    if (seconds <= 50) {
                        mProgressRecord.setProgress(seconds);
                    } else {
                        isRecordComplete = true;
                        mSpeechEvaluator.stopEvaluating();
                        progressDialog.show();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    //分数判断
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            // Intermediate results are ignored; only the final chunk is parsed and acted on.
            if (isLast) {
                progressDialog.cancel();
                InputStream in = new ByteArrayInputStream(evaluatorResult.getResultString().getBytes());
                //得到result中的score
                Logs.i(evaluatorResult.getResultString());
                SAXReader reader = new SAXReader();
                // 禁止解析外部实体
                try {
                    // If the parser rejects one of these features, the SAXException is caught and
                    // parsing continues with the parser's default setting.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    e.printStackTrace();
                }
                // Only direct children of the root are searched, and the last total_score found
                // wins. With none found the score stays 0.
                float score = 0;
                try {
                    Document document = reader.read(in);
                    Element root = document.getRootElement();
                    List<Element> listElements = root.elements();
                    for (Element elements : listElements) {
                        if (elements.getName().equals("total_score")) {
                            score = Float.parseFloat(elements.attributeValue("value"));
                        }
                    }
                    // A zero score gets the retry prompt and a reset to idle. readNum is not
                    // incremented, so it does not count toward the three attempts.
                    if (score == 0) {
                        mTts.setParameter(SpeechConstant.VOICE_NAME, seekWordBean.getTipVoiceName());
                        mTts.startSpeaking("没听清楚，再来一遍", new SynthesizerListener() {
                            @Override
                            public void onSpeakBegin() {

                            }

                            @Override
                            public void onBufferProgress(int i, int i1, int i2, String s) {

                            }

                            @Override
                            public void onSpeakPaused() {

                            }

                            @Override
                            public void onSpeakResumed() {

                            }

                            @Override
                            public void onSpeakProgress(int i, int i1, int i2) {

                            }

                            @Override
                            public void onCompleted(SpeechError speechError) {
                                isRecordComplete = true;
                                mSpeechEvaluator.cancel();
                                mProgressRecord.setProgress(0);
                                mImgRecord.setImageResource(R.drawable.record_grey_icon);
                                canClickPlay();
                            }

                            @Override
                            public void onEvent(int i, int i1, int i2, Bundle bundle) {

                            }
                        });
                    } else {
                        readNum++;
                        // For example, a score of 4.0 passes at once. Scores of 3.5 on the first
                        // and second attempts replay the recording, and a third 3.5 makes readNum
                        // 3 and passes. Because only a good read resets readNum, every later low
                        // score also takes the pass branch.
                        if (score >= 3.8f) {
                            mTts.setParameter(SpeechConstant.VOICE_NAME, seekWordBean.getTipVoiceName());
                            mTts.startSpeaking("读得很好", new SynthesizerListener() {
                                @Override
                                public void onSpeakBegin() {

                                }

                                @Override
                                public void onBufferProgress(int i, int i1, int i2, String s) {

                                }

                                @Override
                                public void onSpeakPaused() {

                                }

                                @Override
                                public void onSpeakResumed() {

                                }

                                @Override
                                public void onSpeakProgress(int i, int i1, int i2) {

                                }

                                @Override
                                public void onCompleted(SpeechError speechError) {
                                    readNum = 0;
                                    canClickPlay();
                                }

                                @Override
                                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                                }
                            });
                            // setPass runs right away and does not wait for the prompt; it also
                            // calls canClickPlay, so play is enabled while the prompt is still
                            // speaking.
                            setPass();
                            step1.setBackgroundResource(R.drawable.setep_y);
                        } else {
                            if (readNum >= 3) {
                                mTts.setParameter(SpeechConstant.VOICE_NAME, seekWordBean.getTipVoiceName());
                                mTts.startSpeaking("你可以进入下一步了", new SynthesizerListener() {
                                    @Override
                                    public void onSpeakBegin() {

                                    }

                                    @Override
                                    public void onBufferProgress(int i, int i1, int i2, String s) {

                                    }

                                    @Override
                                    public void onSpeakPaused() {

                                    }

                                    @Override
                                    public void onSpeakResumed() {

                                    }

                                    @Override
                                    public void onSpeakProgress(int i, int i1, int i2) {

                                    }

                                    // Nothing is needed here because setPass has already returned
                                    // the controls to idle.
                                    @Override
                                    public void onCompleted(SpeechError speechError) {

                                    }

                                    @Override
                                    public void onEvent(int i, int i1, int i2, Bundle bundle) {

                                    }
                                });
                                setPass();
                                step1.setBackgroundResource(R.drawable.setep_y);
                            } else {
                                // A low score with fewer than three attempts plays the learner's
                                // own recording. play then speaks the word again and asks for more
                                // practice.
                                File file = new File(recordPath);
                                if (file.exists()) {
                                    play(recordPath);
                                } else {
                                    // Without a saved file the controls reset to idle and a toast
                                    // reports the missing recording.
                                    canClickPlay();
                                    Toasts.toastTxt(getActivity(), getString(R.string.no_such_recoder));
                                }
                            }
                        }
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            Logs.i(speechError.getErrorDescription());
            progressDialog.cancel();
            // No result follows an error, so play is enabled again and the recording ends here.
            canClickPlay();
            Toasts.toastTxt(getActivity(), speechError.getErrorDescription());
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    //标记该阶段已通过
    private void setPass() {
        canClickPlay();
        for (WordBookBean wordBookBean : wordBookBeans) {
            wordBookBean.setStep1(1);
            if (seekWordBean.getSubtitles().isEmpty()) {
                wordBookBean.setLearned(1);
                getActivity().sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
            } else if (wordBookBean.getStep2() == 1 && wordBookBean.getStep3() == 1) {
                wordBookBean.setLearned(1);
                getActivity().sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
            }
            // Stores the current time in whole seconds since the epoch as an int.
            wordBookBean.setLearnTime((int) (System.currentTimeMillis() / 1000));
            // Every change sets the sync field to 0 before the row is written back.
            wordBookBean.setSync(0);
            db.update(wordBookBean);
        }
    }

    //播放
    private void play(String path) {
        mImgGif.setVisibility(View.GONE);
        if (!SystemTool.checkNet(getActivity())) {
            Toasts.toastID(getActivity(), R.string.no_net);
        } else {
            if (!StringUtils.isEmpty(path)) {
                mImgGif.setVisibility(View.VISIBLE);
                // When Utility.startMedia calls callback, the word is spoken again and then the
                // practice prompt, and that prompt's completion returns the controls to idle.
                // error() also returns them to idle and shows a toast.
                Utility.startMedia(mp, path,
                        new Utility.MediaCallback() {
                            @Override
                            public void callback(MediaPlayer mp) {
                                // Switches back to the word voice, since the previous utterance
                                // used the tip voice.
                                mTts.setParameter(SpeechConstant.VOICE_NAME, seekWordBean.getVoiceName());
                                mTts.startSpeaking(seekWordBean.getTts(), new SynthesizerListener() {
                                    @Override
                                    public void onSpeakBegin() {

                                    }

                                    @Override
                                    public void onBufferProgress(int i, int i1, int i2, String s) {

                                    }

                                    @Override
                                    public void onSpeakPaused() {

                                    }

                                    @Override
                                    public void onSpeakResumed() {

                                    }

                                    @Override
                                    public void onSpeakProgress(int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onCompleted(SpeechError speechError) {
                                        mTts.setParameter(SpeechConstant.VOICE_NAME, seekWordBean.getTipVoiceName());
                                        mTts.startSpeaking("请再练一下", new SynthesizerListener() {
                                            @Override
                                            public void onSpeakBegin() {

                                            }

                                            @Override
                                            public void onBufferProgress(int i, int i1, int i2, String s) {

                                            }

                                            @Override
                                            public void onSpeakPaused() {

                                            }

                                            @Override
                                            public void onSpeakResumed() {

                                            }

                                            @Override
                                            public void onSpeakProgress(int i, int i1, int i2) {

                                            }

                                            @Override
                                            public void onCompleted(SpeechError speechError) {
                                                mImgGif.setVisibility(View.GONE);
                                                canClickPlay();
                                            }

                                            @Override
                                            public void onEvent(int i, int i1, int i2, Bundle bundle) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onEvent(int i, int i1, int i2, Bundle bundle) {

                                    }
                                });
                            }

                            @Override
                            public void prepare() {

                            }

                            @Override
                            public void error() {
                                canClickPlay();
                                mImgGif.setVisibility(View.GONE);
                                Toasts.toastID(getActivity(), R.string.play_music_failed);
                            }
                        });
            }
        }
    }

    /**
     * The idle-state reset shared by every path that ends a read-along. It clears the recording
     * flag so ticks are ignored, fills the play ring and greys the record button, but it does not
     * stop the evaluator itself.
     */
    private void canClickPlay() {
        mImgGif.setVisibility(View.GONE);
        mLayoutPlay.setClickable(true);
        mProgressPlay.setProgress(100);
        mImgPlay.setImageResource(R.drawable.my_record_icon);
        isRecordComplete = true;
        mProgressRecord.setProgress(0);
        mImgRecord.setImageResource(R.drawable.record_grey_icon);

    }

    private void startRecord() {
        // The tick counter is cleared before the flag is lowered, so the first tick after this
        // call counts as 1.
        seconds = 0;
        isRecordComplete = false;
        mImgRecord.setImageResource(R.drawable.record_icon);
        mProgressRecord.setMaxProgress(50);
        mProgressRecord.setProgress(0);
        // The evaluation text is a [word] header line followed by the word, for the read_word
        // category set in init. Results go to mEvaluatorListener.
        mSpeechEvaluator.startEvaluating("[word]\r\n" + seekWordBean.getWord(), null, mEvaluatorListener);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // When hidden, speech and playback stop, the player is released and pending ticks are
        // dropped. When shown, a new player replaces it and step marks are refreshed from the
        // database.
        if (hidden) {
            mTts.stopSpeaking();
            try {
                mp.stop();
                mp.reset();
                mp.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mImgGif.setVisibility(View.GONE);
            // The timer keeps running while hidden, so new ticks are still posted; they act only
            // while a recording is in progress.
            recordHandler.removeCallbacksAndMessages(null);
        } else {
            // A new player is needed because the hidden branch released the old one, and a
            // released MediaPlayer cannot be reused.
            mp = new MediaPlayer();
            wordBookBean = db.queryOne(WordBookBean.class, "word=?", new String[]{word});
            if (wordBookBean.getStep1() == 1) {
                step1.setBackgroundResource(R.drawable.setep_y);
            }
            if (wordBookBean.getStep2() == 1) {
                step2.setBackgroundResource(R.drawable.setep_y);
            }
            if (wordBookBean.getStep3() == 1) {
                step3.setBackgroundResource(R.drawable.setep_y);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        try {
            recordHandler.removeCallbacksAndMessages(null);
            timer.cancel();
            timer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        if (mTts != null) {
            try {
                if (mTts.isSpeaking()) {
                    mTts.stopSpeaking();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        if (mSpeechEvaluator != null) {
            try {
                if(mSpeechEvaluator.isEvaluating()){
                    mSpeechEvaluator.stopEvaluating();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        try {
            // The player may already have been released on hide; any exception from stopping it is
            // caught here.
            if (mp != null) {
                mp.stop();
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
