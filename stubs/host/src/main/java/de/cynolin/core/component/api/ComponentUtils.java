/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.api;

import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.model.api.ComponentInterface;

import java.util.Collections;

/**
 * Helpers around component identifiers and installations.
 */
public final class ComponentUtils {

    /** Separates the component identifier from its version in an installation id. */
    public static final String VERSION_SEPARATOR = "/";

    private ComponentUtils() {}

    /**
     * "de.cynolin.script/3.4" gives "de.cynolin.script"; an id without version is returned as it is.
     */
    public static String getComponentInterfaceIdentifierWithoutVersion(String identifier) {
        int index = identifier.indexOf(VERSION_SEPARATOR);
        if (index < 0) {
            return identifier;
        }
        return identifier.substring(0, index);
    }

    /**
     * An installation of a component that is not available, without endpoints.
     */
    public static ComponentInstallation createPlaceholderComponentInstallation(String identifier, String version, String name,
        String nodeId) {
        return new ComponentInstallation(identifier + VERSION_SEPARATOR + version, new ComponentInterface(identifier, version, name,
            false, Collections.emptyList(), Collections.emptyList()));
    }
}
