package de.cynolin.supplemental.cmdows.importer.model.executableblock;

import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameter;

import java.util.Set;

/**
 * 
 * This interface adds functionality to string type CMDOWS-tools.
 * 
 * It contains the CMDOWS-desgin parameters as: ID, Version, etc.
 * 
 *
 */
public interface ExecutableBlockComponent extends ExecutableBlock {

    /**
     * 
     * @return the Executableblock's referenced inputs.
     */
    Set<SchemaDesignParameter> getExecutableBlockComponentInputs();

    /**
     * 
     * @return the Executableblock's referenced outputs.
     */
    Set<SchemaDesignParameter> getExecutableBlockComponentOutputs();

    /**
     * 
     * @return The ID of CMDOWS external application reference - please refer to the schema.
     */
    String getID();

    /**
     * 
     * @return The version of CMDOWS external application reference - please refer to the schema.
     */
    String getVersion();
}
