/*
 * Signed-in user parsed from the login answer; roles lists UserRole values.
 */
package com.weldemex.kuozhi.v3.model.bal;

import java.io.Serializable;

public class User implements Serializable {
    public int id;
    public String nickname;
    public String mediumAvatar;
    public UserRole[] roles;
}
