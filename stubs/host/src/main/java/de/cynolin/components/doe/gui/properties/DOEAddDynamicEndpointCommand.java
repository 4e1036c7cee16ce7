/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.components.doe.gui.properties;

import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointType;
import de.cynolin.core.gui.workflow.editor.commands.endpoint.AddDynamicEndpointCommand;
import de.cynolin.core.gui.workflow.editor.properties.EndpointSelectionPane;

import java.util.Map;

/**
 * Adds a dynamic endpoint to a DOE node.
 */
public class DOEAddDynamicEndpointCommand extends AddDynamicEndpointCommand {

    public DOEAddDynamicEndpointCommand(EndpointType type, String dynamicEndpointId, String name, DataType dataType,
        Map<String, String> metaData, EndpointSelectionPane[] panes) {
        super(type, dynamicEndpointId, name, dataType, metaData, null);
    }
}
