package com.dranoro.rrdict.mode.discovery;

/**
 * One entry of the discovery list: a web page opened with its title, shown with its logo.
 */
public class DiscoveryBean {

    private String title = "";
    private String url = "";
    private String logo = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public String toString() {
        return "DiscoveryBean [title=" + title + ", url=" + url + ", logo=" + logo + "]";
    }
}
