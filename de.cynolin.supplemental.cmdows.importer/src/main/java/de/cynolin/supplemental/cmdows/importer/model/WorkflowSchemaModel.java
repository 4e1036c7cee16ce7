package de.cynolin.supplemental.cmdows.importer.model;

import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSGraphLoop;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.graph.SchemaGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameter;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameterType;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface to define methods for a layer between a parsed workflow description and an internal, unambiguous workflow 
 * description.
 * 
 */
public interface WorkflowSchemaModel {

    /**
     * Getter for the workflow header.
     * 
     * @return the workflow header
     */
    SchemaHeader getSchemaHeader();

    /**
     * Get the workflow name.
     * 
     * @return the workflow name
     */
    String getWorkflowName();

    /**
     * Get the process graph of the workflow.
     * 
     * @return the process graph
     */
    Map<String, SchemaGraphNode<ExecutableBlock>> getProcessGraph();

    /**
     * Get all loops of the workflow.
     * 
     * @return a list of all loops, can be empty
     */
    List<CMDOWSGraphLoop> getLoops();

    /**
     * Getter for the data flow graph.
     * 
     * @return the data flow graph
     */
    Map<String, SchemaGraphNode<Object>> getDataGraph();

    /**
     * Getter for design parameters of a specified type. The design parameters are stored globally for the workflow.
     * 
     * @param type the type of the parameter
     * @return a set of the design parameters
     */
    Set<SchemaDesignParameter> getDesignParameter(SchemaDesignParameterType type);

}
