package com.dranoro.rrdict.mode;

import java.io.Serializable;

/**
 * Envelope of every server reply: code (200 success, other values per request) and desc, the
 * message the app shows on failure. Serializable so beans that extend it can travel in Intents.
 */
public class ResultBean implements Serializable {

    private int code;
    private String desc = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "ResultBean{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                '}';
    }
}
