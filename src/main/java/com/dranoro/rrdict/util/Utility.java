/*
 * Static helpers for the dictionary app's screens, grouped by concern: audio playback, span
 * extraction from highlight markup, a signed token request that may offer an app update, word-book
 * insertion, click debouncing, SMS error messages and hex decoding. They keep no state of their
 * own; getck writes its results into Constants fields for other code to read. addToNote leads into
 * isInNote, either directly or through a dialog. decodeHex relies on toDigit for each character.
 */
package com.dranoro.rrdict.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.widget.AddWordDialog;
import com.dranoro.rrdict.ui.widget.MagicTextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.DecoderException;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.CipherUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;
import org.lasque.tusdk.core.TuSdkContext;

public class Utility {

    /**
     * Receives playback events from startMedia: prepare once playback has started, callback at
     * completion, and error for a setup exception or a player error.
     */
    public interface MediaCallback {
        public void callback(MediaPlayer mp);
        public void error();
        public void prepare();
    }
    /**
     * Reuses one player: it is stopped if playing and reset to idle so a new data source can be
     * set, then prepared asynchronously. A null player does nothing and calls no callback. Any
     * exception during setup, such as a bad URL, reports error() instead.
     */
    public static void startMedia(final MediaPlayer mp, String mediaUrl , final MediaCallback callback){
        if(mp!=null) {
            try {
                if(mp.isPlaying()){
                    mp.stop();
                }
                mp.reset();
                mp.setDataSource(mediaUrl);
                mp.prepareAsync();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mp.start();
                        callback.prepare();
                    }
                });
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // Resets on completion so the same player can be started again by the next
                        // call.
                        mp.reset();
                        callback.callback(player);
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    
                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        callback.error();
                        // Returning false makes MediaPlayer also call the completion listener, so
                        // after an error the callback gets error() followed by callback().
                        return false;
                    }
                });

            } catch (Exception e) {
                callback.error();
            }
        }
    }

    /**
     * Only landscape gives true; portrait and undefined orientation both give false.
     */
    public static boolean isScreenChange(Activity activity) {
        Configuration mConfiguration = activity.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * Strips each <em>…</em> pair and records the span it enclosed as {start, end} in the stripped
     * text, with start inclusive and end exclusive. For example, "a<em>bc</em>d<em>e</em>" first
     * gives start 1 and end 7, which stores {1, 3} ("bc"). The text then becomes "abcd<em>e</em>"
     * and gives {4, 5} ("e"). An opening tag with no closing tag stops the scan.
     */
    public static List<int[]> getUnit(String txt) {

        String open = "<em>";
        String close = "</em>";
        List<int[]> units = new LinkedList<int[]>();
        int start = 0;
        while (true) {
            start = txt.indexOf(open, start);
            if (start == -1) {
                break;
            } else {
                int end = txt.indexOf(close, start);
                if (end != -1) {
                    // Tags are removed before the next search so that later indexes are measured
                    // in the already-stripped text; this is why end is shifted back by the opening
                    // tag's length.
                    txt = txt.replaceFirst("<em>", "").replaceFirst("</em>",
                            "");
                    int[] u = { start, end - open.length() };
                    units.add(u);
                } else {
                    break;
                }
            }
        }
        return units;
    }

    public interface CKCallback {
        void callback(CKBean ck);
    }

    /**
     * Requests a session token only when a network is available; otherwise nothing happens and the
     * callback is never called. The request is signed with an MD5 of the secret, user agent,
     * device id and timestamp. On failure it retries every 5 seconds until a request succeeds.
     */
    public static void getck(final Activity context, final CKCallback callback) {
        if (SystemTool.checkNet(context)) {
            String sk = "";
            try {
                sk = new String(Constants.srtbyte, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Seconds since the epoch; the same value is sent as "t" so the server can rebuild the
            // signature.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            String ak = CipherUtils.md5(sk + Constants.getUa(context)
                    + Constants.getDid(context) + timestamp);
            RRHttpParms httpParams = new RRHttpParms(context);
            httpParams.put("ak", ak);
            httpParams.put("t", timestamp);

            HttpUtil.init(context, new HttpCallBack() {

                @Override
                public void onSuccess(Map<String, String> headers,
                        byte[] execBytes) {
                    if (execBytes == null) {
                        return;
                    }
                    // The cookie is saved before the null-callback check, so it is kept even when
                    // no callback was given.
                    String cookie = headers.get("Set-Cookie");
                    CookieUtil.saveCookie(context, cookie);
                    try {
                        String json = new String(execBytes, "utf-8");
                        if (callback == null) {
                            return;
                        }
                        CKBean ckBean = JSON.parseObject(json, CKBean.class);
                        // Only a code of 200 stores the token, display flag and OCP values in
                        // Constants before notifying the caller; other codes are ignored.
                        if (ckBean != null && ckBean.getCode() == 200) {
                            String ck = ckBean.getCk();
                            Constants.setCk(context, ck);
                            Constants.showTV = ckBean.getShowTv();
                            String ocpk = ckBean.getOcpk();
                            String projectoxford = ckBean.getOcpUrl();
                            Constants.setOcpk(context, ocpk);
                            Constants.setProjectoxford(context, projectoxford);
                            
                            callback.callback(ckBean);
                            // An empty update URL means no new version, so no dialog is shown.
                            if(StringUtils.isEmpty(ckBean.getUrl())){
                                return;
                            }
                            // A forced update offers only an "update" button and sets
                            // Constants.forceUpdate; other values give a dialog that can be
                            // cancelled.
                            if(ckBean.getForceUpdate() == 1){
                                String msg = "有新版本，是否更新？";
                                if(!SystemTool.isWiFi(context)){
                                    msg = "有新版本，是否更新？\r\n您正在使用非wifi网络，下载将产生流量费用。";
                                }
                                Constants.forceUpdate = true;
                                DialogUtil.showDialog(context, "温馨提示", msg, "更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick (DialogInterface
                                            dialog, int which){
                                        final ProgressDialog mypDialog = new ProgressDialog(context);
                                        mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        mypDialog.setTitle("更新");
                                        mypDialog.setMessage("正在下载，请稍后...");
                                        mypDialog.setCancelable(false);
                                        mypDialog.show();
                                        HttpUtil.kjHttp.download(Constants.APK_GEN_PATH, ckBean.getUrl(),
                                                new HttpCallBack() {
                                                    private boolean failed;

                                                    @Override
                                                    public void onLoading(long count, long current) {
                                                        // Sizes are shown in megabytes: 5,242,880 of
                                                        // 10,485,760 bytes displays "5.00M/10.00M".
                                                        float all = count / (1024f*1024);
                                                        float percent = current / (1024f*1024);
                                                        mypDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM",percent,all));
                                                        // The byte counts are cast to int for the progress
                                                        // bar, which covers files up to about 2 GB.
                                                        mypDialog.setMax((int) count);
                                                        mypDialog.setProgress((int) current);
                                                        mypDialog.setIndeterminate(false);
                                                        mypDialog.setCancelable(false);
                                                    }

                                                    @Override
                                                    public void onFailure(int errorNo, String strMsg) {
                                                        failed = true;
                                                        mypDialog.dismiss();
                                                        Toasts.toastID(context, R.string.net_fail);
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        // onFinish also follows a failure; only a whole download is installed.
                                                        if (failed) {
                                                            return;
                                                        }
                                                        SystemTool.installApk(context, new File(Constants.APK_GEN_PATH));
                                                        // Closes every activity after handing the APK to the
                                                        // installer, so the app can be replaced.
                                                        KJActivityStack.create().appExit(context);
                                                        context.finish();
                                                    }
                                                });
                                    }
                                }) ;
                            }else{
                                String msg = "有新版本，是否更新？";
                                if(!SystemTool.isWiFi(context)){
                                    msg = "有新版本，是否更新？\r\n您正在使用非wifi网络，下载将产生流量费用。";
                                }
                                DialogUtil.showDialog(context, "温馨提示", msg, "更新", "取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final ProgressDialog mypDialog = new ProgressDialog(context);
                                                mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                mypDialog.setTitle("更新");
                                                mypDialog.setMessage("正在下载，请稍后...");
                                                mypDialog.setCancelable(false);
                                                mypDialog.show();
                                                HttpUtil.kjHttp.download(Constants.APK_GEN_PATH, ckBean.getUrl(),
                                                        new HttpCallBack() {
                                                            private boolean failed;

                                                            @Override
                                                            public void onLoading(long count, long current) {
                                                                float all = count / (1024f*1024);
                                                                float percent = current / (1024f*1024);
                                                                mypDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM",percent,all));
                                                                mypDialog.setMax((int) count);
                                                                mypDialog.setProgress((int) current);
                                                                mypDialog.setIndeterminate(false);
                                                                mypDialog.setCancelable(false);
                                                                Logs.i("count====" + count + "current===" + current);
                                                            }

                                                            @Override
                                                            public void onFailure(int errorNo, String strMsg) {
                                                                failed = true;
                                                                mypDialog.dismiss();
                                                                Toasts.toastID(context, R.string.net_fail);
                                                            }

                                                            @Override
                                                            public void onFinish() {
                                                                // onFinish also follows a failure; only a whole download is installed.
                                                                if (failed) {
                                                                    return;
                                                                }
                                                                SystemTool.installApk(context, new File(Constants.APK_GEN_PATH));
                                                                KJActivityStack.create().appExit(context);
                                                                context.finish();
                                                            }
                                                        });
                                            }

                                        }, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            }

                        } else {
                            return;
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(headers, execBytes);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // Tries again after a pause, so a server that is down is not flooded.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getck(context, callback);
                        }
                    }, 5000);
                    super.onFailure(errorNo, strMsg);
                }
            });
        }

    }

    /**
     * Opens the system installer for the file. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
     * start it. The current process is then killed so the installer can replace the app.
     */
    protected static void installApk(Context context, File file) {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        // 结束掉当前的进程
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * True if at least one character is in the CJK range U+4E00 to U+9FA5: "abc中" gives true and
     * "abc" gives false. Other CJK blocks and punctuation do not count.
     */
    public static boolean isChineseChar(String str) {
        boolean temp = false;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            temp = true;
        }
        return temp;
    }

    /**
     * Shows the "already added" toast by default.
     */
    public static void isInNote(Context context, SQLiteDB db, String word, String paraphrase , String tagName){
        isInNote( context,  db,  word,  paraphrase ,  tagName, true);
    }
    /**
     * Adds a word to the given tag, first creating the default word-book tag if it is missing. A
     * deleted entry in that tag is restored; otherwise it is new, and learned state is copied from
     * the word's entry under any tag. Sync is set to 0 on every insert or restore. A broadcast and
     * Constants.hasAddToNote then tell other screens the word book changed.
     */
    public static void isInNote(Context context, SQLiteDB db, String word, String paraphrase , String tagName,boolean show) {

        if (!db.queryIfTagExist(WordBookTagBean.class, "我的生词本")) {
            WordBookTagBean bean = new WordBookTagBean();
            bean.setName(TuSdkContext.getString(R.string.my_wordbook));
            bean.setType(1);
            bean.setDisplayOrder((int) (System.currentTimeMillis() / 1000));
            db.save(bean);
        }
        // The first query finds the word in this tag; the second finds it under any tag, so
        // learning progress carries across tags.
        List<WordBookBean> beans = db.query(WordBookBean.class, "word=? and tag=?",
                new String[] { word ,tagName});
        List<WordBookBean> noTagBeans = db.query(WordBookBean.class, "word=?",
                new String[] { word });
        if (beans != null && !beans.isEmpty()) {
                WordBookBean oldBean = beans.get(0);
                oldBean.setUserAdded(1);
                oldBean.setTag(tagName);
                if (oldBean.getDeleted() == 1) {
                    oldBean.setDeleted(0);
                    Toasts.toastID(context, R.string.add_to_dic_suc);
                    oldBean.setSync(0);
                    oldBean.setParaphrase(paraphrase);
                    // This is safe to index because a match in the tag is also a match in the
                    // tag-free query.
                    oldBean.setLearned(noTagBeans.get(0).getLearned());
                    oldBean.setLearnTime(noTagBeans.get(0).getLearnTime());
                    db.update(oldBean);
                } else {
                    // show only silences this "already added" toast; the toasts for new and
                    // restored entries still appear.
                    if (show)
                        Toasts.toastTxt(context, "您已经添加过!");
                }

        } else {
            MobclickAgent.onEvent(context, "add_new_words");
            WordBookBean bean = new WordBookBean();
            bean.setUserAdded(1);
            bean.setWord(word);
            bean.setSync(0);
            bean.setParaphrase(paraphrase);
            bean.setTag(tagName);
            
            if(!noTagBeans.isEmpty()){
                bean.setLearned(noTagBeans.get(0).getLearned());
                bean.setLearnTime(noTagBeans.get(0).getLearnTime());
            }
            db.save(bean);
            Toasts.toastID(context, R.string.add_to_dic_suc);
        }
        context.sendBroadcast(
                new Intent().setAction(TuSdkContext.getString(R.string.learen_broadcast)));
        Constants.hasAddToNote = true;
    }

   
    // 添加到我的生词本
    public static void addToNote(final Context context, final SQLiteDB db, Point point, final String word,
            final String paraphrase) {

        if (!db.queryIfTagExist(WordBookTagBean.class, "我的生词本")) {
            WordBookTagBean bean = new WordBookTagBean();
            bean.setName(TuSdkContext.getString(R.string.my_wordbook));
            bean.setType(1);
            bean.setDisplayOrder((int) (System.currentTimeMillis() / 1000));
            db.save(bean);
        }
        List<WordBookTagBean> tagList = db.query(WordBookTagBean.class, "type!=? and deleted=?",
                new String[] { "2", "0" });
        if (tagList.size() == 1) {
            isInNote(context, db, word, paraphrase, tagList.get(0).getName());
        } else {
            AddWordDialog dialog = new AddWordDialog(context, db, tagList, point, word, paraphrase);
            dialog.show();

        }
        MobclickAgent.onEvent(context, "add_new_words");
    }

    /**
     * Disables clicks for Constants.clickWaitTime milliseconds, so quick repeated taps cannot fire
     * the action twice.
     */
    public static void setVideoChangeClickWait(final TextView textView) {
        textView.setClickable(false);
        textView.postDelayed(new Runnable() {

            @Override
            public void run() {
                textView.setClickable(true);
            }
        }, Constants.clickWaitTime);

    }
    
    /**
     * Same debounce as the TextView version, for image buttons.
     */
    public static void setVideoChangeClickWait(final ImageView imageView) {
        imageView.setClickable(false);
        imageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                imageView.setClickable(true);
            }
        }, Constants.clickWaitTime);

    }
    
    /**
     * Maps SMS verification error codes to user messages. Several codes share one message; any
     * unlisted code is shown with its number, for example "发送验证码失败500".
     */
    public static void setSmsErrorToast(Context context, int errorCode){
        switch (errorCode) {
        case 456:
            Toasts.toastTxt(context, "请输入手机号码");
            break;
        case 457:
            Toasts.toastTxt(context, "您输入的手机号码有误");
            break;
        case 458:
            Toasts.toastTxt(context, "您输入的手机号码在黑名单中");
            break;
        case 461:
            Toasts.toastTxt(context, "不支持该地区发送短信");
            break;
        case 462:
            Toasts.toastTxt(context, "您发送过于频繁，请1分钟后再试");
            break;
        case 463:
        case 464:
        case 465:
            Toasts.toastTxt(context, "您输入过于频繁，请明天再试");
            break;
        case 466:
            Toasts.toastTxt(context, "请输入您收到的短信验证码");
            break;
        case 467:
            Toasts.toastTxt(context, "您输入验证码过于频繁，请5分钟后再试");
            break;
        case 468:
            Toasts.toastTxt(context, "您输入的验证码错误");
            break;
        case 472:
            Toasts.toastTxt(context, "您发送过于频繁，请稍后再试");
            break;
        case 476:
        case 477:
        case 478:
            Toasts.toastTxt(context, "您发送验证码超过限额");
            break;
        default:
            Toasts.toastTxt(context, "发送验证码失败" + errorCode);
            break;
        }
    }
    
    /**
     * Draws an outer black shadow offset by 3 pixels, plus a thin smoke-colored stroke, so
     * subtitle text stays readable on any background.
     */
    public static void setStroke(Context context, MagicTextView tv){
        tv.addOuterShadow(3, 3, 3, ContextCompat.getColor(context, R.color.black));  
        tv.setStroke(0.2f, ContextCompat.getColor(context, R.color.smoke_color));
    }
    
    public static void chechNet(Context context){
        if(!SystemTool.checkNet(context)){
            
        }
    }
    
    /**
     * 是否点击隐藏键盘
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        
        // Null views and views that are not EditText never ask for the keyboard to be hidden.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on the edge counts as outside and returns
            // true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
              // 点击的是输入框区域，保留点击EditText的事件
              return false;
            } else {
              return true;
            }
        }
        return false;
      }
    
    /**
     * Turns each pair of hex characters into one byte, high nibble first: "4a" gives (4 << 4) | 10
     * = 74, which is 0x4A. Input of odd length is rejected before any output is made.
     */
    public static byte[] decodeHex(char[] data) throws DecoderException {
        int len = data.length;

        if ((len & 0x1) != 0) {
            throw new DecoderException("Odd number of characters.");
        }

        byte[] out = new byte[len >> 1];

        for (int i = 0, j = 0; j < len; i++) {
            int f = toDigit(data[j], j) << 4;
            j++;
            f |= toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    /**
     * Character.digit accepts upper and lower case and returns -1 for anything else; the index in
     * the error message points to the bad character.
     */
    protected static int toDigit(char ch, int index) throws DecoderException {
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new DecoderException("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }
}
