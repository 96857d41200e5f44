/*
 * Type name that MessageEngine matches on; code defaults to NONE (0) and is not compared.
 */
package com.weldemex.kuozhi.v3.model.sys;

public class MessageType {
    public static final int NONE = 0;

    public int code;
    public String type;

    public MessageType(String type) {
        this(NONE, type);
    }

    public MessageType(int code, String type) {
        this.code = code;
        this.type = type;
    }
}
