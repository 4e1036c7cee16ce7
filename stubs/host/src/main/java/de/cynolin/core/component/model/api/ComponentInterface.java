/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.model.api;

import de.cynolin.core.component.model.endpoint.api.EndpointDefinition;

import java.util.List;

/**
 * What a component is: identifier, version, whether it drives loops, and its static endpoints.
 */
public class ComponentInterface {

    private final String identifier;

    private final String version;

    private final String displayName;

    private final boolean isLoopDriver;

    private final List<EndpointDefinition> inputDefinitions;

    private final List<EndpointDefinition> outputDefinitions;

    public ComponentInterface(String identifier, String version, String displayName, boolean isLoopDriver,
        List<EndpointDefinition> inputDefinitions, List<EndpointDefinition> outputDefinitions) {
        this.identifier = identifier;
        this.version = version;
        this.displayName = displayName;
        this.isLoopDriver = isLoopDriver;
        this.inputDefinitions = inputDefinitions;
        this.outputDefinitions = outputDefinitions;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getVersion() {
        return version;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean getIsLoopDriver() {
        return isLoopDriver;
    }

    public List<EndpointDefinition> getInputDefinitions() {
        return inputDefinitions;
    }

    public List<EndpointDefinition> getOutputDefinitions() {
        return outputDefinitions;
    }
}
