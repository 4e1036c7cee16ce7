/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.workflow.model.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A workflow: its nodes, connections and labels.
 */
public class WorkflowDescription {

    private final String identifier;

    private int workflowVersion;

    private String name;

    private String fileName;

    private final List<WorkflowNode> workflowNodes = new ArrayList<>();

    private final List<Connection> connections = new ArrayList<>();

    private final List<WorkflowLabel> workflowLabels = new ArrayList<>();

    public WorkflowDescription(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getWorkflowVersion() {
        return workflowVersion;
    }

    public void setWorkflowVersion(int workflowVersion) {
        this.workflowVersion = workflowVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void addWorkflowNodes(List<WorkflowNode> nodes) {
        workflowNodes.addAll(nodes);
    }

    public List<WorkflowNode> getWorkflowNodes() {
        return workflowNodes;
    }

    public void addConnection(Connection connection) {
        connections.add(connection);
    }

    public List<Connection> getConnections() {
        return connections;
    }

    public void addWorkflowLabel(WorkflowLabel label) {
        workflowLabels.add(label);
    }

    public List<WorkflowLabel> getWorkflowLabels() {
        return workflowLabels;
    }
}
