/*
 * Holds the fields of both video cards and article cards in one class, with getters and setters
 * only. No field is checked, derived or converted here. Every string starts empty and every int at
 * 0, so a field the reply leaves out reads as "" or 0, never null. Which fields a card uses
 * depends on type and on the list it came from.
 */
package com.dranoro.rrdict.mode.index;

/**
 * One card of the home list, the banner, video search results or the member's video list. type
 * 7 is a video (id, or vid in the member's list, is the video id); any other type is an article
 * opened from url and drawn at the "width*height" size in wh.
 */
public class HomeResourceBean {

    /**
     * Nothing links id and vid; whichever one the source list leaves unset stays 0.
     */
    private int id;
    private int vid;
    private int type;
    private String url = "";
    private String name = "";
    private String picUrl = "";
    private String genre = "";
    private String nation = "";
    private String tag1 = "";
    private String tag2 = "";
    private String tag3 = "";
    private String logoUrl = "";
    private String title = "";
    private String weiXinUserName = "";
    /**
     * This class stores wh as text and never parses it. "640*360" split at '*' gives width 640 and
     * height 360, a height-to-width ratio of 0.5625. An empty wh carries no size.
     */
    private String wh = "";// 图片宽*高

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeiXinUserName() {
        return weiXinUserName;
    }

    public void setWeiXinUserName(String weiXinUserName) {
        this.weiXinUserName = weiXinUserName;
    }

    public String getWh() {
        return wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    @Override
    public String toString() {
        // Prints all fifteen fields, so a logged card shows both id and vid whichever one its list
        // uses.
        return "HomeResourceBean{" +
                "id=" + id +
                ", vid=" + vid +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", genre='" + genre + '\'' +
                ", nation='" + nation + '\'' +
                ", tag1='" + tag1 + '\'' +
                ", tag2='" + tag2 + '\'' +
                ", tag3='" + tag3 + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", title='" + title + '\'' +
                ", weiXinUserName='" + weiXinUserName + '\'' +
                ", wh='" + wh + '\'' +
                '}';
    }
}
