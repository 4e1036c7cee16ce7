/* Stand-in for the host workflow environment: the component knowledge. It knows the host's built-in components (components.json of this bundle)
 * and the integrated CPACS tools declared in the JSON file that the system property "cynolin.tools" names. */
package de.cynolin.core.standin;

import de.cynolin.core.component.api.ComponentUtils;
import de.cynolin.core.component.api.DistributedComponentKnowledge;
import de.cynolin.core.component.api.DistributedComponentKnowledgeService;
import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.model.api.ComponentInterface;
import de.cynolin.core.component.model.endpoint.api.ComponentEndpointModelFactory;
import de.cynolin.core.component.model.endpoint.api.EndpointDefinition;
import de.cynolin.core.datamodel.api.EndpointType;
import de.cynolin.core.utils.common.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Each entry of a component file reads: {"id": ..., "version": ..., "loopDriver": true|false,
 * "inputs": [{"name": ..., "defaultDataType": ...}], "outputs": [...]}.
 */
public class StandInComponentKnowledgeService implements DistributedComponentKnowledgeService, DistributedComponentKnowledge {

    /** System property naming the JSON file of the integrated tools. */
    public static final String TOOLS_PROPERTY = "cynolin.tools";

    private static final TypeReference<List<Map<String, Object>>> ENTRIES = new TypeReference<List<Map<String, Object>>>() {};

    @Override
    public DistributedComponentKnowledge getCurrentComponentKnowledge() {
        return this;
    }

    @Override
    public Collection<ComponentInstallation> getAllInstallations() {
        List<ComponentInstallation> installations = new ArrayList<>();
        try (InputStream builtIn = getClass().getResourceAsStream("/components.json")) {
            installations.addAll(readComponents(JsonUtils.getDefaultObjectMapper().readValue(builtIn, ENTRIES)));
            String tools = System.getProperty(TOOLS_PROPERTY);
            if (tools != null && !tools.isEmpty()) {
                installations.addAll(readComponents(JsonUtils.getDefaultObjectMapper().readValue(new File(tools), ENTRIES)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the component declarations: " + e.getMessage(), e);
        }
        return installations;
    }

    @SuppressWarnings("unchecked")
    private static List<ComponentInstallation> readComponents(List<Map<String, Object>> entries) {
        List<ComponentInstallation> installations = new ArrayList<>();
        for (Map<String, Object> entry : entries) {
            String id = (String) entry.get("id");
            String version = (String) entry.get("version");
            ComponentInterface componentInterface = new ComponentInterface(id, version, (String) entry.get("name"),
                Boolean.TRUE.equals(entry.get("loopDriver")),
                definitions((List<Map<String, Object>>) entry.get("inputs"), EndpointType.INPUT),
                definitions((List<Map<String, Object>>) entry.get("outputs"), EndpointType.OUTPUT));
            installations.add(new ComponentInstallation(id + ComponentUtils.VERSION_SEPARATOR + version, componentInterface));
        }
        return installations;
    }

    private static List<EndpointDefinition> definitions(List<Map<String, Object>> endpoints, EndpointType type) {
        if (endpoints == null) {
            return Collections.emptyList();
        }
        List<EndpointDefinition> definitions = new ArrayList<>();
        for (Map<String, Object> endpoint : endpoints) {
            definitions.add(ComponentEndpointModelFactory.createEndpointDefinition(endpoint, type));
        }
        return definitions;
    }
}
