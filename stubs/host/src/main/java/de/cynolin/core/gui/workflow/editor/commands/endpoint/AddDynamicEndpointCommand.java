/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.gui.workflow.editor.commands.endpoint;

import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDescriptionsManager;
import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointType;
import de.cynolin.core.gui.workflow.editor.commands.WorkflowNodeCommand;

import java.util.Map;

/**
 * Adds one dynamic input or output to the node it runs on.
 */
public class AddDynamicEndpointCommand extends WorkflowNodeCommand {

    protected final EndpointType type;

    protected final String dynamicEndpointId;

    protected final String name;

    protected final DataType dataType;

    protected final Map<String, String> metaData;

    protected final String group;

    public AddDynamicEndpointCommand(EndpointType type, String dynamicEndpointId, String name, DataType dataType,
        Map<String, String> metaData, String group) {
        this.type = type;
        this.dynamicEndpointId = dynamicEndpointId;
        this.name = name;
        this.dataType = dataType;
        this.metaData = metaData;
        this.group = group;
    }

    @Override
    public void execute() {
        EndpointDescription description =
            getManager(type).addDynamicEndpointDescription(dynamicEndpointId, name, dataType, metaData);
        description.setParentGroupName(group);
    }

    protected EndpointDescriptionsManager getManager(EndpointType endpointType) {
        if (endpointType == EndpointType.INPUT) {
            return getWorkflowNode().getInputDescriptionsManager();
        }
        return getWorkflowNode().getOutputDescriptionsManager();
    }
}
