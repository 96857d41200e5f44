/*
 * A lesson item carrying the extra values used to join a live room: room number, token, nickname,
 * domain and k.
 */
package com.weldemex.bowen.model.entity;

import com.weldemex.kuozhi.v3.entity.lesson.LessonItem;

public class LiveLesson extends LessonItem {
    public String roomNumber;

    public String token;

    public String nickname;

    public String domain;

    public String k;
}
