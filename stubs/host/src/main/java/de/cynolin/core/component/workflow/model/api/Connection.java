/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.workflow.model.api;

import de.cynolin.core.component.model.endpoint.api.EndpointDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection from an output of one node to an input of another, with optional bendpoints.
 */
public class Connection {

    private final WorkflowNode sourceNode;

    private final EndpointDescription output;

    private final WorkflowNode targetNode;

    private final EndpointDescription input;

    private final List<int[]> bendpoints = new ArrayList<>();

    public Connection(WorkflowNode sourceNode, EndpointDescription output, WorkflowNode targetNode, EndpointDescription input) {
        this.sourceNode = sourceNode;
        this.output = output;
        this.targetNode = targetNode;
        this.input = input;
    }

    public void addBendpoint(int x, int y) {
        bendpoints.add(new int[] { x, y });
    }

    public List<int[]> getBendpoints() {
        return bendpoints;
    }

    public WorkflowNode getSourceNode() {
        return sourceNode;
    }

    public EndpointDescription getOutput() {
        return output;
    }

    public WorkflowNode getTargetNode() {
        return targetNode;
    }

    public EndpointDescription getInput() {
        return input;
    }
}
