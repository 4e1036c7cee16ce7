/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.gui.workflow.editor.commands;

import de.cynolin.core.component.workflow.model.api.WorkflowNode;

/**
 * A command of the workflow editor that changes one workflow node.
 */
public abstract class WorkflowNodeCommand {

    private WorkflowNode workflowNode;

    public void setCommandTarget(WorkflowNode node) {
        this.workflowNode = node;
    }

    protected WorkflowNode getWorkflowNode() {
        return workflowNode;
    }

    public abstract void execute();
}
