/* Stand-in for the Gensee SDK, which is not available here: a document and its pages. */
package com.gensee.entity;

import java.util.List;

public class DocInfo {

    private String docId;
    private String docName;
    private int pageNum;
    private int type;
    private List<PageInfo> pages;

    public List<PageInfo> getPages() {
        return pages;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getType() {
        return type;
    }
}
