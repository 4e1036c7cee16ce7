/* Stand-in for the host workflow environment: the XML support service, reading with JAXP into a DOM. */
package de.cynolin.core.standin;

import de.cynolin.core.utils.common.xml.XMLException;
import de.cynolin.core.utils.common.xml.api.XMLSupportService;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a file into a DOM document; any failure is reported as {@link XMLException}.
 */
public class StandInXMLSupportService implements XMLSupportService {

    @Override
    public Document readXMLFromFile(File file) throws XMLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // report failures through the exception only
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(file);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }
}
