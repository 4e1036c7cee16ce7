package de.cynolin.supplemental.cmdows.importer.model.graph;

import java.util.List;

/**
 * 
 * This is an abstraction of a DAG.
 * 
 * @param <T> The nodeContent can be changed for task and input data flow graphs.
 * 
 */
public interface SchemaGraphNode<T> {

    String getUID();

    /**
     * 
     * @return the current adjacency list (for the current search) of this particular node.
     */
    List<SchemaGraphNode<T>> getAdjacencyList();

    T getNodeContent();

    /**
     * Holds the incoming edges; implementations fill it separately from the adjacency list.
     */
    List<SchemaGraphNode<T>> getParentNodeList();

}
