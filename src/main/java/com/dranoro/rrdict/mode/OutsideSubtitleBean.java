/*
 * Holds one subtitle entry: int st and et plus cn and en text. The text getters remove {\anN} tags
 * on every read, while toString prints the stored text as is.
 */
package com.dranoro.rrdict.mode;

public class OutsideSubtitleBean {
    private int st;
    private int et;
    private String cn = "";
    private String en = "";

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public int getEt() {
        return et;
    }

    public void setEt(int et) {
        this.et = et;
    }

    // Strips ASS position tags such as {\an8}
    public String getCn() {
        return cn.replaceAll("\\{\\\\an\\d+\\}", "");
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEn() {
        // Uses the same pattern as getCn, so "{\an8}Hi" reads as "Hi". A tag without digits, such
        // as "{\an}", is left in place.
        return en.replaceAll("\\{\\\\an\\d+\\}", "");
    }

    public void setEn(String en) {
        this.en = en;
    }

    @Override
    public String toString() {
        return "OutsideSubtitleBean [st=" + st + ", et=" + et + ", cn=" + cn + ", en=" + en + "]";
    }


}
