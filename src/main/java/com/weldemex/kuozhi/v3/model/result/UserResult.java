/*
 * Login answer: the user and the token that saveToken stores.
 */
package com.weldemex.kuozhi.v3.model.result;

import com.weldemex.kuozhi.v3.model.bal.User;

public class UserResult {
    public User user;
    public String token;
}
