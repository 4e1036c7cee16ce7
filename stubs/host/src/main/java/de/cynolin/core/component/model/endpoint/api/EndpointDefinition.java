/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.model.endpoint.api;

import de.cynolin.core.datamodel.api.DataType;

/**
 * Definition of a static endpoint of a component.
 */
public class EndpointDefinition {

    /** How an input treats incoming data. */
    public enum InputDatumHandling {
        Single
    }

    /** Whether an input must carry a value before the component runs. */
    public enum InputExecutionContraint {
        Required
    }

    private final String name;

    private final DataType defaultDataType;

    public EndpointDefinition(String name, DataType defaultDataType) {
        this.name = name;
        this.defaultDataType = defaultDataType;
    }

    public String getName() {
        return name;
    }

    public DataType getDefaultDataType() {
        return defaultDataType;
    }
}
