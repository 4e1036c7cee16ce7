/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.datamodel.api;

/**
 * Input or output.
 */
public enum EndpointType {
    INPUT, OUTPUT
}
