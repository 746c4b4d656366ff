/*
 * Static helper that starts a StringBuilder holding the given text.
 */
package app.common;

public final class StringUtils {
    private StringUtils() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
