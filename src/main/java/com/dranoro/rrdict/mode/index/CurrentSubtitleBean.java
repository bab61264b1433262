/*
 * Holds one subtitle line as a ResultBean: its text and translation, references to its image,
 * audio and video, and two integer counters. Every String field starts as an empty string rather
 * than null, so a fresh instance returns "" until a setter replaces the value. The setters store
 * whatever they are given, null included. IndexVideoBean keeps one of these as its current
 * subtitle.
 */
package com.dranoro.rrdict.mode.index;

import com.dranoro.rrdict.mode.ResultBean;

public class CurrentSubtitleBean extends ResultBean {

    /**
     * Defaults to 0 until setSubId is called; nothing here checks that the id is positive or
     * unique.
     */
    private long subId;
    private String original = "";//原文
    private String translation = "";//翻译
    private String subImg = "";//原图
    private String subImgWifi = "";//wifi 原图
    private String subAudio = ""; //音频mp3
    private String wh = "";//原图宽高
    private String sub = "";//压缩图（大图）
    private String subVideo = "";//视频ts
    /**
     * trash and bravo are plain counters with no range check; both default to 0.
     */
    private int trash;
    private int bravo;

    public long getSubId() {
        return subId;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getSubImg() {
        return subImg;
    }

    public void setSubImg(String subImg) {
        this.subImg = subImg;
    }

    public String getSubImgWifi() {
        return subImgWifi;
    }

    public void setSubImgWifi(String subImgWifi) {
        this.subImgWifi = subImgWifi;
    }

    public String getSubAudio() {
        return subAudio;
    }

    public void setSubAudio(String subAudio) {
        this.subAudio = subAudio;
    }

    public String getWh() {
        return wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getSubVideo() {
        return subVideo;
    }

    public void setSubVideo(String subVideo) {
        this.subVideo = subVideo;
    }

    public int getTrash() {
        return trash;
    }

    public void setTrash(int trash) {
        this.trash = trash;
    }

    public int getBravo() {
        return bravo;
    }

    public void setBravo(int bravo) {
        this.bravo = bravo;
    }

    @Override
    public String toString() {
        // Unlike subId, trash and bravo are wrapped in single quotes here, so a count of 3 prints
        // as trash='3'.
        return "CurrentSubtitleBean{" +
                "subId=" + subId +
                ", original='" + original + '\'' +
                ", translation='" + translation + '\'' +
                ", subImg='" + subImg + '\'' +
                ", subImgWifi='" + subImgWifi + '\'' +
                ", subAudio='" + subAudio + '\'' +
                ", wh='" + wh + '\'' +
                ", sub='" + sub + '\'' +
                ", subVideo='" + subVideo + '\'' +
                ", trash='" + trash + '\'' +
                ", bravo='" + bravo + '\'' +
                '}';
    }
}
