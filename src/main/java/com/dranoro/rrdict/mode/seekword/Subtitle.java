/*
 * Groups one video's id and name with the current subtitle line and its previous and next
 * neighbours, as held in a SeekWordBean's subtitles list. The constructor sets videoName to "" and
 * leaves the three line references null until their setters run.
 */
package com.dranoro.rrdict.mode.seekword;

import java.io.Serializable;

public class Subtitle implements Serializable {

    private long videoId;
    private String videoName;

    /**
     * For SeekWordBean.cloneObject to copy a Subtitle, the objects in these three fields must be
     * Serializable too. CurrentSubtitle is, and a value here that is not serializable makes the
     * whole clone return null.
     */
    private CurrentSubtitle currentSubtitle;
    private PrevSubtitle prevSubtitle;
    private NextSubtitle nextSubtitle;

    public Subtitle(){
        this.videoName = "";
    }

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

    public CurrentSubtitle getCurrentSubtitle() {
        return currentSubtitle;
    }

    public void setCurrentSubtitle(CurrentSubtitle currentSubtitle) {
        this.currentSubtitle = currentSubtitle;
    }

    public PrevSubtitle getPrevSubtitle() {
        return prevSubtitle;
    }

    public void setPrevSubtitle(PrevSubtitle prevSubtitle) {
        this.prevSubtitle = prevSubtitle;
    }

    public NextSubtitle getNextSubtitle() {
        return nextSubtitle;
    }

    public void setNextSubtitle(NextSubtitle nextSubtitle) {
        this.nextSubtitle = nextSubtitle;
    }

    @Override
    public String toString() {
        return "Subtitle [videoId=" + videoId + ", videoName=" + videoName
                + ", currentSubtitle=" + currentSubtitle + ", prevSubtitle="
                + prevSubtitle + ", nextSubtitle=" + nextSubtitle + "]";
    }

}
