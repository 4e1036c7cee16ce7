package de.cynolin.supplemental.cmdows.importer.model.parameter;

import java.util.Map;

/**
 * A parameter of the CMDOWS data model, identified by its UID (usually an XPath).
 */
public interface SchemaDesignParameter {

    String getUID();

    String getName();

    String getNote();

    String getDescription();

    SchemaDesignParameterType getSchemaDesignParameterType();

    /**
     * @return the parameter this one stands for, e.g. the parameter a design variable varies, or null
     */
    SchemaDesignParameter getRelatedParameter();

    /**
     * @return further information by element name, such as "minimum", "maximum" or "equations"
     */
    Map<String, Object> getAdditionalInformation();
}
