/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.utils.common;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {}

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
