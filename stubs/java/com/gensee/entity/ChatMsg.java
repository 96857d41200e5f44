/* Stand-in for the Gensee SDK, which is not available here: a chat message. */
package com.gensee.entity;

public class ChatMsg {

    private String richText;
    private String content;
    private long senderId;
    private String sender;
    private long timeStamp;

    public String getRichText() {
        return richText;
    }

    public String getContent() {
        return content;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSender() {
        return sender;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
