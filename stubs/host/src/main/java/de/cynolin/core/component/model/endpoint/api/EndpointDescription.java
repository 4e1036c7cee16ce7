/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.model.endpoint.api;

import de.cynolin.core.datamodel.api.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * One endpoint of a component in a workflow, static or dynamic.
 */
public class EndpointDescription {

    private final String identifier;

    private final String name;

    private final DataType dataType;

    /** Null for a static endpoint. */
    private final String dynamicEndpointIdentifier;

    private final Map<String, String> metaData;

    private String parentGroupName;

    public EndpointDescription(EndpointDefinition definition, String identifier) {
        this(identifier, null, definition.getName(), definition.getDefaultDataType(), new HashMap<>());
    }

    EndpointDescription(String identifier, String dynamicEndpointIdentifier, String name, DataType dataType,
        Map<String, String> metaData) {
        this.identifier = identifier;
        this.dynamicEndpointIdentifier = dynamicEndpointIdentifier;
        this.name = name;
        this.dataType = dataType;
        this.metaData = metaData;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getDynamicEndpointIdentifier() {
        return dynamicEndpointIdentifier;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    public String getParentGroupName() {
        return parentGroupName;
    }

    public void setParentGroupName(String parentGroupName) {
        this.parentGroupName = parentGroupName;
    }
}
