package de.cynolin.supplemental.cmdows.importer.internal.factory;

import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.graph.DataGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.graph.ProcessGraphNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one process graph node and one data graph node per UID for the whole parse.
 */
public class SchemaGraphNodeFactory {

    private final Map<String, ProcessGraphNode> processGraphNodes = new HashMap<>();

    private final Map<String, DataGraphNode> dataGraphNodes = new HashMap<>();

    /**
     * Returns the node of the UID. An unknown UID gets a new node only when content is given;
     * without content the result is null.
     */
    public ProcessGraphNode getOrCreateProcessGraphNode(String uid, ExecutableBlock content) {
        ProcessGraphNode node = processGraphNodes.get(uid);
        if (node == null && content != null) {
            node = new ProcessGraphNode(uid, content);
            processGraphNodes.put(uid, node);
        }
        return node;
    }

    /**
     * Same rule as for process graph nodes.
     */
    public DataGraphNode getOrCreateDataGraphNode(String uid, Object content) {
        DataGraphNode node = dataGraphNodes.get(uid);
        if (node == null && content != null) {
            node = new DataGraphNode(uid, content);
            dataGraphNodes.put(uid, node);
        }
        return node;
    }

    public void clear() {
        processGraphNodes.clear();
        dataGraphNodes.clear();
    }
}
