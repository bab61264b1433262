/*
 * Serializable record of one subtitle line: its text and translation, references to image, audio
 * and video media, two integer counters and a JSON string. It fills the currentSubtitle part of
 * the seekword Subtitle, so it is copied whenever SeekWordBean.cloneObject serializes a word
 * together with its subtitles. All String fields default to "" and all numbers to 0.
 */
package com.dranoro.rrdict.mode.seekword;

import java.io.Serializable;

public class CurrentSubtitle implements Serializable {

    /**
     * Pinned to 1 so bytes written by ObjectOutputStream keep matching this class after compatible
     * changes such as added fields. Changing the value makes previously serialized copies
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    private long subId;
    private String original = "";//原文
    private String translation = "";//翻译
    private String wh = "";
    private String subImg = "";//原图
    private String subImgWifi = "";//WiFi 下原图
    private String subAudio = ""; //音频mp3
    private String subVideo = "";//视频ts
    private String sub = "";//压缩图（大图）
    private int trash;
    private int bravo;
    /**
     * Field with no counterpart in CurrentSubtitleBean. Like the other strings it defaults to "".
     */
    private String subtitleJson = "";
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
    public String getWh() {
        return wh;
    }
    public void setWh(String wh) {
        this.wh = wh;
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
    public String getSubVideo() {
        return subVideo;
    }
    public void setSubVideo(String subVideo) {
        this.subVideo = subVideo;
    }
    public String getSub() {
        return sub;
    }
    public void setSub(String sub) {
        this.sub = sub;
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

    public String getSubtitleJson() {
        return subtitleJson;
    }

    public void setSubtitleJson(String subtitleJson) {
        this.subtitleJson = subtitleJson;
    }

    @Override
    public String toString() {
        // trash and bravo print without quotes here, whereas CurrentSubtitleBean quotes them.
        return "CurrentSubtitle{" +
                "subId=" + subId +
                ", original='" + original + '\'' +
                ", translation='" + translation + '\'' +
                ", wh='" + wh + '\'' +
                ", subImg='" + subImg + '\'' +
                ", subImgWifi='" + subImgWifi + '\'' +
                ", subAudio='" + subAudio + '\'' +
                ", subVideo='" + subVideo + '\'' +
                ", sub='" + sub + '\'' +
                ", trash=" + trash +
                ", bravo=" + bravo +
                ", subtitleJson='" + subtitleJson + '\'' +
                '}';
    }
}
