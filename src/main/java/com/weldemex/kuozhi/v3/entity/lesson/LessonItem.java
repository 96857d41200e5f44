/*
 * Lesson id, title and replayStatus; Serializable so it fits in Intent extras.
 */
package com.weldemex.kuozhi.v3.entity.lesson;

import java.io.Serializable;

public class LessonItem implements Serializable {
    public int id;
    public String title;
    public String replayStatus;
}
