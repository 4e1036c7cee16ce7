/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.components.optimizer.gui.properties.commands;

import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointType;
import de.cynolin.core.gui.workflow.editor.commands.endpoint.AddDynamicEndpointCommand;
import de.cynolin.core.gui.workflow.editor.properties.Refreshable;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a dynamic endpoint to an optimizer node. A design variable without start value also gets
 * the input "&lt;name&gt; - start value" that supplies it at run time.
 */
public class OptimizerAddDynamicEndpointCommand extends AddDynamicEndpointCommand {

    private static final String DESIGN_VARIABLE_ID = "Design";

    public OptimizerAddDynamicEndpointCommand(EndpointType type, String name, String dynamicEndpointId, DataType dataType,
        Map<String, String> metaData, Refreshable[] refreshable) {
        super(type, dynamicEndpointId, name, dataType, metaData, null);
    }

    @Override
    public void execute() {
        super.execute();
        if (type == EndpointType.OUTPUT && DESIGN_VARIABLE_ID.equals(dynamicEndpointId)
            && !Boolean.parseBoolean(metaData.get("hasStartValue"))) {
            getManager(EndpointType.INPUT).addDynamicEndpointDescription("startValues", name + " - start value", dataType,
                new HashMap<>());
        }
    }
}
