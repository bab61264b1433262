/*
 * Stores and reads the session cookie in the shared preference file under the key
 * Constants.COOKIE.
 */
package com.dranoro.rrdict.util;

import android.content.Context;

import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Cookie工具类
 *
 */

public class CookieUtil {

    /**
     * Keeps only the name=value pair before the first ';', trimmed, so "sid=abc; Path=/" is stored
     * as "sid=abc". An empty cookie is ignored and the stored one stays.
     */
    public static void saveCookie(Context context, String cookie) {
        if (!StringUtils.isEmpty(cookie)) {
            String str = cookie;
            int i = str.indexOf(';');
            if (i != -1) {
                str = str.substring(0, i).trim();
            }
            PreferenceHelper.write(context, Constants.SHAREDPREFERENCENAME, Constants.COOKIE, str);
        }
    }

    public static String getCookie(Context context) {
        return PreferenceHelper.readString(context, Constants.SHAREDPREFERENCENAME, Constants.COOKIE);
    }
}
