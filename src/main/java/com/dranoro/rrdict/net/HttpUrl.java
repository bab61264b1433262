/*
 * Holds the server endpoint addresses the app calls, as public static strings. Almost every one is
 * the base address HTTP with a path appended, so changing the base moves all of them together.
 * PROJECTOXFORD alone is a complete address of its own, used for text recognition in photos. The
 * values are plain, non-final fields, built once when the class is first loaded.
 */
package com.dranoro.rrdict.net;

public class HttpUrl {
    /**
     * The base is read once from the rrdict.http system property and falls back to the built-in
     * default. It must end with a slash, because every derived field appends its path with no
     * separator: a base of X/ gives INIT as X/init.
     */
    public static String HTTP = System.getProperty("rrdict.http", "https://api.wordclip.example/");
    /**
     * This address is not derived from HTTP, so overriding rrdict.http leaves it unchanged.
     */
    public static String PROJECTOXFORD = "https://westus.api.cognitive.microsoft.com/vision/v1.0/ocr";
    /**
     * Each derived field is concatenated during class initialization from the value HTTP holds at
     * that moment. Assigning a new value to HTTP later does not update this field or any other
     * derived field.
     */
    public static String INIT = HTTP + "init";
    public static String INDEX = HTTP + "index";
    public static String SEEK_WORD = HTTP + "seek_word";
    public static String SUBCONTEXT = HTTP + "subcontext";
    public static String RADIO_WORD = HTTP + "radio/words";
    public static String TV_WORD = HTTP + "tv/words";

    public static String DISCOVERY = HTTP + "discovery";
    public static String REGIST = HTTP + "user_register";
    public static String BIND = HTTP + "member/bind_phone";
    public static String FORGOT_PWD = HTTP + "forgot_pwd";
    public static String LOGIN = HTTP + "login";
    public static String GET_INFO = HTTP + "member/get_info";
    public static String LOGOUT = HTTP + "member/logout";
    public static String MODIFY_INFO = HTTP + "member/modify_info";
    public static String UPLOAD_PIC = HTTP + "member/upload_pic";
    public static String MODIFY_PWD = HTTP + "member/modify_pwd";
    public static String CHANGE_MOBILE = HTTP + "member/change_mobile";

    public static String TRASH = HTTP + "subvote/trash";
    public static String BRAVO = HTTP + "subvote/bravo";

    public static String SYNC_DOWN = HTTP + "wbook/sync_down";
    public static String IMPORT = HTTP + "wbook/import";
    public static String SYNC_UP = HTTP + "wbook/sync_up";
    public static String WORD_TRACE = HTTP + "wbook/word_trace";
    public static String SYNC_DOWN_TAG = HTTP + "wbook/sync_down_tag";
    public static String SYNC_UP_TAG = HTTP + "wbook/sync_up_tag";
    public static String WORD_BOOK_TAG = HTTP + "wbook/word_book_tag";

    public static String TODAY_TRANSLATE = HTTP + "trans/today";
    public static String OLD_TRANSLATE = HTTP + "trans/pre_trans";
    public static String TRANS_SAVE = HTTP + "trans/save";
    public static String PUBLISH = HTTP + "trans/publish";
    public static String MY_TRANS = HTTP + "trans/my_trans";
    /**
     * Unlike most entries, this one ends with a slash, so a further path segment can be appended
     * directly. BRAVO_TRANS, DELETE_COMMENT and DROP_TRANS are built the same way.
     */
    public static String DELETE_TRANS = HTTP + "trans/delete/";
    public static String MY_COM = HTTP + "trans/my_com";
    public static String OTHER_TRANS = HTTP + "trans/other_trans";
    public static String BRAVO_TRANS = HTTP + "trans/bravo/";
    public static String ALL_TRANS = HTTP + "trans/all_trans";
    public static String SAVE_COMMENT = HTTP + "trans/trans_comment/save";
    public static String DELETE_COMMENT = HTTP + "trans/trans_comment/delete/";
    public static String DROP_TRANS = HTTP + "trans/giveup/";

    public static String OTHER_LOGIN = HTTP + "wx_qq_login";
    public static String IS_BIND_PHONE_QQ_WX = HTTP + "member/is_bind_phone_qq_wx";
    public static String WX_QQ_BIND = HTTP + "member/wx_qq_bind";
    public static String UNBIND_WX_QQ = HTTP + "member/unbind_wx_qq";

    public static String IS_EXIST = HTTP + "get_exist_words";
    public static String VIDEO_DETAIL = HTTP + "video/detail";
    public static String VIDEO_WORDS = HTTP + "video/words";
    public static String UPLOAD_VIDEO = HTTP + "video/upload_video";
    public static String COLLECT_VIDEO = HTTP + "member/collect_video";
    public static String MY_VIDEOS = HTTP + "member/my_videos";
    public static String REMOVE_VIDEOS = HTTP + "member/remove_videos";
    public static String VIDEO_SEARCH = HTTP + "video/search";
    public static String VIDEO_SEARCH_NAME = HTTP + "video/search_name";
}
