/*
 * Static precondition checks that return the checked value so they can be used inline, and throw
 * with the given message on failure.
 */
package brivitor.netlibrary.temp;

public class Utils {

    /**
     * <p>判断该参数是否能为 null</p>
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null)
            throw new NullPointerException(message);
        return reference;
    }

    public static <T> T checkIllegalArgument(T reference, String message) {
        if (reference == null)
            throw new IllegalArgumentException(message);
        return reference;
    }

    /**
     * Throws when the flag is true, so pass the condition that marks the argument invalid.
     */
    public static <T> void checkIllegalArgument(boolean isFalse, String message) {
        if (isFalse) {
            throw new IllegalArgumentException(message);
        }
    }
}
