package com.dranoro.rrdict.util;

import android.content.Context;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request params of every HttpUtil call. Each request carries the stored session cookie
 * (CookieUtil) as the Cookie header and, when stored, the device's ua and did (Constants) as
 * params (URL-encoded, since params go out as given); a value the caller puts under the same
 * name replaces them.
 */
public class RRHttpParms extends HttpParams {

    public RRHttpParms(Context context) {
        String cookie = CookieUtil.getCookie(context);
        if (!StringUtils.isEmpty(cookie)) {
            putHeaders("Cookie", cookie);
        }
        try {
            String ua = Constants.getUa(context);
            if (!StringUtils.isEmpty(ua)) {
                put("ua", URLEncoder.encode(ua, "utf-8"));
            }
            String did = Constants.getDid(context);
            if (!StringUtils.isEmpty(did)) {
                put("did", URLEncoder.encode(did, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the file as the part "file"; the request becomes multipart/form-data.
     */
    public void putFile(File file) {
        put("file", file);
    }
}
