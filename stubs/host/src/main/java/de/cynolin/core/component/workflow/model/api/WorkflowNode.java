/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.workflow.model.api;

import de.cynolin.core.component.model.api.ComponentDescription;
import de.cynolin.core.component.model.configuration.api.ConfigurationDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDescriptionsManager;

import java.util.UUID;

/**
 * A component placed in a workflow, with its name and location.
 */
public class WorkflowNode {

    private final String identifier = UUID.randomUUID().toString();

    private final ComponentDescription componentDescription;

    private String name;

    private int x;

    private int y;

    public WorkflowNode(ComponentDescription componentDescription) {
        this.componentDescription = componentDescription;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(int newX, int newY) {
        this.x = newX;
        this.y = newY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public ComponentDescription getComponentDescription() {
        return componentDescription;
    }

    public ConfigurationDescription getConfigurationDescription() {
        return componentDescription.getConfigurationDescription();
    }

    public EndpointDescriptionsManager getInputDescriptionsManager() {
        return componentDescription.getInputDescriptionsManager();
    }

    public EndpointDescriptionsManager getOutputDescriptionsManager() {
        return componentDescription.getOutputDescriptionsManager();
    }
}
