/* Stand-in for the Gensee SDK, which is not available here: details of a recorded video. */
package com.gensee.entity;

public class VodObject {

    private long duration;
    private long startTime;
    private long endTime;
    private long storage;

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStorage() {
        return storage;
    }
}
