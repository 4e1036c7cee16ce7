/*
 * Collects the parsed pieces of a CMDOWS workflow: process-graph and data-graph nodes keyed by
 * UID, a list of loops, the header, the problem formulation and a pool of design parameters by
 * type. A loader fills it through the add and set methods, and consumers read it through the
 * WorkflowSchemaModel getters. The graph getters hand out read-only snapshots, while getLoops
 * returns the live list. Equality and hashing look only at the workflow name.
 */
package de.cynolin.supplemental.cmdows.importer.model;

import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSGraphLoop;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.graph.SchemaGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameter;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameterType;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Model of a parsed CMDOWS file, holding its process graph, data graph, loops and header.
 * 
 */
public final class CMDOWSDataModel implements WorkflowSchemaModel {

    private final Map<String, SchemaGraphNode<ExecutableBlock>> processGraph;

    private final List<CMDOWSGraphLoop> processGraphLoops;

    private final Map<String, SchemaGraphNode<Object>> dataGraph;

    /**
     * A null passed to setWorkflowName is accepted, and EqualsBuilder and HashCodeBuilder both
     * handle null, so two models with null names compare equal.
     */
    private String workflowName = "default";

    /**
     * Starts as an empty map, so getDesignParameter returns null for every type until setParamPool
     * supplies a pool.
     */
    private Map<SchemaDesignParameterType, Set<SchemaDesignParameter>> paramPool;

    private SchemaHeader header;

    private CMDOWSProblemFormulation problemFormulation;

    public CMDOWSDataModel() {
        processGraph = new HashMap<>();
        processGraphLoops = new LinkedList<>();
        dataGraph = new HashMap<>();
        paramPool = new HashMap<>();
    }

    public void addLoop(CMDOWSGraphLoop loop) {
        processGraphLoops.add(loop);
    }

    /**
     * Returns the internal list itself, so the caller sees loops added later through addLoop, and
     * any change the caller makes lands in this model.
     */
    @Override
    public List<CMDOWSGraphLoop> getLoops() {
        return processGraphLoops;
    }

    /**
     * Keeps the first node stored for a UID: adding node A and then node B under "x" leaves A in
     * place and drops B without notice.
     */
    public void addNodeToDataGraph(String uid, SchemaGraphNode<Object> node) {
        if (!dataGraph.containsKey(uid)) {
            dataGraph.put(uid, node);
        }
    }

    /**
     * Uses the same first-wins rule as the data graph, applied to executable-block nodes.
     */
    public void addNodeToProcessGraph(String uid, SchemaGraphNode<ExecutableBlock> node) {
        if (!processGraph.containsKey(uid)) {
            processGraph.put(uid, node);
        }
    }

    /**
     * @return An unmodifiable copy of the stored process graph;
     */
    @Override
    public Map<String, SchemaGraphNode<ExecutableBlock>> getProcessGraph() {
        // return an (unmodifiable) copy of the internal map,
        // which is empty if no node is currently stored
        return Collections.unmodifiableMap(new HashMap<>(processGraph));
    }

    /**
     * @return An unmodifiable copy of the stored data graph.
     */
    @Override
    public Map<String, SchemaGraphNode<Object>> getDataGraph() {
        // return an (unmodifiable) copy of the internal map,
        // which is empty if no node is currently stored
        return Collections.unmodifiableMap(new HashMap<>(dataGraph));
    }

    public void setWorkflowName(String name) {
        workflowName = name;
    }

    @Override
    public String getWorkflowName() {
        return workflowName;
    }

    public void setHeader(SchemaHeader header) {
        this.header = header;
    }

    @Override
    public SchemaHeader getSchemaHeader() {
        return header;
    }

    public void setProblemFormulation(CMDOWSProblemFormulation problemFormulation) {
        this.problemFormulation = problemFormulation;
    }

    public CMDOWSProblemFormulation getProblemFormulation() {
        return problemFormulation;
    }

    @Override
    public int hashCode() {
        // Hashes only workflowName, matching equals, so models with the same name get the same
        // hash whatever their graphs hold.
        return new HashCodeBuilder().append(workflowName)
            .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CMDOWSDataModel) {
            CMDOWSDataModel other = (CMDOWSDataModel) obj;
            // Two models are equal when their workflow names match, even if their graphs, loops or
            // headers differ; null and instances of any other type give false.
            return new EqualsBuilder().append(workflowName, other.workflowName)
                .isEquals();
        }
        return false;
    }

    public void setParamPool(Map<SchemaDesignParameterType, Set<SchemaDesignParameter>> pool) {
        this.paramPool = pool;
    }

    @Override
    public Set<SchemaDesignParameter> getDesignParameter(SchemaDesignParameterType type) {
        // Returns null when the pool has no entry for the given type.
        return paramPool.get(type);
    }

}
