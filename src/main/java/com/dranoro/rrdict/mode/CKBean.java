/*
 * Result holder extending ResultBean, with string fields ck, url, ocpk and ocpUrl and int fields
 * showTv and forceUpdate. Each field has a plain getter and setter.
 */
package com.dranoro.rrdict.mode;

public class CKBean extends ResultBean {

    /**
     * Strings start empty, so getters return "" rather than null unless a setter passes null.
     * showTv starts at 1 and forceUpdate at 0.
     */
    private String ck = "";
    private int showTv = 1;
    private String url = "";
    private String ocpk = "";
    private String ocpUrl = "";
    private int forceUpdate;

    public String getCk() {
        return ck;
    }

    public void setCk(String ck) {
        this.ck = ck;
    }

    public int getShowTv() {
        return showTv;
    }

    public void setShowTv(int showTv) {
        this.showTv = showTv;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getOcpk() {
        return ocpk;
    }

    public void setOcpk(String ocpk) {
        this.ocpk = ocpk;
    }

    public String getOcpUrl() {
        return ocpUrl;
    }

    public void setOcpUrl(String ocpUrl) {
        this.ocpUrl = ocpUrl;
    }

    @Override
    public String toString() {
        // Lists only this class's fields, not values inherited from ResultBean.
        return "CKBean{" +
                "ck='" + ck + '\'' +
                ", showTv=" + showTv +
                ", url='" + url + '\'' +
                ", ocpk='" + ocpk + '\'' +
                ", ocpUrl='" + ocpUrl + '\'' +
                ", forceUpdate=" + forceUpdate +
                '}';
    }
}
