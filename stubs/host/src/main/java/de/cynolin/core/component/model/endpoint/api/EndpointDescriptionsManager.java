/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.model.endpoint.api;

import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointType;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The inputs or the outputs of one component, static ones first, each set in the order added.
 */
public class EndpointDescriptionsManager {

    private final EndpointType endpointType;

    private final Map<String, EndpointDescription> staticEndpoints = new LinkedHashMap<>();

    private final Map<String, EndpointDescription> dynamicEndpoints = new LinkedHashMap<>();

    public EndpointDescriptionsManager(EndpointType endpointType) {
        this.endpointType = endpointType;
    }

    public EndpointType getManagedEndpointType() {
        return endpointType;
    }

    public void addStaticEndpointDescription(EndpointDescription description) {
        staticEndpoints.put(description.getName(), description);
    }

    /**
     * Adds a dynamic endpoint; one with the same name replaces the earlier one.
     */
    public EndpointDescription addDynamicEndpointDescription(String dynamicEndpointId, String name, DataType dataType,
        Map<String, String> metaData) {
        EndpointDescription description =
            new EndpointDescription(UUID.randomUUID().toString(), dynamicEndpointId, name, dataType, new LinkedHashMap<>(metaData));
        dynamicEndpoints.put(name, description);
        return description;
    }

    /**
     * @return the endpoint of that name, or null
     */
    public EndpointDescription getEndpointDescription(String name) {
        EndpointDescription description = staticEndpoints.get(name);
        if (description == null) {
            description = dynamicEndpoints.get(name);
        }
        return description;
    }

    public Set<EndpointDescription> getEndpointDescriptions() {
        Set<EndpointDescription> all = new LinkedHashSet<>(staticEndpoints.values());
        all.addAll(dynamicEndpoints.values());
        return all;
    }

    public Set<EndpointDescription> getStaticEndpointDescriptions() {
        return new LinkedHashSet<>(staticEndpoints.values());
    }

    public Set<EndpointDescription> getDynamicEndpointDescriptions() {
        return new LinkedHashSet<>(dynamicEndpoints.values());
    }
}
