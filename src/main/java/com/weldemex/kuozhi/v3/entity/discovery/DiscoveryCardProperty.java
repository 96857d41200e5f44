package com.weldemex.kuozhi.v3.entity.discovery;

/**
 * What a card of the discovery list shows.
 */
public interface DiscoveryCardProperty {
    int getId();

    String getPicture();

    String getTitle();

    double getPrice();

    int getStudentNum();

    String getType();

    String getTeacherAvatar();

    String getTeacherNickname();

    boolean isEmpty();
}
