/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.gui.workflow.editor.commands.endpoint;

import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointType;

import java.util.Map;

/**
 * Adds one dynamic output, optionally in a group, to the node it runs on.
 */
public class AddDynamicOutputCommand extends AddDynamicEndpointCommand {

    public AddDynamicOutputCommand(String dynamicEndpointId, String name, DataType dataType, Map<String, String> metaData) {
        this(dynamicEndpointId, name, dataType, metaData, null);
    }

    public AddDynamicOutputCommand(String dynamicEndpointId, String name, DataType dataType, Map<String, String> metaData,
        String group) {
        super(EndpointType.OUTPUT, dynamicEndpointId, name, dataType, metaData, group);
    }
}
