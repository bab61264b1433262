package com.dranoro.rrdict.mode.wordTrack;

/**
 * One chart point: x is the label under the axis, y the word count (read with Integer.valueOf).
 */
public class Trace {

    private String x = "";
    private String y = "";

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Trace{" +
                "x='" + x + '\'' +
                ", y='" + y + '\'' +
                '}';
    }
}
