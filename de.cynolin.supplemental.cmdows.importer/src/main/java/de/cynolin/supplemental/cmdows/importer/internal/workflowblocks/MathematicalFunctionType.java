/*
 * Lists the two mathematical function kinds a schema may name.
 */
package de.cynolin.supplemental.cmdows.importer.internal.workflowblocks;

import de.cynolin.supplemental.cmdows.importer.api.SchemaParsingException;

/**
 * Enum of supported types for mathematical functions.
 */
public enum MathematicalFunctionType {

    REGULAR,
    CONSISTENCY;

    /**
     * Matches names ignoring case, so regular gives REGULAR; any unmatched value raises
     * SchemaParsingException.
     */
    public static MathematicalFunctionType getEnum(String value) throws SchemaParsingException {
        for (MathematicalFunctionType e : values()) {
            if (e.name().compareToIgnoreCase(value) == 0) {
                return e;
            }
        }
        throw new SchemaParsingException("Illegal mathematical function type");
    }
}
