/* Stand-in for Umeng share (not served here); see ShareAction. A video to share, by its URL. */
package com.umeng.socialize.media;

public class UMVideo {

    private final String url;
    private String title;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
