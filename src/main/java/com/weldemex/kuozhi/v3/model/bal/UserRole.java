/*
 * Roles a User may hold; Gson matches them by constant name.
 */
package com.weldemex.kuozhi.v3.model.bal;

public enum UserRole {
    ROLE_USER, ROLE_TEACHER
}
