/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.utils.common.xml.api;

import de.cynolin.core.utils.common.xml.XMLException;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Service that reads XML documents.
 */
public interface XMLSupportService {

    Document readXMLFromFile(File file) throws XMLException;
}
