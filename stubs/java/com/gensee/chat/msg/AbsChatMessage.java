/* Stand-in for the Gensee SDK, which is not available here: a chat message. */
package com.gensee.chat.msg;

public abstract class AbsChatMessage {

    private String rich;
    private String text;
    private long sendUserId;
    private String sendUserName;
    private long time;

    public void setRich(String rich) {
        this.rich = rich;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRich() {
        return rich;
    }

    public String getText() {
        return text;
    }

    public String getSendUserName() {
        return sendUserName;
    }
}
