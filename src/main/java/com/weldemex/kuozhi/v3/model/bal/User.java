package com.weldemex.kuozhi.v3.model.bal;

public class User {
    public int id;
    public String nickname;
    public String mediumAvatar;
    public UserRole[] roles;
}
