/*
 * Carries a video's details (vid, name, picture URL, genre, nation and summary) and its word lists
 * as VideoDetailTagBean entries, on top of the ResultBean reply fields. Every String and the list
 * start non-null, so display code can read them before a reply has filled them. vid starts at 0.
 * The setters store whatever reference they are given, so a null passed in replaces these
 * defaults.
 */
package com.dranoro.rrdict.mode.index;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one video and its word lists (tags). tags starts empty, since the screen adds it to
 * its list whatever the code.
 */
public class VideoDetailBean extends ResultBean {

    private int vid;
    private String name = "";
    private String picUrl = "";
    private String genre = "";
    private String nation = "";
    private String summary = "";
    /**
     * getTags returns this very list, not a copy, so anything added through it changes the bean
     * itself.
     */
    private List<VideoDetailTagBean> tags = new ArrayList<VideoDetailTagBean>();

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<VideoDetailTagBean> getTags() {
        return tags;
    }

    public void setTags(List<VideoDetailTagBean> tags) {
        this.tags = tags;
    }

    /**
     * The tags part is printed through List.toString, which calls each VideoDetailTagBean's own
     * toString.
     */
    @Override
    public String toString() {
        return "VideoDetailBean{" +
                "vid=" + vid +
                ", name='" + name + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", genre='" + genre + '\'' +
                ", nation='" + nation + '\'' +
                ", summary='" + summary + '\'' +
                ", tags=" + tags +
                '}';
    }
}
