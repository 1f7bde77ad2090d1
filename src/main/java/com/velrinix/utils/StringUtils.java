package com.velrinix.utils;

public class StringUtils {

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Null-safe equality in which null and "" are the same value, since a line value that was
     * never filled and one that was blanked both show nothing.
     */
    public static boolean stringEquals(String string1, String string2) {
        if (isEmpty(string1)) {
            return isEmpty(string2);
        }
        return string1.equals(string2);
    }
}
