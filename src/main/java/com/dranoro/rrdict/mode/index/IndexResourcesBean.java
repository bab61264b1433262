/*
 * Holds one word with its meaning, its tags and one IndexVideoBean scene, on top of the reply
 * fields of ResultBean. The Strings and the list start empty, not null, so readers need no null
 * checks unless a setter or the parser stores null. video stays null until setVideo is called.
 */
package com.dranoro.rrdict.mode.index;

import com.dranoro.rrdict.mode.ResultBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A word with one video scene that shows it; passed to DictFragmetVideoPlayActivity as the
 * "IndexResourcesBean" extra, so everything it holds must be Serializable.
 */
public class IndexResourcesBean extends ResultBean implements Serializable {

    /**
     * Null until set. Once set, it is written along with this object when the extra is serialized,
     * so its type must be Serializable too or the write fails.
     */
    private IndexVideoBean video;
    private String word = "";
    private String paraphrase = "";
    /**
     * ArrayList is Serializable. setTags stores the given list without copying it, and that list
     * must also be Serializable for the extra to be written.
     */
    private List<String> tags = new ArrayList<String>();

    public IndexVideoBean getVideo() {
        return video;
    }

    public void setVideo(IndexVideoBean video) {
        this.video = video;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getParaphrase() {
        return paraphrase;
    }

    public void setParaphrase(String paraphrase) {
        this.paraphrase = paraphrase;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "IndexResourcesBean{" +
                "video=" + video +
                ", word='" + word + '\'' +
                ", paraphrase='" + paraphrase + '\'' +
                ", tags=" + tags +
                '}';
    }
}
