/*
 * Describes one video and a position in its subtitles: the video's id and name, the full
 * CurrentSubtitleBean for the line at hand, and the lines before and after it. Only videoName has
 * a non-null default (""). The three subtitle references are null until set, so callers must
 * handle null for any of them.
 */
package com.dranoro.rrdict.mode.index;

import com.dranoro.rrdict.mode.ResultBean;

public class IndexVideoBean extends ResultBean {

    private long videoId;
    private String videoName = "";
    private CurrentSubtitleBean currentSubtitle;
    /**
     * Subtitle here resolves to the type in this package, since no import brings in the seekword
     * Subtitle.
     */
    private Subtitle prevSubtitle;
    private Subtitle nextSubtitle;

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public CurrentSubtitleBean getCurrentSubtitle() {
        return currentSubtitle;
    }

    public void setCurrentSubtitle(CurrentSubtitleBean currentSubtitle) {
        this.currentSubtitle = currentSubtitle;
    }

    public Subtitle getPrevSubtitle() {
        return prevSubtitle;
    }

    public void setPrevSubtitle(Subtitle prevSubtitle) {
        this.prevSubtitle = prevSubtitle;
    }

    public Subtitle getNextSubtitle() {
        return nextSubtitle;
    }

    public void setNextSubtitle(Subtitle nextSubtitle) {
        this.nextSubtitle = nextSubtitle;
    }

    @Override
    public String toString() {
        return "IndexVideoBean [videoId=" + videoId + ", videoName="
                + videoName + ", currentSubtitle=" + currentSubtitle
                + ", prevSubtitle=" + prevSubtitle + ", nextSubtitle="
                + nextSubtitle + "]";
    }

}
