package com.u8.sdk.utils;

public class Arrays {

    /** True when some element of the array equals the value. */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            if (s != null && s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
