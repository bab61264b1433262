/*
 * Wraps a list of HomeResourceBean videos in a ResultBean. The list starts as an empty ArrayList,
 * so a fresh object returns an empty list, not null, though setVideos can still store null.
 */
package com.dranoro.rrdict.mode.index;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.ArrayList;
import java.util.List;

public class VideoListBean extends ResultBean {
    private List<HomeResourceBean> videos = new ArrayList<HomeResourceBean>();

    public List<HomeResourceBean> getVideos() {
        return videos;
    }

    public void setVideos(List<HomeResourceBean> videos) {
        this.videos = videos;
    }

    @Override
    public String toString() {
        return "VideoListBean{" +
                "videos=" + videos +
                '}';
    }
}
