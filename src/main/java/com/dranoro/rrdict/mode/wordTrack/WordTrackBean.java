/*
 * Holds the member's word count, a last-update text, an avatar picture string and the chart
 * points, on top of the ResultBean reply fields. num starts at 0, the Strings start empty and
 * traces starts as an empty list.
 */
package com.dranoro.rrdict.mode.wordTrack;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词轨迹: the member's word count, last update, avatar and the chart points for the chosen range.
 */
public class WordTrackBean extends ResultBean {

    private int num;
    private String update = "";
    private String pic = "";
    /**
     * One Trace per chart point, in the order received. getTraces returns this list itself, so
     * callers read and change the bean's own data.
     */
    private List<Trace> traces = new ArrayList<Trace>();

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<Trace> getTraces() {
        return traces;
    }

    public void setTraces(List<Trace> traces) {
        this.traces = traces;
    }

    @Override
    public String toString() {
        return "WordTrackBean{" +
                "num=" + num +
                ", update='" + update + '\'' +
                ", pic='" + pic + '\'' +
                ", traces=" + traces +
                '}';
    }
}
