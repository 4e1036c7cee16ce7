/*
 * Wraps one ExecutableBlock as a node of a process graph, with outgoing edges in an adjacency list
 * and incoming edges in a parent list; both lists are handed out live. Besides the fixed uid, the
 * node carries ordering data (a diagonal position, a process step number, a converger step number
 * and a CMDOWSGraphLoop), each of which stays null until its setter runs. Equality and hash code
 * use the uid only, which is what the duplicate check for outgoing edges relies on.
 */
package de.cynolin.supplemental.cmdows.importer.model.graph;

import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSGraphLoop;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * This class represents a DirectedAcyclicNode for the representation of CMDOWS processes.
 * 
 *
 */
public class ProcessGraphNode implements SchemaGraphNode<ExecutableBlock> {

    private final String uid;

    private final List<SchemaGraphNode<ExecutableBlock>> nodeList;

    private final List<SchemaGraphNode<ExecutableBlock>> parentNodeList;

    /**
     * Null until setDiagonalPosition is called; getPosition returns it as is.
     */
    private Integer pos;

    private Integer processStepNumber;

    private Integer convergerStepNumber;

    private CMDOWSGraphLoop loop;

    private ExecutableBlock content;

    public ProcessGraphNode(String uid, ExecutableBlock content) {
        this.uid = uid;
        this.content = content;
        nodeList = new ArrayList<>();
        parentNodeList = new ArrayList<>();
    }

    public void setLoop(CMDOWSGraphLoop loop) {
        this.loop = loop;
    }

    public CMDOWSGraphLoop getLoop() {
        return loop;
    }

    public void setConvergerStepNumber(Integer convergerStepNumber) {
        this.convergerStepNumber = convergerStepNumber;
    }

    public Integer getConvergerStepNumber() {
        return convergerStepNumber;
    }

    public void setProcessStepNumber(Integer stepNumber) {
        this.processStepNumber = stepNumber;
    }

    /**
     * Returns the value stored by setProcessStepNumber, despite the differing names.
     */
    public Integer getStepNumber() {
        return processStepNumber;
    }

    public void setDiagonalPosition(int p) {
        this.pos = p;
    }

    @Override
    public ExecutableBlock getNodeContent() {
        return this.content;
    }

    @Override
    public List<SchemaGraphNode<ExecutableBlock>> getAdjacencyList() {
        return nodeList;
    }

    /**
     * 
     * Adds a node to the current adjacency list, representing the outcome relations from this process step.
     * 
     * @param nodeToAdd
     * @return true if the call changed the current entity.
     */
    public boolean addAdjacencyToNode(SchemaGraphNode<ExecutableBlock> nodeToAdd) {
        // contains relies on equals, so the check is by uid: if a node with uid "A" is already
        // listed, adding another ProcessGraphNode with uid "A" returns false and leaves the list
        // unchanged.
        if (!nodeList.contains(nodeToAdd)) {
            return nodeList.add(nodeToAdd);
        }
        return false;

    }

    public Integer getPosition() {
        return pos;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(uid).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProcessGraphNode) {
            ProcessGraphNode other = (ProcessGraphNode) obj;
            return new EqualsBuilder().append(uid, other.uid).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public List<SchemaGraphNode<ExecutableBlock>> getParentNodeList() {
        return parentNodeList;
    }

    /**
     * Appends without a duplicate check and only records the incoming edge here; the matching
     * outgoing edge must be added on fromNode with a separate addAdjacencyToNode call.
     */
    public void addParentAdjacencyToNode(ProcessGraphNode fromNode) {
        parentNodeList.add(fromNode);
    }

}
