/*
 * A User returned as a recommended teacher, exposed through the discovery card interface: avatar,
 * nickname and appointmentTeacherCount fill the card, and the price is always 0.
 */
package com.weldemex.bowen.model.entity;

import com.weldemex.kuozhi.v3.entity.discovery.DiscoveryCardProperty;
import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.bal.UserRole;
import com.weldemex.kuozhi.v3.util.CommonUtil;

public class DiscoveryTeacher extends User implements DiscoveryCardProperty {
    public int appointmentTeacherCount;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getPicture() {
        return mediumAvatar;
    }

    @Override
    public String getTitle() {
        // Each role is turned into a string and compared with the name of ROLE_TEACHER; null or
        // empty roles, and role lists without it, get the same fallback title.
        if (this.roles != null && this.roles.length != 0) {
            String [] roleNames = new String[roles.length];
            for (int i=0; i<roles.length; ++i) {
                roleNames[i] = roles[i].toString();
            }

            boolean isTeacher = CommonUtil.inArray(UserRole.ROLE_TEACHER.name(), roleNames);
            return isTeacher ? "教师" : "暂无头衔";

        } else {
            return "暂无头衔";
        }
    }

    @Override
    public double getPrice() {
        return 0;
    }

    @Override
    public int getStudentNum() {
        return appointmentTeacherCount;
    }

    @Override
    public String getType() {
        return "teacher";
    }

    @Override
    public String getTeacherAvatar() {
        return mediumAvatar;
    }

    @Override
    public String getTeacherNickname() {
        return nickname;
    }

    @Override
    public boolean isEmpty() {
        // A teacher with id 0 counts as an empty card.
        return id == 0;
    }
}
