/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.model.api;

import de.cynolin.core.component.model.configuration.api.ConfigurationDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDefinition;
import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDescriptionsManager;
import de.cynolin.core.datamodel.api.EndpointType;

import java.util.List;
import java.util.UUID;

/**
 * A component as placed in a workflow: its interface, configuration and endpoints. The static
 * endpoints of the interface are present from the start.
 */
public class ComponentDescription {

    private final ComponentInterface componentInterface;

    private final ConfigurationDescription configurationDescription = new ConfigurationDescription();

    private final EndpointDescriptionsManager inputManager = new EndpointDescriptionsManager(EndpointType.INPUT);

    private final EndpointDescriptionsManager outputManager = new EndpointDescriptionsManager(EndpointType.OUTPUT);

    public ComponentDescription(ComponentInstallation installation) {
        this.componentInterface = installation.getComponentInterface();
        addStaticEndpoints(componentInterface.getInputDefinitions(), inputManager);
        addStaticEndpoints(componentInterface.getOutputDefinitions(), outputManager);
    }

    private static void addStaticEndpoints(List<EndpointDefinition> definitions, EndpointDescriptionsManager manager) {
        for (EndpointDefinition definition : definitions) {
            manager.addStaticEndpointDescription(new EndpointDescription(definition, UUID.randomUUID().toString()));
        }
    }

    public ComponentInterface getComponentInterface() {
        return componentInterface;
    }

    public ConfigurationDescription getConfigurationDescription() {
        return configurationDescription;
    }

    public EndpointDescriptionsManager getInputDescriptionsManager() {
        return inputManager;
    }

    public EndpointDescriptionsManager getOutputDescriptionsManager() {
        return outputManager;
    }
}
