/*
 * Checked exception thrown by the parsing services, carrying only a message.
 */
package de.cynolin.supplemental.cmdows.importer.api;

public class SchemaParsingException extends Exception  {

    private static final long serialVersionUID = -6347586351884577243L;

    public SchemaParsingException(final String msg) {
        super(msg);
    }

}
