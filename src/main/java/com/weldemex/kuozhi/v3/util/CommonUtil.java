/*
 * Linear search telling whether any array element equals value, compared with element.equals.
 */
package com.weldemex.kuozhi.v3.util;

public class CommonUtil {
    public static boolean inArray(String value, String[] array) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
