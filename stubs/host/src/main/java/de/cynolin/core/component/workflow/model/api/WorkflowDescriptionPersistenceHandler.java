/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.workflow.model.api;

import de.cynolin.core.component.model.api.ComponentInterface;
import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.utils.common.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes a workflow description as the JSON of a .wf file.
 */
public class WorkflowDescriptionPersistenceHandler {

    public ByteArrayOutputStream writeWorkflowDescriptionToStream(WorkflowDescription wd) throws IOException {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("identifier", wd.getIdentifier());
        root.put("workflowVersion", String.valueOf(wd.getWorkflowVersion()));
        root.put("name", wd.getName());
        List<Object> nodes = new ArrayList<>();
        for (WorkflowNode node : wd.getWorkflowNodes()) {
            nodes.add(nodeToMap(node));
        }
        root.put("nodes", nodes);
        List<Object> connections = new ArrayList<>();
        List<Object> bendpoints = new ArrayList<>();
        for (Connection connection : wd.getConnections()) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("source", connection.getSourceNode().getIdentifier());
            map.put("output", connection.getOutput().getIdentifier());
            map.put("target", connection.getTargetNode().getIdentifier());
            map.put("input", connection.getInput().getIdentifier());
            connections.add(map);
            if (!connection.getBendpoints().isEmpty()) {
                List<String> coordinates = new ArrayList<>();
                for (int[] point : connection.getBendpoints()) {
                    coordinates.add(point[0] + ":" + point[1]);
                }
                Map<String, Object> bendpoint = new LinkedHashMap<>();
                bendpoint.put("source", connection.getSourceNode().getIdentifier());
                bendpoint.put("target", connection.getTargetNode().getIdentifier());
                bendpoint.put("coordinates", String.join(" ", coordinates));
                bendpoints.add(bendpoint);
            }
        }
        root.put("connections", connections);
        root.put("bendpoints", bendpoints);
        List<Object> labels = new ArrayList<>();
        for (WorkflowLabel label : wd.getWorkflowLabels()) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("identifier", label.getIdentifier());
            map.put("text", label.getText());
            map.put("location", label.getLocation()[0] + ":" + label.getLocation()[1]);
            map.put("size", label.getSize()[0] + ":" + label.getSize()[1]);
            map.put("alpha", String.valueOf(label.getAlpha()));
            map.put("colorBackground", label.getColorBackground());
            map.put("labelPosition", label.getLabelPosition().name());
            map.put("zIndex", String.valueOf(label.getZIndex()));
            labels.add(map);
        }
        root.put("labels", labels);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        JsonUtils.getDefaultObjectMapper().writerWithDefaultPrettyPrinter().writeValue(stream, root);
        return stream;
    }

    private static Map<String, Object> nodeToMap(WorkflowNode node) {
        Map<String, Object> map = new LinkedHashMap<>();
        ComponentInterface component = node.getComponentDescription().getComponentInterface();
        map.put("identifier", node.getIdentifier());
        map.put("name", node.getName());
        map.put("location", node.getX() + ":" + node.getY());
        Map<String, Object> componentMap = new LinkedHashMap<>();
        componentMap.put("identifier", component.getIdentifier());
        componentMap.put("version", component.getVersion());
        componentMap.put("name", component.getDisplayName());
        map.put("component", componentMap);
        map.put("configuration", node.getConfigurationDescription().getConfiguration());
        map.put("staticInputs", endpointsToList(node.getInputDescriptionsManager().getStaticEndpointDescriptions()));
        map.put("dynamicInputs", endpointsToList(node.getInputDescriptionsManager().getDynamicEndpointDescriptions()));
        map.put("staticOutputs", endpointsToList(node.getOutputDescriptionsManager().getStaticEndpointDescriptions()));
        map.put("dynamicOutputs", endpointsToList(node.getOutputDescriptionsManager().getDynamicEndpointDescriptions()));
        return map;
    }

    private static List<Object> endpointsToList(Set<EndpointDescription> endpoints) {
        List<Object> list = new ArrayList<>();
        for (EndpointDescription endpoint : endpoints) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("identifier", endpoint.getIdentifier());
            map.put("name", endpoint.getName());
            if (endpoint.getDynamicEndpointIdentifier() != null) {
                map.put("epIdentifier", endpoint.getDynamicEndpointIdentifier());
            }
            if (endpoint.getParentGroupName() != null) {
                map.put("group", endpoint.getParentGroupName());
            }
            map.put("datatype", endpoint.getDataType().name());
            map.put("metadata", endpoint.getMetaData());
            list.add(map);
        }
        return list;
    }
}
