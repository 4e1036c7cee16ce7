/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.model.endpoint.api;

import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointType;

import java.util.Map;

/**
 * Creates endpoint definitions from their raw description ("name", "defaultDataType").
 */
public final class ComponentEndpointModelFactory {

    private ComponentEndpointModelFactory() {}

    public static EndpointDefinition createEndpointDefinition(Map<String, Object> description, EndpointType type) {
        return new EndpointDefinition((String) description.get("name"), DataType.valueOf((String) description.get("defaultDataType")));
    }
}
