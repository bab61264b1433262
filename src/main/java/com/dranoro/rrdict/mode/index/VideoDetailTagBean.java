/*
 * Plain holder for a tag's description, its vwtid value and a count. Unlike most beans here it
 * does not extend ResultBean, and desc starts as null rather than "".
 */
package com.dranoro.rrdict.mode.index;

public class VideoDetailTagBean {

    private String desc;
    private int vwtid;
    private int count;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getVwtid() {
        return vwtid;
    }

    public void setVwtid(int vwtid) {
        this.vwtid = vwtid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Only desc is quoted in this output; vwtid and count print bare.
        return "VideoDetailTagBean{" +
                "desc='" + desc + '\'' +
                ", vwtid=" + vwtid +
                ", count=" + count +
                '}';
    }
}
