/* Stand-in for the Gensee SDK, which is not available here: a document page. */
package com.gensee.entity;

public class PageInfo {

    private int timeStamp;
    private String title;

    public int getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }
}
