/* Stand-in for the Gensee SDK, which is not available here: a chapter of a recorded video. */
package com.gensee.voddemo;

public class ChapterInfo {

    private String docId;
    private String docName;
    private int docPageNum;
    private int docType;
    private long pageTimeStamp;
    private String pageTitle;

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocPageNum(int docPageNum) {
        this.docPageNum = docPageNum;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public void setPageTimeStamp(long pageTimeStamp) {
        this.pageTimeStamp = pageTimeStamp;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public long getPageTimeStamp() {
        return pageTimeStamp;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getDocName() {
        return docName;
    }
}
