package de.cynolin.supplemental.cmdows.importer.internal;

import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.workflow.model.api.Connection;
import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.datamodel.api.EndpointCharacter;
import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSGraphLoop;
import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSWorkflowCreationUtils;
import de.cynolin.supplemental.cmdows.importer.model.WorkflowSchemaModel;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockComponent;
import de.cynolin.supplemental.cmdows.importer.model.graph.ProcessGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.graph.SchemaGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameter;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameterType;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Information to the workflow nodes, which are represented by a executable blocks from the
 * diagram.
 *
 */
/*
 * The information has a on 1 : 1 relation to a executable block from the diagram.
 */
public class WorkflowBlockInformation {

    /*
     * inputMapping Keeps a reference to the input UID (endpoint.getPropertyName()) to the used endpoint in the workflow node.
     */
    protected Map<String, WorkflowEndpointInformation> endpointInputInformation = new HashMap<String, WorkflowEndpointInformation>();

    /*
     * nodeUID Used to store the reference to the executable block schema node content.
     */
    protected String nodeUID;

    /*
     * workflowNodes Keeps a reference to all WorkflowNode elements identified with a string identifier. Sometimes there is a need for a
     * second set of WorkflowNodes inside to be able to handle data flow cycles from a DesignElement to a optimizer driver and than back.
     */
    protected Map<String, WorkflowNode> wfNodes = new HashMap<String, WorkflowNode>();

    /*
     * Stores the identifier of the main node. Is only contained in the map after it has been explicit set.
     */
    protected String mainNodeId = null;

    /*
     * Used if the node should be part of a loop.
     */
    protected CMDOWSGraphLoop loop;

    /*
     * The ids of the mergerLinks Stores the identified ids of the merger nodes. a value of null is also allowed and stands for no merger
     * with both cpacs initial. These are the links, that are positioned in front of this node.
     */
    protected String[] mergerLinks = null;

    public WorkflowBlockInformation(String nodeUID) {
        this.nodeUID = nodeUID;
    }

    /**
     * Method to create the links between the different WorkflowNodes contained in the WorkflowBlockInformation obj. Default behavior does
     * nothing.
     * 
     * @param wfDescription
     * @param schema
     */
    public void linkInternalNodes(WorkflowDescription wfDescription, WorkflowSchemaModel schema) {
        // The base implementation creates no links. Blocks holding several nodes have to link them
        // themselves.
    }

    /**
     * Helper function to allow allowed the call of this method on all
     * WorkflowBlockInformation objects. The result will be null for all execpt the
     * MainNodeInformation objects.
     * 
     * @param character
     * @return
     */
    public WorkflowEndpointInformation getCPACSOutputInformation(EndpointCharacter character) {
        // The base implementation always returns null, so callers must handle null.
        return null;
    }

    /**
     * If a cpacs version input should be added.
     * 
     * @param schemaGraphNode
     *            The input source
     * @param node
     *            node to take the input
     * @param endpointName
     *            name for the node
     */
    public void addInputInformation(SchemaGraphNode<ExecutableBlock> schemaGraphNode, WorkflowNode node, String endpointName) {
        // Wraps the single name so both overloads store identical information.
        List<String> names = new LinkedList<String>();
        names.add(endpointName);
        addInputInformation(schemaGraphNode, node, names);
    }

    /**
     * If a cpacs version input should be added.
     * 
     * @param schemaGraphNode
     *            The input source
     * @param node
     *            node to take the input
     * @param endpointNames
     *            name for the node
     */
    public void addInputInformation(SchemaGraphNode<ExecutableBlock> schemaGraphNode, WorkflowNode node, List<String> endpointNames) {
        if (schemaGraphNode != null) {
            // The endpoint names are copied, so later changes to the caller's list do not reach
            // the stored information. A second call with the same source UID replaces the earlier
            // entry.
            endpointInputInformation.put(schemaGraphNode.getUID(), new WorkflowEndpointInformation(node, new LinkedList<String>(
                endpointNames)));
        } else {
            endpointInputInformation.put(WorkflowDescriptionTranslatorConstants.INPUT_UID_NOT_DEFINED,
                new WorkflowEndpointInformation(node, new LinkedList<String>(endpointNames)));
        }
    }

    /**
     * Helper method.
     * 
     * @param fromUID
     *            the uuid to search for in the CPACS Input
     * @return the found endpoint information or null if uuid was not found
     */
    public WorkflowEndpointInformation getCPACSInputInformation(String fromUID) {
        // Returns null for an unknown UID. Inputs without a source are found under
        // INPUT_UID_NOT_DEFINED.
        return endpointInputInformation.get(fromUID);
    }

    /**
     * Adds merger nodes if needed.
     * 
     * @param blockInfo
     *            to know the contained nodes.
     * @param installations
     *            to reference the merger component to the installation
     */
    public void addMergerNodes(WorkflowSchemaModel schema, WorkflowBlockInformation blockInfo,
        Map<String, ComponentInstallation> installations) {
        // The base implementation adds no mergers.
    }

    public WorkflowNode getWorkflowNode(String nodeID) {
        return wfNodes.get(nodeID);
    }

    /**
     * Position the nodes contained in this block information. It does preset the roughly position if needed and it tries to align the
     * positions of the blocks based on the give coordinate.
     * 
     * @param absoluteStartPosition
     *            the absolute position the main node has to be aligned now.
     * 
     * @return the absolute position for the next outer block
     */
    public int setNodePositions(int absoluteStartPosition) {
        // The one value serves as both x and y, so blocks step down a diagonal. Without mergers a
        // start of 100 puts the main node at (100, 100) and returns 235 (100 + 81 + 54). With
        // mergers it goes to (140, 140), the merger row sits at y 80, and 275 is returned.
        int mainNodePosition = absoluteStartPosition;

        // add the size of the merger nodes, if existing
        if (mergerLinks != null) {
            // if a merger exists, we move the main node down
            mainNodePosition += 40;
            positionLinkingMerger(mainNodePosition, mergerLinks, -60);
        }

        // Requires setMainNodeId to have been called with the identifier of a node already added
        // through addWorkflowNode; otherwise the lookup yields null and this line throws.
        wfNodes.get(mainNodeId).setLocation(mainNodePosition, mainNodePosition);

        return mainNodePosition + WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE
            + WorkflowDescriptionTranslatorConstants.COMPONENT_MARGIN;
    }

    /**
     * A fresh array is built on each call, so callers may modify it.
     */
    public int[] getLabelColor() {
        return new int[] {
            Color.GREEN.getRed(), Color.GREEN.getGreen(), Color.GREEN.getBlue() };
    }

    protected List<SchemaGraphNode<ExecutableBlock>> getParents(final ProcessGraphNode processGraphNode) {

        // Duplicate parents are dropped using the nodes' equals and hashCode. The LinkedHashSet keeps
        // the order of getParentNodeList, so its first parent acts as the initial merger input.
        final List<SchemaGraphNode<ExecutableBlock>> completeParentNodeList = processGraphNode.getParentNodeList();

        final Set<SchemaGraphNode<ExecutableBlock>> uniqueParentNodeSet =
            new LinkedHashSet<SchemaGraphNode<ExecutableBlock>>(completeParentNodeList);

        final List<SchemaGraphNode<ExecutableBlock>> uniqueParentNodeList =
            new LinkedList<SchemaGraphNode<ExecutableBlock>>(uniqueParentNodeSet);

        return uniqueParentNodeList;
    }

    /**
     * Creates a merger node if needed.
     * 
     * @param connectionMergerLinks
     * @param mainInputNode
     *            is the node with inputs, which has to be connected. It should be on position 0. Allows linking of nodes of a diagram,
     *            which are not created yet.
     * @param mainNodeEndpoints
     * @param parents
     * @param processGraphNode
     * @param installations
     *            the installations to use.
     */
    protected void
        addInputMerger(final Map<String, ComponentInstallation> installations, final ProcessGraphNode processGraphNode,
                final List<SchemaGraphNode<ExecutableBlock>> parents, String[] connectionMergerLinks, final WorkflowNode mainInputNode,
                final List<String> mainNodeEndpoints) {
        // With n parents, n - 1 chained mergers are created, one per parent after the first.
        // connectionMergerLinks must have room for n - 1 ids. Parent 0 becomes the initial "XML"
        // input of the first merger, and parent i feeds merger i - 1 through "XML to integrate".
        if (parents.size() > 1) {
            for (int i = 1; i < parents.size(); i++) {
                final String nameSuffix = processGraphNode.getUID() + "_" + parents.get(i).getUID();
                // A node counts as a loop driver when its converger step number is positive.
                // Drivers collect outputs with loop detection, other nodes without it.
                final boolean isDriver = processGraphNode.getConvergerStepNumber() > 0;
                Set<String> parameters;
                if (isDriver) {
                    // The cast requires every parent to be a ProcessGraphNode.
                    parameters = getDataOutputsToMergeForLoopDrivers(new LinkedList<ProcessGraphNode>(), processGraphNode,
                        (ProcessGraphNode) parents.get(i));
                } else {
                    parameters = getDataOutputsToMergeForDisciplines(processGraphNode, parents.get(i));
                }
                final List<String> parametersAsList = new LinkedList<String>(parameters);

                final WorkflowNode merger = CMDOWSWorkflowCreationUtils.createMergerNodeWithMergingScript(nameSuffix, installations,
                    parametersAsList);

                addWorkflowNode(merger);
                addInputInformation(parents.get(i), merger, "XML to integrate");
                connectionMergerLinks[i - 1] = merger.getIdentifier();
            }

            // add initial input
            addInputInformation(parents.get(0), getWorkflowNode(connectionMergerLinks[0]), "XML");
        } else if (parents.size() == 1) {
            // A single parent needs no merger and is wired straight to the main input node's
            // endpoints.
            addInputInformation(parents.get(0), mainInputNode, mainNodeEndpoints);
        } else if (parents.isEmpty()) {
            // Without parents the input is stored under INPUT_UID_NOT_DEFINED instead of a source
            // UID.
            addInputInformation(null, mainInputNode, mainNodeEndpoints);
        }
    }

    protected Set<String> getDataOutputsToMergeForDisciplines(final ProcessGraphNode currentNode,
                                    final SchemaGraphNode<ExecutableBlock> parentNodeTmp) {
        final ProcessGraphNode parentNode = (ProcessGraphNode) parentNodeTmp;
        boolean parentNodeIsDriver = parentNode.getConvergerStepNumber() > 0;

        // The upward walk stops at a driver parent with a lower step number than the current node,
        // so outputs from before that driver are not merged. Apart from that, recursion ends only
        // at nodes with no parents.
        if (parentNodeIsDriver && currentNode.getStepNumber() > parentNode.getStepNumber()) {
            return new LinkedHashSet<String>();
        }

        final Set<String> result = createOutputSetForNode(parentNode);

        for (SchemaGraphNode<ExecutableBlock> nextParentNodeTmp : parentNode.getParentNodeList()) {
            result.addAll(getDataOutputsToMergeForDisciplines(parentNode, nextParentNodeTmp));
        }

        return result;
    }

    /**
     * visitedNodes is one list shared by all branches of the walk, not copied per branch. A parent
     * already reached on any earlier path therefore contributes nothing again, and a cycle ends
     * the walk instead of recursing forever.
     */
    protected Set<String> getDataOutputsToMergeForLoopDrivers(final List<ProcessGraphNode> visitedNodes, final ProcessGraphNode currentNode,
                                    final ProcessGraphNode parentNode) {
        visitedNodes.add(currentNode);
        if (visitedNodes.contains(parentNode)) {
            // loop detected
            return new LinkedHashSet<String>();
        }

        final Set<String> result = createOutputSetForNode(parentNode);

        for (SchemaGraphNode<ExecutableBlock> nextParentNodeTmp : parentNode.getParentNodeList()) {
            ProcessGraphNode nextParentNode = (ProcessGraphNode) nextParentNodeTmp;
            result.addAll(getDataOutputsToMergeForLoopDrivers(visitedNodes, parentNode, nextParentNode));
        }

        return result;
    }

    /**
     * Requires the node content to be an ExecutableBlockComponent. The LinkedHashSet keeps output
     * order and drops repeated UIDs.
     */
    private Set<String> createOutputSetForNode(final ProcessGraphNode parentNode) {
        final Set<String> result = new LinkedHashSet<String>();

        for (SchemaDesignParameter parameter : ((ExecutableBlockComponent) parentNode.getNodeContent())
            .getExecutableBlockComponentOutputs()) {

            SchemaDesignParameter parameterToAdd = parameter;
            // Outputs other than consistency-constraint variables are reported by the UID at the
            // end of their related-parameter chain. Consistency-constraint variables keep their
            // own UID.
            if (!SchemaDesignParameterType.CONSISTENCY_CONSTRAINT_VARIABLE.equals(parameterToAdd.getSchemaDesignParameterType())) {
                while (parameterToAdd.getRelatedParameter() != null) {
                    parameterToAdd = parameterToAdd.getRelatedParameter();
                }
            }

            result.add(parameterToAdd.getUID());
        }

        return result;
    }

    /**
     * Collects UIDs of parameters that feed processGraphNode in the data graph and have fromNode
     * among their producers. A parameter listing fromNode more than once is added once per
     * occurrence.
     */
    protected List<String> getConnectingParameter(final ProcessGraphNode processGraphNode,
                                    final SchemaGraphNode<ExecutableBlock> fromNode, WorkflowSchemaModel schema) {

        final List<String> result = new LinkedList<String>();

        final List<SchemaGraphNode<Object>> parameterList = schema.getDataGraph().get(processGraphNode.getUID()).getParentNodeList();

        for (SchemaGraphNode<Object> parameter : parameterList) {
            for (SchemaGraphNode<Object> parameterParent : parameter.getParentNodeList()) {
                if (parameterParent.getUID().equals(fromNode.getUID())) {
                    SchemaDesignParameter para = (SchemaDesignParameter) parameter.getNodeContent();
                    result.add(para.getUID());
                }
            }
        }

        return result;
    }

    /**
     * Generates the links between the merger nodes.
     * 
     * @param connectionMergerLinks
     *            the merger links
     * @param wfDescription
     *            the workflow description to extend
     * @param firstInternalPoint
     */
    protected void linkInternalMerger(final String[] connectionMergerLinks, final WorkflowNode firstInternalPoint,
                                    final List<String> firstInternalNodeEndpoints, WorkflowDescription wfDescription) {
        // A null array means this block has no mergers, and nothing is linked. Otherwise every
        // entry must name a node of this block.
        if (connectionMergerLinks != null) {
            WorkflowNode fromNode;
            WorkflowNode toNode;
            for (int i = 0; i < (connectionMergerLinks.length - 1); i++) {

                fromNode = getWorkflowNode(connectionMergerLinks[i]);
                toNode = getWorkflowNode(connectionMergerLinks[i + 1]);

                // Mergers are chained in array order, "XML" output to "XML" input, so each merger
                // folds one more parent into the result of the one before.
                wfDescription.addConnection(new Connection(fromNode, fromNode.getOutputDescriptionsManager().getEndpointDescription(
                    "XML"), toNode, toNode.getInputDescriptionsManager().getEndpointDescription(
                    "XML")));

            }

            WorkflowNode fromLastMerger = getWorkflowNode(connectionMergerLinks[connectionMergerLinks.length - 1]);
            // The last merger's "XML" output is connected separately to every listed endpoint of
            // the first internal node.
            for (String endpoint : firstInternalNodeEndpoints) {
                wfDescription.addConnection(new Connection(fromLastMerger,
                    fromLastMerger.getOutputDescriptionsManager().getEndpointDescription("XML"),
                    firstInternalPoint, firstInternalPoint.getInputDescriptionsManager().getEndpointDescription(endpoint)));
            }

        }
    }

    /**
     * Helper method which just allows to align n components below the mainNodePosition with the middle in the center.
     * 
     * @param mainNodePosition
     *            the position the WFNode should be set
     * @param links
     * @param yOffset
     */
    protected void positionLinkingMerger(int mainNodePosition, final String[] links, int yOffset) {
        // each node has an additional gap to the other nodes as the main have
        // this is a fixed value and should be changed if the node size changes
        final int range = ((links.length * WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE) * 3) / 4
            - 20;

        // Mergers are spaced three quarters of a component apart, and the row is centred under the
        // main node. For two links, range is (2 * 81 * 3) / 4 - 20 = 101, so startPoint = main +
        // 40 - 50 = main - 10, and the nodes land at main - 10 and main + 50. All divisions
        // truncate.
        final int startPoint = mainNodePosition + WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE / 2 - range / 2;
        for (int i = 0; i < links.length; i++) {
            // Every entry of links must name a node added to this block, or the lookup returns
            // null and this throws.
            getWorkflowNode(links[i]).setLocation(startPoint + ((i * WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE) * 3) / 4,
                mainNodePosition + yOffset);
        }
    }

    public void addWorkflowNode(WorkflowNode newNode) {
        // A node with an identifier already present replaces the earlier one.
        this.wfNodes.put(newNode.getIdentifier(), newNode);
    }

    public Collection<WorkflowNode> getWorkflowNodes() {
        // This is the live view of the map, in hash order rather than insertion order.
        return wfNodes.values();
    }

    public void setLoop(CMDOWSGraphLoop loop) {
        this.loop = loop;
    }

    public CMDOWSGraphLoop getLoop() {
        return loop;
    }

    public String getMainNodeId() {
        return mainNodeId;
    }

    public void setMainNodeId(String mainNodeId) {
        this.mainNodeId = mainNodeId;
    }

    public String getNodeUID() {
        return nodeUID;
    }

}
