/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.datamodel.api;

/**
 * Whether a connection stays in its loop or leaves it.
 */
public enum EndpointCharacter {
    SAME_LOOP, OUTER_LOOP
}
