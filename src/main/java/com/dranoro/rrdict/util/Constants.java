/*
 * Holds app-wide static values: play-state codes, the SharedPreferences file name and keys,
 * storage paths under external storage, and a few mutable flags. Every field is public static and
 * none is final, so any class can read or change them. The static getters and setters read and
 * write the rrdict_shp preference file through KJFrame's PreferenceHelper, so those values persist
 * across launches; setCk also keeps an in-memory copy in CK.
 */
package com.dranoro.rrdict.util;

import android.content.Context;
import android.os.Environment;

import com.dranoro.rrdict.mode.translate.MyComBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Constants常量 类
 *
 */
public class Constants {

    //设备标识符
    public static String DID;

    //USERAGENT
    public static String USERAGENT;

    //播放状态
    public static int STARTPLAY = 100;
    /**
     * The codes 100 to 105 are distinct. Because they are not final, they are not compile-time
     * constants and cannot be used as switch case labels.
     */
    public static int STOPPLAY = 101;
    public static int ERRORPLAY = 102;
    public static int TO_NEWS_ACTIVITY = 103;
    public static int SPID_BAD = 104;
    public static int PRISE = 105;
    public static boolean hasAddToNote = false;
    public static int clickWaitTime = 500;

    /**
     * Preference file used by every getter and setter here and by CookieUtil.
     */
    public static String SHAREDPREFERENCENAME = "rrdict_shp";//SharedPreference名字
    public static String CIRCLE_SUM = "CIRCLE_SUM";
    public static String IS_IGNOR = "IS_IGNOR";//是否忽略版本更新
    public static String COOKIE = "cookie";//cookie
    /**
     * In-memory copy written by setCk; getCk reads from preferences instead of this field.
     */
    public static String CK = "";
    public static String OCPK = "";

    public static String lockImg = "";
    public static String lockWord = "";
    public static String lockSubtitle = "";

    public static boolean forceUpdate = false;//是否强制更新
    public static int showTV = 1;

    /**
     * 文件路径
     */
    public static String RRDICT_GEN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/rrdict";
    /**
     * All paths are built once, at class load, from the external storage root plus /rrdict.
     */
    public static String DATABASE_URL = RRDICT_GEN_PATH + "/database";
    public static String IMAGECACHEPATH = RRDICT_GEN_PATH
            + "/imageCache";
    /**
     * Carries its own leading slash, so it can be appended straight to a directory path such as
     * DATABASE_URL.
     */
    public static String DATABASE_NAME = "/91dict.db";
    public static String APK_GEN_PATH = RRDICT_GEN_PATH
            + "/rrdict.apk";
    public static String RECORD_PATH = RRDICT_GEN_PATH
            + "/record";
    /**
     * Base directory under which CacheWordUtil creates one folder per cached word.
     */
    public static String WORD_CACHE_PATH = "";

    //解密srtbyte
    public static byte[] srtbyte = new byte[32];

    public static boolean needToSync = false;
    public static String cleanWordType = "no";
    public static MyComBean myComBean = null;
    //缓存生词列表
    public static List<String> cacheWordList = new ArrayList<>();

    public static void setDid(Context context, String did) {
        PreferenceHelper.write(context, Constants.SHAREDPREFERENCENAME, "did", did);
    }

    public static String getDid(Context context) {
        return PreferenceHelper.readString(context, Constants.SHAREDPREFERENCENAME, "did");
    }

    /**
     * Unlike the other setters, this one also updates the static field.
     */
    public static void setCk(Context context, String ck) {
        PreferenceHelper.write(context, Constants.SHAREDPREFERENCENAME, "ck", ck);
        Constants.CK = ck;
    }

    /**
     * Returns an empty string when nothing is stored. Otherwise it returns the 32 bytes of srtbyte
     * decoded as UTF-8, followed by the stored value; UTF-8 is always supported, so the catch is
     * not reached.
     */
    public static String getCk(Context context) {
        String ck = PreferenceHelper.readString(context, Constants.SHAREDPREFERENCENAME, "ck");
        String sk = "";
        if (StringUtils.isEmpty(ck)) {
            return "";
        } else {
            try {
                sk = new String(Constants.srtbyte, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return sk + ck;
        }
    }

    public static void setUa(Context context, String ua) {
        PreferenceHelper.write(context, Constants.SHAREDPREFERENCENAME, "ua", ua);
    }

    public static String getUa(Context context) {
        return PreferenceHelper.readString(context, Constants.SHAREDPREFERENCENAME, "ua");
    }

    public static void setOcpk(Context context, String ocpk) {
        PreferenceHelper.write(context, Constants.SHAREDPREFERENCENAME, "ocpk", ocpk);
    }

    public static String getOcpk(Context context) {
        return PreferenceHelper.readString(context, Constants.SHAREDPREFERENCENAME, "ocpk");
    }

    public static void setProjectoxford(Context context, String projectoxford) {
        PreferenceHelper.write(context, Constants.SHAREDPREFERENCENAME, "projectoxford", projectoxford);
    }

    public static String getProjectoxford(Context context) {
        return PreferenceHelper.readString(context, Constants.SHAREDPREFERENCENAME, "projectoxford");
    }
}
