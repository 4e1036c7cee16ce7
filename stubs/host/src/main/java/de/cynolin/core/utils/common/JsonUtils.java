/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.utils.common;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON helpers.
 */
public final class JsonUtils {

    private JsonUtils() {}

    public static ObjectMapper getDefaultObjectMapper() {
        return new ObjectMapper();
    }
}
