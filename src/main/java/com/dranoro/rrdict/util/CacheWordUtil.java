/*
 * Caches one looked-up word for offline use. cacheWord queues NoHttp downloads into a per-word
 * folder: the word's pronunciation audio, plus each subtitle's video, image and audio. The shared
 * downloadListener then swaps each finished URL in the bean for its local file path. For each
 * video it also fetches the subtitle text and stores it encrypted, and only then counts the video.
 * totalCount and currentCount are shared between cacheWord and the listener; when they meet, the
 * bean is saved as JSON in a WordCacheBean row and a broadcast is sent. Any failed download or
 * subtitle fetch cancels all queued requests and shows one toast.
 */
package com.dranoro.rrdict.util;

import android.content.Context;
import android.content.Intent;

import cn.ittiger.database.SQLiteDB;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.WordCacheBean;
import com.dranoro.rrdict.mode.seekword.CurrentSubtitle;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.net.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.lasque.tusdk.core.TuSdkContext;

/**
 * Each instance serves only the word passed to its constructor. The no-argument constructor leaves
 * seekWordBean null, so cacheWord on such an instance stops at its first check.
 */
public class CacheWordUtil {
    /**
     * Number of parts expected: one per non-empty pronunciation URL plus three per subtitle. For
     * example, both audios and 3 subtitles give 2 + 9 = 11.
     */
    private int totalCount = 0;
    /**
     * Parts finished so far. countFinishedPart saves the word when this equals totalCount, and
     * both go back to 0 after a save or a download error.
     */
    private int currentCount = 0;
    private Context context;
    private SQLiteDB db;
    private SeekWordBean seekWordBean;
    /**
     * Set on the first failure so the toast shows once per instance; nothing here clears it again.
     */
    private boolean isFailed = false;
    /**
     * Holds every queued request so that a single failure can cancel them all.
     */
    private List<DownloadRequest> mDownloadRequests;

    public CacheWordUtil() {
    }

    public CacheWordUtil(SQLiteDB db, SeekWordBean seekWordBean, Context context) {
        this.db = db;
        try {
            // Works on the clone() result; if cloning throws, seekWordBean stays null and
            // cacheWord stops at its null check.
            this.seekWordBean = (SeekWordBean) seekWordBean.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        this.context = context;
        //初始化Nohttp
        NoHttp.initialize(context, new NoHttp.Config().setConnectTimeout(500000).setReadTimeout(500000));

    }

    /**
     * Downloads every asset of one word into WORD_CACHE_PATH/<word with spaces as _>. Each
     * download is counted as it finishes (a video once its subtitle text is in too), and the word
     * is saved as a WordCacheBean once the count reaches totalCount.
     */
    public void cacheWord() {
        if (seekWordBean == null) {
            Toasts.toastTxt(context, "缓存失败，请重试!");
            return;
        }
        // Counts the cached words, so the refusal only starts once there are 51 or more.
        if (db.queryTotal(WordCacheBean.class) > 50) {
            Toasts.toastTxt(context, "最多只能缓存50个单词哦，您已经超过了!");
            return;
        }

        // Removes any saved row and folder for this word first, so the re-download starts from
        // nothing.
        db.delete(WordCacheBean.class, "name=?", new String[]{seekWordBean.getWord()});
        File f = new File(Constants.WORD_CACHE_PATH + "/" + seekWordBean.getWord().replace(" ", "_"));
        if (f.exists()) {//清空原单词文件夹
            FileUtil.delete(f);
        }
        //标记该单词正在缓存
        Constants.cacheWordList.add(seekWordBean.getWord());
        //1.统计音频资源
        if (!seekWordBean.getEnglishAudio().isEmpty()) {
            this.totalCount++;
        }
        if (!seekWordBean.getAmericaAudio().isEmpty()) {
            this.totalCount++;
        }
        //2.统计字幕资源（视频、图片、音频）
        totalCount += (seekWordBean.getSubtitles().size() * 3);
        // Gives the same folder name as f above, since replaceAll with a plain space acts like
        // replace; "look up" becomes look_up.
        String fileName = seekWordBean.getWord().replaceAll(" ", "_");
        String wordPath = Constants.WORD_CACHE_PATH + "/" + fileName;
        File file = new File(wordPath);
        // The folder was just deleted if it existed, so mkdir creates it. mkdir does not create
        // missing parents, so WORD_CACHE_PATH must already exist.
        if (!file.exists()) {
            file.mkdir();
        }
        mDownloadRequests = new ArrayList<>(0);
        //先下载音频
        if (!seekWordBean.getEnglishAudio().isEmpty()) {
            String fileName0 = "en.mp3";
            File file0 = new File(fileName0);
            if (file0.exists()) {
                //清除原文件
                file0.delete();
            }
            // The id given to the queue with each request comes back as what in onFinish, which
            // uses it to pick the field to fill: 20 is the English audio, 21 the American one.
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(seekWordBean.getEnglishAudio(), wordPath, fileName0, true, true);
            NoHttp.getDownloadQueueInstance().add(20, downloadRequest, downloadListener);
            mDownloadRequests.add(downloadRequest);
        }
        if (!seekWordBean.getAmericaAudio().isEmpty()) {
            String fileName0 = "am.mp3";
            File file0 = new File(fileName0);
            if (file0.exists()) {
                //清除原文件
                file0.delete();
            }
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(seekWordBean.getAmericaAudio(), wordPath, fileName0, true, true);
            NoHttp.getDownloadQueueInstance().add(21, downloadRequest, downloadListener);
            mDownloadRequests.add(downloadRequest);
        }
        // 视频请求编号从0开始，图片从6开始，音频从31开始
        int i = -1;
        // Video ids run 0, 1, 2 in subtitle order, so onFinish uses what directly as the index
        // into getSubtitles(). Images use what - 6 and audio what - 31; onFinish's ranges keep the
        // three apart for up to six subtitles.
        for (Subtitle subtitle : seekWordBean.getSubtitles()) {
            String videoPath = subtitle.getVideoId() + ".mp4";
            File file0 = new File(videoPath);
            if (file0.exists()) {
                //清除原文件
                file0.delete();
            }
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(subtitle.getCurrentSubtitle().getSubVideo(), wordPath, videoPath, true, true);
            NoHttp.getDownloadQueueInstance().add(++i, downloadRequest, downloadListener);
            Logs.i(subtitle.getCurrentSubtitle().getSubVideo());
            mDownloadRequests.add(downloadRequest);
        }
        int j = 5;
        for (Subtitle subtitle : seekWordBean.getSubtitles()) {
            String imagePath = subtitle.getVideoId() + ".jpg";
            File file0 = new File(imagePath);
            if (file0.exists()) {
                //清除原文件
                file0.delete();
            }
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(subtitle.getCurrentSubtitle().getSubImg(), wordPath, imagePath, true, true);
            NoHttp.getDownloadQueueInstance().add(++j, downloadRequest, downloadListener);
            mDownloadRequests.add(downloadRequest);
        }
        int k = 30;
        for (Subtitle subtitle : seekWordBean.getSubtitles()) {
            String audioPath = subtitle.getVideoId() + ".mp3";
            File file0 = new File(audioPath);
            if (file0.exists()) {
                //清除原文件
                file0.delete();
            }
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(subtitle.getCurrentSubtitle().getSubAudio(), wordPath, audioPath, true, true);
            NoHttp.getDownloadQueueInstance().add(++k, downloadRequest, downloadListener);
            mDownloadRequests.add(downloadRequest);
        }
    }

    /**
     * One listener serves every request of this word and routes each finished file by the what id
     * set in cacheWord.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

        }

        @Override
        public void onProgress(int what, int progress, long fileCount, long speed) {

        }

        @Override
        public void onFinish(int what, final String filePath) {
            // Each branch overwrites a URL in seekWordBean with the local path, so the JSON saved
            // at the end points at files on disk.
            if (what == 20) {
                //英音
                seekWordBean.setEnglishAudio(filePath);
            } else if (what == 21) {
                //美音
                seekWordBean.setAmericaAudio(filePath);
            } else if (0 <= what && what < 6) {
                //视频字幕
                HttpUtil.kjHttp.get(seekWordBean.getSubtitles().get(what).getCurrentSubtitle().getSub(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        // Runs once the subtitle text arrives: stores the video's local path and
                        // the text encrypted by AESHelper. If encryption throws, an empty string
                        // is stored instead.
                        List<Subtitle> subtitles = seekWordBean.getSubtitles();
                        Subtitle subtitle = subtitles.get(what);
                        CurrentSubtitle currentSubtitle = subtitle.getCurrentSubtitle();
                        currentSubtitle.setSubVideo(filePath);
                        String subjson = "";
                        try {
                            subjson = AESHelper.encrypt("YOUR_AES_KEY_16B", t.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        currentSubtitle.setSubtitleJson(subjson);
                        subtitle.setCurrentSubtitle(currentSubtitle);
                        seekWordBean.setSubtitles(subtitles);
                        //先清除数据库
                        db.delete(WordCacheBean.class, "name=?", new String[]{seekWordBean.getWord()});
                        // The video counts only now that its subtitle text is in, so the word is
                        // saved and reported once every file and text has arrived.
                        countFinishedPart();
                        super.onSuccess(t);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Handles a failed subtitle fetch like a failed download (one toast, mark
                        // removed, all requests cancelled), but leaves the counters as they are.
                        if (!isFailed) {
                            //只在最先失败的情况下显示
                            Toasts.toastTxt(context, "缓存失败，请重试！");
                            isFailed = true;
                        }
                        Constants.cacheWordList.remove(seekWordBean.getWord());
                        for (DownloadRequest d : mDownloadRequests) {
                            try {
                                d.cancel();
                            } catch (Exception e) {

                            }
                        }
                        super.onFailure(errorNo, strMsg);
                    }
                });
                // Skips the count below, because the video is counted in onSuccess once its text
                // is in; without this return it would count twice.
                return;
            } else if (31 <= what && what <= 36) {
                //音频
                List<Subtitle> subtitles = seekWordBean.getSubtitles();
                // Audio ids start at 31, so what 31 maps to subtitle 0.
                Subtitle subtitle = subtitles.get(what - 31);
                CurrentSubtitle currentSubtitle = subtitle.getCurrentSubtitle();
                currentSubtitle.setSubAudio(filePath);
                subtitle.setCurrentSubtitle(currentSubtitle);
                seekWordBean.setSubtitles(subtitles);
            } else {
                //图片
                List<Subtitle> subtitles = seekWordBean.getSubtitles();
                // Any other id is an image. Image ids start at 6, so what 8 is the third
                // subtitle's image.
                Subtitle subtitle = subtitles.get(what - 6);
                CurrentSubtitle currentSubtitle = subtitle.getCurrentSubtitle();
                currentSubtitle.setSubImg(filePath);
                subtitle.setCurrentSubtitle(currentSubtitle);
                seekWordBean.setSubtitles(subtitles);
            }
            // Each finished request counts once toward totalCount; a video counts in its subtitle
            // text's onSuccess instead.
            countFinishedPart();
        }

        /**
         * Counts one finished part; once every part is in, the word is saved and reported.
         */
        private void countFinishedPart() {
            // For example, with totalCount 11 the eleventh call saves; the counters are zeroed
            // before the save.
            currentCount++;
            if (currentCount == totalCount) {
                //保存结果
                WordCacheBean wordCacheBean = new WordCacheBean(JSON.toJSONString(seekWordBean));
                wordCacheBean.setName(seekWordBean.getWord());
                wordCacheBean.setParaphrase(seekWordBean.getParaphrase());
                totalCount = 0;
                currentCount = 0;
                //先清除数据库
                db.delete(WordCacheBean.class, "name=?", new String[]{wordCacheBean.getName()});
                db.save(wordCacheBean);
                // Clears the in-progress mark that cacheWord added.
                Constants.cacheWordList.remove(wordCacheBean.getName());
                Toasts.toastTxt(context, "缓存成功！");
                // Receivers registered for the action held in R.string.down_word_over are told the
                // word is cached.
                context.sendBroadcast(new Intent().setAction(TuSdkContext.getString(R.string.down_word_over)));//发送下载完毕广播
            }
        }

        @Override
        public void onCancel(int what) {

        }

        @Override
        public void onDownloadError(int what, Exception exception) {
            // One failed file aborts the whole word: the in-progress mark is removed, every queued
            // request is cancelled and the counters are zeroed. Exceptions from cancel are ignored
            // so one bad request doesn't stop the rest; isFailed keeps the toast to the first
            // failure, whether it came from here or from a subtitle fetch.
            if (!isFailed) {
                //只在最先失败的情况下显示
                Toasts.toastTxt(context, "缓存失败，请重试！");
                isFailed = true;
            }
            Constants.cacheWordList.remove(seekWordBean.getWord());
            for (DownloadRequest d : mDownloadRequests) {
                try {
                    d.cancel();
                } catch (Exception e) {

                }
            }
            totalCount = 0;
            currentCount = 0;
        }
    };
}
