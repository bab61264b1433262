/*
 * Builds and sends HTTP requests to the endpoints in HttpUrl, plus one call to a configurable
 * image-analysis URL, all through one shared KJHttp client that the static initializer configures
 * once. Each method creates an RRHttpParms bound to the Context, adds its own fields and passes it
 * to kjHttp with the caller's HttpCallBack, so results arrive asynchronously through the callback
 * rather than as return values. Many methods also sign the request: t is the current Unix time in
 * seconds, and ak is the MD5 of getHelperString, then t, then the request's raw field values as
 * name=value pairs joined by & and ordered alphabetically by name. The two sync-up methods instead
 * post a fastjson-serialized list as a JSON body and carry t and ak in the URL.
 */
package com.dranoro.rrdict.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.mode.Sync.SyncUpBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.util.AESHelper;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.RRHttpParms;
import com.dranoro.rrdict.util.Utility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.CipherUtils;

public class HttpUtil {
    /**
     * Shared by every method in the class, so reassigning it changes the client for all later
     * requests.
     */
    public static KJHttp kjHttp;

    static {
        // TIMEOUT and MAX_DOWNLOAD_TASK_SIZE are assigned through the class, so they are static
        // settings of HttpConfig as a whole, while cacheTime 0 applies only to the config passed
        // into this client.
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        HttpConfig.TIMEOUT = 15 * 1000;
        HttpConfig.MAX_DOWNLOAD_TASK_SIZE = 1;
        kjHttp = new KJHttp(config);
    }

    /**
     * Prefix of every signature except the one in init: ck, ua and did joined with no separator,
     * so a change to any of these Constants values changes every ak the server must accept.
     */
    private static String getHelperString(Context mContext) {
        return Constants.getCk(mContext) + Constants.getUa(mContext)
                + Constants.getDid(mContext);
    }

    /**
     * 获取授权信息
     */
    public static void init(Context context, HttpCallBack callBack) {
        // Stays empty if decoding fails, but UTF-8 is a standard Java charset, so the catch is not
        // expected to run.
        String sk = "";
        try {
            sk = new String(Constants.srtbyte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Seconds, not milliseconds; the same t value must go both into the hash and into the sent
        // parameters.
        int t = (int) (System.currentTimeMillis() / 1000);
        // Signed differently from the other methods: sk takes the place of ck and no field string
        // follows. With t = 1000 the input is sk + ua + did + "1000".
        String ak = CipherUtils.md5(sk + Constants.getUa(context)
                + Constants.getDid(context) + t);
        RRHttpParms params = new RRHttpParms(context);
        params.put("ak", ak);
        params.put("t", t);
        kjHttp.get(HttpUrl.INIT, params, callBack);
    }

    /**
     * 获取相关信息
     */
    public static void getInfo(Context context, HttpCallBack callBack) {
        // No fields and no signature; only what RRHttpParms adds from the Context is sent.
        RRHttpParms params = new RRHttpParms(context);
        kjHttp.get(HttpUrl.GET_INFO, params, callBack);

    }

    /**
     * 注册
     */
    public static void regist(Context context, String userName,
                              String password, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        params.put("phoneNo", userName);
        params.put("password", password);
        // Field pairs are ordered by name, so password comes before phoneNo. With password "pw",
        // phone "123" and t = 1000, ak = md5(helper + "1000" + "password=pw&phoneNo=123").
        String queryString = "password=" + password + "&phoneNo=" + userName;
        String ak = CipherUtils.md5(getHelperString(context) + t
                + queryString);
        params.put("ak", ak);
        params.put("t", t);
        kjHttp.post(HttpUrl.REGIST, params, callBack);

    }

    /**
     * 绑定
     */
    public static void bindPhone(Context context, String userName,
                                 String password, HttpCallBack callBack) {
        // Unlike regist and login, this request is sent as a GET with no t or ak parameter.
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);

        params.put("phoneNo", userName);
        params.put("password", password);

        kjHttp.get(HttpUrl.BIND, params, callBack);

    }

    /**
     * 登录
     */
    public static void login(Context context, String userName, String password,
                             HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        params.put("phoneNo", userName);
        params.put("password", password);
        // Same signing rule as regist; only the target URL differs.
        String queryString = "password=" + password + "&phoneNo=" + userName;
        String ak = CipherUtils.md5(getHelperString(context) + t
                + queryString);
        params.put("ak", ak);
        params.put("t", t);

        kjHttp.post(HttpUrl.LOGIN, params, callBack);

    }

    /**
     * 第三方登录
     */
    public static void otherLogin(Context context, String loginType, String openId,
                                  String nickname, String photoUrl, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        try {
            // The parameter carries the URL-encoded nickname, but queryString below uses the raw
            // text, so the signature covers the unencoded values.
            params.put("nickname", URLEncoder.encode(nickname, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            params.put("photoUrl", URLEncoder.encode(photoUrl, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String queryString = "";
        // Exact, case-sensitive match: any other value, including "qq", takes the openId branch,
        // and a null loginType throws NullPointerException.
        if (loginType.equals("QQ")) {
            params.put("qqId", openId);
            // The id field sorts after photoUrl when it is qqId but between nickname and photoUrl
            // when it is openId, which is why the two strings differ in order.
            queryString = "nickname=" + nickname + "&photoUrl=" + photoUrl + "&qqId=" + openId;
        } else {
            params.put("openId", openId);
            queryString = "nickname=" + nickname + "&openId=" + openId + "&photoUrl=" + photoUrl;
        }
        String ak = CipherUtils.md5(getHelperString(context) + t + queryString);
        params.put("ak", ak);
        params.put("t", t);

        kjHttp.post(HttpUrl.OTHER_LOGIN, params, callBack);
    }

    /**
     * 登出
     */
    public static void logout(Context context, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        kjHttp.get(HttpUrl.LOGOUT, params, callBack);
}

    /**
     * 修改个人信息
     */
    public static void modifyInfo(Context context, String nickname, String email, String realName,
                                  HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        try {
            // All three puts share one try, so an encoding failure on nickname would also skip
            // email and realName; email is sent without encoding.
            params.put("nickname", URLEncoder.encode(nickname, "utf-8"));
            params.put("email", email);
            params.put("realName", URLEncoder.encode(realName, "utf-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        kjHttp.get(HttpUrl.MODIFY_INFO, params, callBack);
    }

    /**
     * 上传图片
     */
    public static void uploadPic(Context context, File pic, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        // The File object itself is placed in the parameters for the POST.
        params.put("pic", pic);
        kjHttp.post(HttpUrl.UPLOAD_PIC, params, callBack);
    }

    /**
     * 修改密码
     */
    public static void modifyPwd(Context context, String oldPwd, String newPwd,
                                 HttpCallBack callBack) {
        // Unsigned, unlike the other password-carrying requests.
        RRHttpParms params = new RRHttpParms(context);
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        kjHttp.post(HttpUrl.MODIFY_PWD, params, callBack);
    }

    /**
     * 修改手机号
     */
    public static void modifyPhone(Context context, String phone, String pwd,
                                   HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        params.put("phoneNo", phone);
        params.put("password", pwd);
        // Same field names and signing as regist, filled from phone and pwd.
        String queryString = "password=" + pwd + "&phoneNo=" + phone;
        String ak = CipherUtils.md5(getHelperString(context) + t
                + queryString);
        params.put("ak", ak);
        params.put("t", t);
        kjHttp.post(HttpUrl.CHANGE_MOBILE, params, callBack);
    }

    /**
     * 找回密码
     */
    public static void forgetPwd(Context context, String phone, String pwd,
                                 HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        params.put("phoneNo", phone);
        params.put("newPwd", pwd);
        // The new password travels under newPwd in both the parameters and the signature, so
        // newPwd sorts before phoneNo.
        String queryString = "newPwd=" + pwd + "&phoneNo=" + phone;
        String ak = CipherUtils.md5(getHelperString(context) + t + queryString);
        params.put("ak", ak);
        params.put("t", t);
        kjHttp.post(HttpUrl.FORGOT_PWD, params, callBack);
    }

    /**
     * 首页
     */
    public static void index(Context context, int pageNo, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        // The page size 20 appears both here and in queryString; changing one without the other
        // makes ak disagree with the sent fields. For pageNo 2 the signed string is
        // "pageNo=2&pageSize=20".
        params.put("pageSize", 20);
        params.put("pageNo", pageNo);
        String queryString = "pageNo=" + pageNo + "&pageSize=" + 20;
        String ak = CipherUtils.md5(getHelperString(context) + t + queryString);
        params.put("ak", ak);
        params.put("t", t);

        kjHttp.get(HttpUrl.INDEX, params, callBack);
    }

    /**
     * 查询
     */
    public static void seekWord(Context context, String content,
                                int basic, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        // t, basic and ak are all put inside the try, so if encoding failed the request would go
        // out without them. With content "hi" and basic 1 the signed string is
        // "basic=1&keyword=hi".
        try {
            params.put("keyword", URLEncoder.encode(content, "utf-8"));
            params.put("basic", basic);
            String queryString = "basic=" + basic + "&keyword=" + content;
            params.put("t", t);
            params.put("ak",
                    CipherUtils.md5(getHelperString(context) + t
                            + queryString));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        kjHttp.get(HttpUrl.SEEK_WORD, params, callBack);
    }

    public static void seekWord(Context context, String content,
                                int basic, int vid, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        try {
            params.put("keyword", URLEncoder.encode(content, "utf-8"));
            params.put("basic", basic);
            params.put("vid", vid);
            // vid sorts last, so it is appended after keyword.
            String queryString = "basic=" + basic + "&keyword=" + content + "&vid=" + vid;
            params.put("t", t);
            params.put("ak",
                    CipherUtils.md5(getHelperString(context) + t
                            + queryString));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        kjHttp.get(HttpUrl.SEEK_WORD, params, callBack);
    }

    /**
     * 获取字幕上下文
     */
    public static void subcontext(Context context, String subId,
                                  HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        // Unsigned; subId travels as a parameter here, whereas radioWords and tvWords append it to
        // the path.
        params.put("subId", subId);
        kjHttp.get(HttpUrl.SUBCONTEXT, params, callBack);
    }

    public static void radioWords(Context context, String subId,
                                  HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        // subId is concatenated onto the URL and not added to params.
        kjHttp.get(HttpUrl.RADIO_WORD + subId, params,
                callBack);
    }

    public static void tvWords(Context context, String subId,
                               HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        kjHttp.get(HttpUrl.TV_WORD + subId, params, callBack);
    }

    public static void discovery(Context context, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        kjHttp.get(HttpUrl.DISCOVERY, params, callBack);
    }

    /**
     * 提交反馈
     */
    public static void trash(Context context, String subId,
                             String type, String detail, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        try {
            // detail is overwritten with its encoded form, so unlike most methods the signature
            // covers the encoded text: "a b" becomes "a+b" and the signed string starts
            // "detail=a+b&subId=". If encoding failed, the raw detail would be signed but never
            // sent.
            detail = URLEncoder.encode(detail, "utf-8");
            params.put("detail", detail);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int t = (int) (System.currentTimeMillis() / 1000);
        String queryString = "detail=" + detail + "&subId=" + subId + "&type="
                + type;

        params.put("subId", subId);
        params.put("type", type);
        params.put("t", t);
        params.put("ak",
                CipherUtils.md5(getHelperString(context) + t
                        + queryString));
        kjHttp.get(HttpUrl.TRASH, params, callBack);
    }

    /**
     * 查词，资源评价中的好评
     */
    public static void bravo(Context context, long subId,
                             HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        // The long id is signed as its decimal text and sent as a String, e.g. 42 gives
        // "subId=42".
        String queryString = "subId=" + subId;

        params.put("subId", "" + subId);
        params.put("t", t);
        params.put("ak",
                CipherUtils.md5(getHelperString(context) + t
                        + queryString));
        kjHttp.get(HttpUrl.BRAVO, params, callBack);
    }

    /**
     * 同步接口
     */
    public static void syncImport(Context context, String tag, int pageNo, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        // Built before encoding, so the signature uses the raw tag while the parameter carries the
        // URL-encoded one.
        String queryString = "pageNo=" + pageNo + "&tag=" + tag;
        params.put("pageNo", pageNo);
        try {
            params.put("tag", URLEncoder.encode(tag, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("t", t);
        params.put("ak",
                CipherUtils.md5(getHelperString(context) + t
                        + queryString));


        kjHttp.get(HttpUrl.IMPORT, params, callBack);

    }

    public static void syncDown(Context context, int syncTime, int pageNo, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        // Both fields are ints, so they appear as plain decimal digits in the signature and in the
        // parameters.
        String queryString = "pageNo=" + pageNo + "&syncTime=" + syncTime;

        params.put("pageNo", pageNo);
        params.put("syncTime", syncTime);
        params.put("t", t);
        params.put("ak",
                CipherUtils.md5(getHelperString(context) + t
                        + queryString));


        kjHttp.get(HttpUrl.SYNC_DOWN, params, callBack);

    }

    /**
     * Requires a non-empty list: with no beans the buffer is empty and deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    public static void syncUpWord(Context context, List<SyncUpBean> syncUpBeanList, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);

        StringBuilder sb = new StringBuilder();
        for (SyncUpBean bean : syncUpBeanList) {
            sb.append(bean.getWord() + ",");
        }
        // Removes the trailing comma, so words "go" and "run" give "go,run".
        sb.deleteCharAt(sb.length() - 1);
        // Keeps every property except learnTime on beans whose learned value is 0; a bean with
        // learned 1 keeps its learnTime. Each object passed in is cast to SyncUpBean.
        SerializeFilter filter = new PropertyFilter() {

            @Override
            public boolean apply(Object object, String name, Object value) {
                SyncUpBean bean = (SyncUpBean) object;
                return bean.getLearned() != 0 || !name.equalsIgnoreCase("learnTime");

            }
        };
        SerializeFilter[] filters = new SerializeFilter[]{filter};
        String result = JSON.toJSONString(syncUpBeanList, filters, new SerializerFeature[0]);

        // The serialized list becomes the request body, so t and ak cannot travel as form fields
        // and are appended to the URL below.
        params.putJsonParams(result);
        // The signature covers only the comma-joined words after "wordlist=", not the JSON body,
        // so other bean fields are not part of ak.
        String queryStringNOMD5 = getHelperString(context) + t
                + "wordlist=" + sb;
        String ak = CipherUtils.md5(queryStringNOMD5);
        kjHttp.jsonPost(HttpUrl.SYNC_UP + "?t=" + t + "&ak=" + ak, params, callBack);
    }

    public static void getWordTrack(Context context, int type, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        // Signed with the single field type, e.g. type 1 gives "type=1".
        String queryString = "type=" + type;

        params.put("type", type);
        params.put("t", t);
        params.put("ak",
                CipherUtils.md5(getHelperString(context) + t
                        + queryString));

        kjHttp.get(HttpUrl.WORD_TRACE, params, callBack);
    }

    /**
     * 当日翻译
     */
    public static void getTodatTranslate(Context context, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);

        kjHttp.get(HttpUrl.TODAY_TRANSLATE, params, callBack);

    }

    /**
     * 获取往期
     */
    public static void getOldTranslate(Context context, int pageNo, int pageSize, HttpCallBack callBack) {
        // Unlike getAllTranslate and getMyTranslate, the page size comes from the caller and the
        // request is unsigned.
        RRHttpParms params = new RRHttpParms(context);

        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        kjHttp.get(HttpUrl.OLD_TRANSLATE, params, callBack);

    }

    /**
     * 保存草稿
     */
    public static void saveTranslate(Context context, int taskId, String translate, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        // The draft text is sent URL-encoded under content, and the device id is added explicitly
        // as did.
        try {
            translate = URLEncoder.encode(translate, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("content", translate);
        params.put("taskId", taskId);
        params.put("did", Constants.getDid(context));
        kjHttp.post(HttpUrl.TRANS_SAVE, params, callBack);

    }

    /**
     * 保存并发布
     */
    public static void publishTranslate(Context context, int taskId, String translate, HttpCallBack callBack) {
        // Same fields and encoding as saveTranslate; only the target URL differs.
        RRHttpParms params = new RRHttpParms(context);
        try {
            translate = URLEncoder.encode(translate, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("content", translate);
        params.put("taskId", taskId);
        params.put("did", Constants.getDid(context));
        kjHttp.post(HttpUrl.PUBLISH, params, callBack);

    }

    /**
     * 翻译汇总
     */
    public static void getAllTranslate(Context context, int id, int pageNo, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        params.put("taskId", id);
        params.put("pageNo", pageNo);
        // Page size is fixed at 20 here, as in getMyTranslate and getOtherTrans.
        params.put("pageSize", 20);
        kjHttp.post(HttpUrl.ALL_TRANS, params, callBack);

    }

    /**
     * 我的翻译
     */
    public static void getMyTranslate(Context context, int pageNo, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        kjHttp.post(HttpUrl.MY_TRANS, params, callBack);

    }

    /**
     * 删除翻译
     */
    public static void deleteTranslate(Context context, int transId, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);

        // The id is appended to the path and the request carries no id field.
        kjHttp.post(HttpUrl.DELETE_TRANS + transId, params, callBack);

    }

    /**
     * 我的评论
     */
    public static void getMyCom(Context context, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);

        kjHttp.get(HttpUrl.MY_COM, params, callBack);

    }

    /**
     * 他人的翻译
     */
    public static void getOtherTrans(Context context, int taskId, int mPage, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        params.put("taskId", taskId);
        params.put("pageNo", mPage);
        params.put("pageSize", 20);
        // Same paging fields as getAllTranslate, but sent as a GET.
        kjHttp.get(HttpUrl.OTHER_TRANS, params, callBack);

    }

    /**
     * 点赞
     */
    public static void bravoTrans(Context context, int transId, HttpCallBack callBack) {
        // The analytics event is recorded before the request is built, so it is counted even if
        // the request later fails.
        MobclickAgent.onEvent(context, "trans_bravo_tran");
        RRHttpParms params = new RRHttpParms(context);
        kjHttp.get(HttpUrl.BRAVO_TRANS + transId, params, callBack);
    }

    /**
     * 下载同步标签
     */
    public static void syncDownTag(Context context, int syncTime, HttpCallBack callBack) {
        int t = (int) (System.currentTimeMillis() / 1000);
        // Signed with the single field syncTime, e.g. syncTime 50 gives "syncTime=50".
        String queryString = "syncTime=" + syncTime;
        RRHttpParms params = new RRHttpParms(context);
        params.put("syncTime", syncTime);
        params.put("t", t);
        params.put("ak",
                CipherUtils.md5(getHelperString(context) + t
                        + queryString));
        kjHttp.get(HttpUrl.SYNC_DOWN_TAG, params, callBack);

    }

    /**
     * Like syncUpWord, needs a non-empty list or deleteCharAt(-1) throws.
     */
    public static void syncUpTag(Context context, List<WordBookTagBean> syncUpBeanList, HttpCallBack callBack) {
        int t = (int) (System.currentTimeMillis() / 1000);
        RRHttpParms params = new RRHttpParms(context);

        StringBuilder sb = new StringBuilder();
        for (WordBookTagBean bean : syncUpBeanList) {
            sb.append(bean.getName() + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        SerializeFilter filter = new PropertyFilter() {

            @Override
            public boolean apply(Object object, String name, Object value) {
                return !name.equalsIgnoreCase("num");

            }
        }; // 过滤掉num字段
        SerializeFilter filter1 = new PropertyFilter() {

            @Override
            public boolean apply(Object object, String name, Object value) {
                return !name.equalsIgnoreCase("id");

            }
        }; // 过滤掉id字段
        SerializeFilter filter2 = new PropertyFilter() {

            @Override
            public boolean apply(Object object, String name, Object value) {
                return !name.equalsIgnoreCase("sync");

            }
        }; // 过滤掉sync字段
        // Together these filters remove num, id and sync from each serialized tag.
        SerializeFilter[] filters = new SerializeFilter[]{filter, filter1, filter2};
        String result = JSON.toJSONString(syncUpBeanList, filters, new SerializerFeature[0]);
        params.putJsonParams(result);
        // The signature covers only the comma-joined tag names after "taglist=", so tags "a" and
        // "b" give "taglist=a,b".
        String queryStringNOMD5 = getHelperString(context) + t
                + "taglist=" + sb;
        String ak = CipherUtils.md5(queryStringNOMD5);
        // Here ak precedes t in the URL, the reverse of syncUpWord; both values still come from
        // the same t.
        kjHttp.jsonPost(HttpUrl.SYNC_UP_TAG + "?ak=" + ak + "&t=" + t, params, callBack);

    }

    /**
     * 获取推荐标签
     */
    public static void getRecommendTag(Context context, HttpCallBack callBack) {
        int t = (int) (System.currentTimeMillis() / 1000);
        RRHttpParms params = new RRHttpParms(context);
        params.put("t", t);
        // With no fields to sign, ak is just md5(helper + t).
        params.put("ak", CipherUtils.md5(getHelperString(context) + t));
        kjHttp.get(HttpUrl.WORD_BOOK_TAG, params, callBack);
    }


    /**
     * 添加翻译评论
     */
    public static void saveComment(Context context, int transId, String content, HttpCallBack callBack) {
        // Records an analytics event before sending, as bravoTrans does.
        MobclickAgent.onEvent(context, "trans_addcomment_to_tran");
        RRHttpParms params = new RRHttpParms(context);
        try {
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sent URL-encoded and unsigned, as a POST.
        params.put("content", content);
        params.put("transId", transId);
        kjHttp.post(HttpUrl.SAVE_COMMENT, params, callBack);


    }

    /**
     * 删除评论
     */
    public static void deleteComment(Context context, int commentId, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        // The comment id is appended to the path; no fields beyond the defaults are added.
        kjHttp.get(HttpUrl.DELETE_COMMENT + commentId, params, callBack);

    }

    /**
     * 删除翻译
     */
    public static void dropTranslate(Context context, int taskId, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        kjHttp.get(HttpUrl.DROP_TRANS + taskId, params, callBack);

    }

    /**
     * 获取绑定状态
     */
    public static void getBindStatus(Context context, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        kjHttp.get(HttpUrl.IS_BIND_PHONE_QQ_WX, params, callBack);
    }

    /**
     * QQ和微信的绑定
     */
    public static void bindQQOrWechat(Context context, String loginType, String openId,
                                      String nickname, String photoUrl, HttpCallBack callBack) {
        // Picks qqId or openId exactly as otherLogin does, but sends no t or ak.
        RRHttpParms params = new RRHttpParms(context);
        try {
            params.put("nickname", URLEncoder.encode(nickname, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            params.put("photoUrl", URLEncoder.encode(photoUrl, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (loginType.equals("QQ")) {
            params.put("qqId", openId);
        } else {
            params.put("openId", openId);
        }
        kjHttp.post(HttpUrl.WX_QQ_BIND, params, callBack);

    }

    /**
     * QQ或微信解除绑定
     */
    public static void removeBind(Context context, int type, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        // The type is passed through unchanged as unBindType.
        params.put("unBindType", type);
        kjHttp.get(HttpUrl.UNBIND_WX_QQ, params, callBack);
    }

    /**
     * projectoxford
     */
    public static void projectoxford(Context context, File pic, HttpCallBack callBack) {
        // Posts the image to the URL from Constants.getProjectoxford rather than to an HttpUrl
        // endpoint, with a subscription key header derived at call time.
        RRHttpParms params = new RRHttpParms(context);
        // If hex decoding fails, this empty array is what gets passed to decrypt.
        byte[] source = new byte[0];
        String baseUrl = Constants.getProjectoxford(context);

        String encoded = "";
        try {
            encoded = Constants.getOcpk(context);

            char[] chArray = encoded.toCharArray();
            // Turns the hex text from Constants.getOcpk into the ciphertext bytes.
            source = Utility.decodeHex(chArray);
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        String ocpKey = "";
        try {
            String sk = new String(Constants.srtbyte, "UTF-8");
            // The AES key is the first 16 characters of the text decoded from Constants.srtbyte; a
            // shorter text or a decryption error is caught below and leaves ocpKey empty.
            ocpKey = new String(AESHelper.decrypt(sk.substring(0, 16), source), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Sent as the string "true", with the picture added through putFile and the key as the
        // Ocp-Apim-Subscription-Key header.
        params.put("detectOrientation", "true");
        params.putFile(pic);
        params.putHeaders("Ocp-Apim-Subscription-Key", ocpKey);
        kjHttp.post(baseUrl, params, callBack);

    }

    /**
     * 查询单词是否存在
     */
    public static void getNotExistWord(Context context, List<String> words, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            sb.append(word + ",");
        }
        sb = sb.append(sb.toString().replace(",", " "));
        String word = sb.toString().substring(0, sb.toString().length() - 1);
        // The signature uses the raw joined text, while the parameter below carries its
        // URL-encoded form.
        String queryString = "words=" + word;
        try {
            params.put("words", URLEncoder.encode(word, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("t", t);
        params.put("ak", CipherUtils.md5(getHelperString(context) + t + queryString));
        kjHttp.get(HttpUrl.IS_EXIST, params, callBack);
    }

    /**
     * 获取视频信息
     */
    public static void getVideoDetail(Context context, int vid, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        params.put("t", t);
        params.put("vid", vid);
        // Signed with "vid=" + vid, e.g. vid 5 gives "vid=5"; uploadVideoId signs the same way.
        params.put("ak", CipherUtils.md5(getHelperString(context) + t + "vid=" + vid));
        kjHttp.get(HttpUrl.VIDEO_DETAIL, params, callBack);
    }

    /**
     * 提交视频id
     */
    public static void uploadVideoId(Context context, int vid, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        params.put("t", t);
        params.put("vid", vid);
        // Same signature as getVideoDetail, so only the URL tells the two requests apart.
        params.put("ak", CipherUtils.md5(getHelperString(context) + t + "vid=" + vid));
        kjHttp.get(HttpUrl.UPLOAD_VIDEO, params, callBack);
    }

    /**
     * 请求视频字幕信息
     */
    public static void getVideoWords(Context context, int vwtid, int needParaph, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        params.put("t", t);
        params.put("needParaph", needParaph);
        params.put("vwtid", vwtid);
        // needParaph sorts before vwtid, e.g. 1 and 9 give "needParaph=1&vwtid=9".
        params.put("ak", CipherUtils.md5(getHelperString(context) + t + "needParaph=" + needParaph + "&vwtid=" + vwtid));
        kjHttp.get(HttpUrl.VIDEO_WORDS, params, callBack);
    }

    /**
     * 搜索视频字幕信息
     */
    public static void searchVideo(Context context, String name, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        int t = (int) (System.currentTimeMillis() / 1000);
        params.put("t", t);
        try {
            params.put("name", URLEncoder.encode(name, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Signs the raw name while the parameter holds the encoded one.
        params.put("ak", CipherUtils.md5(getHelperString(context) + t + "name=" + name));
        kjHttp.get(HttpUrl.VIDEO_SEARCH, params, callBack);
    }

    /**
     * 收藏这个视频和字幕
     */
    public static void collectVideo(Context context, int vid, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        // Unsigned, and the vid is sent as a field rather than appended to the path.
        params.put("vid", vid);
        kjHttp.get(HttpUrl.COLLECT_VIDEO, params, callBack);
    }

    /**
     * 获取用户收藏的视频和字幕
     */
    public static void getMyVideos(Context context, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        kjHttp.get(HttpUrl.MY_VIDEOS, params, callBack);
    }

    /**
     * 删除收藏的视频
     */
    public static void removeVideos(Context context, List<Integer> vids, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        StringBuilder sb = new StringBuilder();
        for (int id : vids) {
            sb.append(id + ",");
        }
        // Drops the trailing comma, so ids 3 and 7 give "3,7"; an empty list makes substring(0,
        // -1) throw StringIndexOutOfBoundsException.
        params.put("vids", sb.substring(0, sb.length() - 1));
        kjHttp.get(HttpUrl.REMOVE_VIDEOS, params, callBack);
    }

    /**
     * 通过关键字获取视频名字
     */
    public static void getVideoNameFromKey(Context context, String key, HttpCallBack callBack) {
        RRHttpParms params = new RRHttpParms(context);
        try {
            // The catch takes any Exception, so a failure here is printed and the request still
            // goes out without name.
            params.put("name", URLEncoder.encode(key, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        kjHttp.get(HttpUrl.VIDEO_SEARCH_NAME, params, callBack);
    }
}
