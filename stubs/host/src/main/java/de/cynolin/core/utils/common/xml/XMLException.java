/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.utils.common.xml;

/**
 * An XML document could not be read.
 */
public class XMLException extends Exception {

    private static final long serialVersionUID = 1L;

    public XMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
