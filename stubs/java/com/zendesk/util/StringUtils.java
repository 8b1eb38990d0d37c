// Stand-in for Zendesk's java-common (com.zendesk.util.StringUtils), not rebuilt.
package com.zendesk.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** Whether the string has any character other than white space. */
    public static boolean hasLength(String s) {
        return s != null && s.trim().length() > 0;
    }
}
