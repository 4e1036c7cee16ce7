/*
 * Holds the header of a CMDOWS file: creator, description, timestamp, file and schema versions,
 * and contacts keyed by UID. A nested builder takes the scalar values through chained setters and
 * reads contacts from a DOM node list through readOrganizations. That method walks the list,
 * descends into contacts elements and turns each contact element into a CMDOWSContact. build()
 * then hands all values to a new header, which exposes getters and a text summary.
 */
package de.cynolin.supplemental.cmdows.importer.model;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class for modeling a typical CMDOWS header.
 * 
 *
 */
public final class SchemaHeader {

    private String creator;

    private String description;

    private String timestamp;

    private Double fileVersion;

    private Double schemaVersion;

    private Map<String, CMDOWSContact> contacts;

    public static class SchemaHeaderBuilder {

        private String creator;

        private String description;

        private String timestamp;

        private Double fileVersion;

        private Double schemaVersion;

        /**
         * Created once per builder and passed by reference to each header it builds, so contacts
         * read after build() also appear in that header.
         */
        private Map<String, CMDOWSContact> contacts = new HashMap<>();

        public SchemaHeaderBuilder creator(String c) {
            creator = c;
            return this;
        }

        public SchemaHeaderBuilder description(String d) {
            description = d;
            return this;
        }

        public SchemaHeaderBuilder timestamp(String t) {
            timestamp = t;
            return this;
        }

        public SchemaHeaderBuilder fileVersion(Double v) {
            fileVersion = v;
            return this;
        }

        public SchemaHeaderBuilder schemaVersion(Double v) {
            schemaVersion = v;
            return this;
        }

        public SchemaHeader build() {
            return new SchemaHeader(this);
        }

        /**
         * Can be called several times, in any order with the setters; each call adds to the same
         * contact map.
         */
        public SchemaHeaderBuilder readOrganizations(NodeList childNodes) {
            readChildren(childNodes);
            return this;
        }

        private void readChildren(NodeList childNodes) {
            // Reaches any depth opened by contacts elements: for a list holding one contacts
            // element with two contact children, both contacts are read. Contact elements nested
            // under any other element name are not reached.
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                // recursive call in case this is the 'contacts' node
                if (child.getNodeName()
                    .equals("contacts")) {
                    readChildren(child.getChildNodes());
                }
                if (child.getNodeName()
                    .equals("contact")) {
                    // Each contact element needs a uID attribute, and its text becomes the map
                    // key.
                    readContact(child.getChildNodes(), child.getAttributes()
                        .getNamedItem("uID")
                        .getTextContent());
                }
            }
        }

        private void readContact(NodeList childNodes, String uID) {
            // default values for email, company and name are empty strings
            String email = "";
            String company = "";
            String name = "";
            // When a child name repeats, the last matching child wins, so two email children leave
            // the text of the second.
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                if (child.getNodeName()
                    .equals("email")) {
                    email = child.getTextContent();
                }
                if (child.getNodeName()
                    .equals("company")) {
                    company = child.getTextContent();
                }
                if (child.getNodeName()
                    .equals("name")) {
                    name = child.getTextContent();
                }
            }
            // A later contact with a uID already seen replaces the earlier entry in the map.
            CMDOWSContact newContact = new CMDOWSContact(uID, email, company, name);
            // use the UID as a key for the map in order to simplify access.
            contacts.put(uID, newContact);
        }
    }

    private SchemaHeader(SchemaHeaderBuilder builder) {
        creator = builder.creator;
        description = builder.description;
        timestamp = builder.timestamp;
        fileVersion = builder.fileVersion;
        schemaVersion = builder.schemaVersion;
        contacts = builder.contacts;
    }

    public String getCreator() {
        return creator;
    }

    public String getDescription() {
        return description;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Double getFileVersion() {
        return fileVersion;
    }

    /**
     * Returns the schemaVersion value set through the builder.
     */
    public Double getCmdowsVersion() {
        return schemaVersion;
    }

    @Override
    public String toString() {
        // Lists the five scalar fields, each on its own line ending in a newline. Contacts are
        // left out, and unset fields print as null.
        StringBuilder sb = new StringBuilder();
        sb.append("Creator: ");
        sb.append(creator);
        sb.append("\n");
        sb.append("Description: ");
        sb.append(description);
        sb.append("\n");
        sb.append("Timestamp: ");
        sb.append(timestamp);
        sb.append("\n");
        sb.append("File version: ");
        sb.append(fileVersion);
        sb.append("\n");
        sb.append("CMDOWS version: ");
        sb.append(schemaVersion);
        sb.append("\n");
        return sb.toString();
    }

    public Map<String, CMDOWSContact> getContacts() {
        return contacts;
    }
}
