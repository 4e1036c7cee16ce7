/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.datamodel.api;

/**
 * The types of data an endpoint carries.
 */
public enum DataType {
    FileReference, Float, Boolean
}
