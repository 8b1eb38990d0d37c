package brivitor.netlibrary;

import java.util.regex.Pattern;

/**
 * Text helpers of the request layer.
 */
public class StringHelper {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * The transform in which the saved e-mail and password are kept: printable ASCII characters
     * are rotated by 47 within '!'..'~' (others stay), so applying it again gives the input back.
     */
    public static String rot47(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '!' && chars[i] <= '~') {
                chars[i] = (char) ('!' + (chars[i] - '!' + 47) % 94);
            }
        }
        return new String(chars);
    }
}
