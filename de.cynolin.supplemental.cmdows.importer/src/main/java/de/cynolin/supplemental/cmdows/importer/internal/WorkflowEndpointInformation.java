/*
 * Pairs a workflow node with the names of its endpoints, so that one block's output can be
 * connected to another block's inputs when blocks are linked.
 */
package de.cynolin.supplemental.cmdows.importer.internal;

import de.cynolin.core.component.workflow.model.api.WorkflowNode;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds information about endpoints from Workflow Blocks. Used when linking different Blocks.
 * 
 */
public class WorkflowEndpointInformation {

    private WorkflowNode node;

    private List<String> endpointNames;

    /**
     * Keeps the given list itself, so later changes to that list show through getEndpointNames.
     */
    public WorkflowEndpointInformation(WorkflowNode node, List<String> endpointNames) {
        this.node = node;
        this.endpointNames = endpointNames;
    }

    /**
     * Wraps the single name in a new one-element list, so getEndpointNames().get(0) returns this
     * name.
     */
    public WorkflowEndpointInformation(WorkflowNode node, String endpointName) {
        this.node = node;
        List<String> names = new LinkedList<>();
        names.add(endpointName);
        this.endpointNames = names;
    }

    public WorkflowNode getNode() {
        return node;
    }

    public void setNode(WorkflowNode node) {
        this.node = node;
    }

    public List<String> getEndpointNames() {
        return endpointNames;
    }

    @Override
    public String toString() {
        return new StringBuilder("Node: ").append(node).append(" Endpoints").append(endpointNames).toString();
    }

}
