package de.cynolin.supplemental.cmdows.importer.model.graph;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * A graph node for the representation of CMDOWS data flows.
 * 
 *
 */
public class DataGraphNode implements SchemaGraphNode<Object> {

    private final String uid;

    /**
     * Outgoing and incoming edges are kept in separate lists that are not linked; callers must
     * update both directions.
     */
    private final List<SchemaGraphNode<Object>> nodeList;

    private final List<SchemaGraphNode<Object>> parentNodeList;

    private final Object content;

    public DataGraphNode(String uid, Object content) {
        this.uid = uid;
        this.content = content;
        nodeList = new ArrayList<>();
        parentNodeList = new ArrayList<>();

    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public Object getNodeContent() {
        return content;
    }

    @Override
    public List<SchemaGraphNode<Object>> getAdjacencyList() {
        // Returns the live list, not a copy.
        return nodeList;
    }

    /**
     * 
     * Adds a node to the current adjacency list, representing the outcome relations from this process step.
     * 
     * @param nodeToAdd
     * @return true if the call changed the current entity.
     */
    public boolean addAdjacencyToNode(SchemaGraphNode<Object> nodeToAdd) {
        // No duplicate check here, unlike ProcessGraphNode, so the same edge can be added twice.
        // ArrayList.add always returns true.
        return nodeList.add(nodeToAdd);
    }

    @Override
    public int hashCode() {
        // Node identity rests on the uid alone; the content does not count.
        return new HashCodeBuilder().append(uid).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DataGraphNode) {
            DataGraphNode other = (DataGraphNode) obj;
            return new EqualsBuilder().append(uid, other.uid).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public List<SchemaGraphNode<Object>> getParentNodeList() {
        return parentNodeList;
    }

    /**
     * Only DataGraphNode parents are accepted, and the matching child edge is not added.
     */
    public void addParentAdjacencyToNode(DataGraphNode fromNode) {
        parentNodeList.add(fromNode);
    }

}
