/*
 * A plain holder for the fields of a share link: where to share, the page to open afterwards, the
 * title, text and logo, and the share target kind kept as text.
 */
package com.jalvino.around.bean;

/**
 * Share request parsed from a page's authshare:// link.
 */
public class ShareApp {

    private String share_url;
    private String after_open_url;
    private String share_title;
    private String share_content;
    private String logo;
    private String type;

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getAfter_open_url() {
        return after_open_url;
    }

    public void setAfter_open_url(String after_open_url) {
        this.after_open_url = after_open_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The share target code (ShareUtil's constants); 0 when absent or not a number.
     */
    public int getType() {
        // type is kept as a string and parsed on every call. The trim lets " 3 " read as 3, while
        // null, "" and "abc" all land in the catch and give 0.
        try {
            return Integer.parseInt(type.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void setType(String type) {
        this.type = type;
    }
}
