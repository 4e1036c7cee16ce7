/*
 * Translates a parsed CMDOWS schema model into a workflow description, and only when the schema
 * header's version matches the supported one. One WorkflowBlockInformation is built per
 * process-graph node by a type-specific block factory. Each block then gets merger nodes, and all
 * block nodes are added to the description. Nodes are then positioned diagonally in process order
 * with block and loop labels, and finally wired inside and between blocks. Component installations
 * come from a distributed component knowledge service held in a static field set by the bind
 * method, so translation needs that service bound first.
 */
package de.cynolin.supplemental.cmdows.importer.internal;

import de.cynolin.core.component.api.ComponentUtils;
import de.cynolin.core.component.api.DistributedComponentKnowledge;
import de.cynolin.core.component.api.DistributedComponentKnowledgeService;
import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowLabel;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.datamodel.api.EndpointCharacter;
import de.cynolin.core.utils.common.StringUtils;
import de.cynolin.supplemental.cmdows.importer.api.SchemaParsingException;
import de.cynolin.supplemental.cmdows.importer.api.WorkflowDescriptionTranslatorService;
import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSGraphLoop;
import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSWorkflowCreationUtils;
import de.cynolin.supplemental.cmdows.importer.internal.workflowblocks.ConsistencyConstraintFunctionBlock;
import de.cynolin.supplemental.cmdows.importer.internal.workflowblocks.ConvergerBlock;
import de.cynolin.supplemental.cmdows.importer.internal.workflowblocks.CoordinatorBlock;
import de.cynolin.supplemental.cmdows.importer.internal.workflowblocks.DOEBlock;
import de.cynolin.supplemental.cmdows.importer.internal.workflowblocks.DesignCompetenceBlock;
import de.cynolin.supplemental.cmdows.importer.internal.workflowblocks.MathematicalFunctionBlock;
import de.cynolin.supplemental.cmdows.importer.internal.workflowblocks.OptimizerBlock;
import de.cynolin.supplemental.cmdows.importer.model.WorkflowSchemaModel;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockType;
import de.cynolin.supplemental.cmdows.importer.model.graph.ProcessGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.graph.SchemaGraphNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowDescriptionTranslatorServiceImpl implements WorkflowDescriptionTranslatorService {

    private static final Log LOGGER = LogFactory.getLog(WorkflowDescriptionTranslatorServiceImpl.class);

    /**
     * Compared by exact double equality with the header's version; e.g. a header version of 0.8 is
     * translated, while 0.81 or 0.9 is rejected.
     */
    private static final double SUPPORTED_CMDOWS_VERSION = 0.8;

    /**
     * Static, so it is shared by all instances; it is null until bind runs and again after unbind,
     * and initComponentInstallations dereferences it.
     */
    private static DistributedComponentKnowledgeService disCompKnowledgeService;

    @Override
    public WorkflowDescription parseSchemaModelToWorkflowDescription(WorkflowSchemaModel schema, String cpacsPath,
        String[] mailInformation) throws SchemaParsingException {
        // Any version other than the supported one skips all translation and throws
        // SchemaParsingException naming both versions.
        if (SUPPORTED_CMDOWS_VERSION == schema.getSchemaHeader().getCmdowsVersion().doubleValue()) {
            WorkflowDescription wfDescription = createWorkflowDescription(schema);
            Map<String, ComponentInstallation> installations = initComponentInstallations();
            final List<CMDOWSGraphLoop> loops = schema.getLoops();
            final Map<String, WorkflowBlockInformation> nodeBlocks =
                createWorkflowNodesFromDesignDisciplines(schema, installations, loops, cpacsPath, mailInformation);
            // Slots are indexed by each node's process-graph position, so the map's iteration
            // order does not matter; e.g. blocks at positions 2, 0 and 1 end up in slots 0, 1, 2
            // in position order. Positions are expected to run from 0 to the block count minus
            // one.
            String[] orderedBlocks = new String[nodeBlocks.size()];
            for (WorkflowBlockInformation nodeBlock : nodeBlocks.values()) {
                // Merger nodes are added here, before the node collection below, so that they are
                // included in allNodes and get positioned and wired.
                nodeBlock.addMergerNodes(schema, nodeBlock, installations);
                orderedBlocks[((ProcessGraphNode) schema.getProcessGraph().get(nodeBlock.getNodeUID())).getPosition()] =
                    nodeBlock.nodeUID;
            }
            List<WorkflowNode> allNodes = new ArrayList<>();
            for (WorkflowBlockInformation block : nodeBlocks.values()) {
                allNodes.addAll(block.getWorkflowNodes());
            }
            // All nodes are registered in one batch before layout and wiring, which both work on
            // these same nodes.
            wfDescription.addWorkflowNodes(allNodes);
            positionNodesAndLabels(orderedBlocks, nodeBlocks, wfDescription, loops, true);
            createWorkflowConnections(schema, wfDescription, nodeBlocks);
            return wfDescription;
        } else {
            throw new SchemaParsingException(
                StringUtils.format("Unable to parse CMDOWS file: Version is %s, but the supported version is %s.",
                    schema.getSchemaHeader().getCmdowsVersion(), SUPPORTED_CMDOWS_VERSION));
        }
    }

    /**
     * Each call gets a fresh random identifier; the workflow version is fixed at 5, and the
     * schema's workflow name serves as both name and file name.
     */
    private WorkflowDescription createWorkflowDescription(WorkflowSchemaModel schema) {
        WorkflowDescription desc = new WorkflowDescription(UUID.randomUUID().toString());
        desc.setWorkflowVersion(5);
        desc.setName(schema.getWorkflowName());
        desc.setFileName(schema.getWorkflowName());
        return desc;
    }

    /**
     * Dispatches on the executable block type to the matching block factory and returns the blocks
     * keyed by process-graph UID. Types without a case are logged and left out of the map. Only
     * design competence blocks receive the mail information, and only coordinator blocks receive
     * the CPACS path.
     */
    private static Map<String, WorkflowBlockInformation> createWorkflowNodesFromDesignDisciplines(WorkflowSchemaModel model,
        Map<String, ComponentInstallation> installations, final List<CMDOWSGraphLoop> loops, String cpacsPath,
        String[] mailInformation) {
        Map<String, SchemaGraphNode<ExecutableBlock>> processGraph = model.getProcessGraph();
        Map<String, WorkflowBlockInformation> nodeBlocks = new HashMap<>();
        for (Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode : processGraph.entrySet()) {
            ExecutableBlockType nodeType = processGraphNode.getValue().getNodeContent().getExecutableBlockType();
            WorkflowBlockInformation block = null;
            switch (nodeType) {
            case DESIGN_COMPETENCE:
                block = DesignCompetenceBlock.createBlock(installations, processGraphNode, model, mailInformation);
                break;
            case MATHEMATICAL_FUNCTION:
                block = MathematicalFunctionBlock.createBlock(installations, processGraphNode, model);
                break;
            case DOE:
                block = DOEBlock.createBlock(installations, processGraphNode, model);
                break;
            case COORDINATOR:
                block = CoordinatorBlock.createBlock(installations, processGraphNode, model, cpacsPath);
                break;
            case CONVERGER:
                block = ConvergerBlock.createBlock(installations, processGraphNode, model);
                break;
            case OPTIMIZER:
                block = OptimizerBlock.createBlock(installations, processGraphNode, model);
                break;
            case CONSITENCY_CONSTRAINT_FUNCTION:
                block = ConsistencyConstraintFunctionBlock.createBlock(installations, processGraphNode, model);
                break;
            default:
                LOGGER.error(new StringBuilder("Not recognized BlockNodeType:").append(nodeType).toString());
            }
            if (block != null) {
                nodeBlocks.put(processGraphNode.getKey(), block);
                // The loop is read from the ProcessGraphNode and stored on the block, where it
                // later decides the endpoint character of connections and the size of loop labels.
                CMDOWSGraphLoop loop = ((ProcessGraphNode) processGraphNode.getValue()).getLoop();
                block.setLoop(loop);
                // Mark the loop driving main node as nested if the loop level is greater than 2.
                if (loop.getLoopLevel() > 2 && block.getMainNodeId() != null) {
                    if (block.getWorkflowNode(block.getMainNodeId()).getComponentDescription().getComponentInterface().getIsLoopDriver()) {
                        block.getWorkflowNode(block.getMainNodeId()).getConfigurationDescription()
                            .setConfigurationValue("isNestedLoop_5e0ed1cd", String.valueOf(true));
                    }
                }
            }
        }
        return nodeBlocks;
    }

    /**
     * Wires internal block links first, then one set of connections for each edge in the process
     * graph's adjacency lists, looking both ends up in the block map by UID.
     */
    private void createWorkflowConnections(WorkflowSchemaModel schema, WorkflowDescription wfDescription,
        Map<String, WorkflowBlockInformation> blockInformation) {
        // Add the internal connections of each block
        for (WorkflowBlockInformation block : blockInformation.values()) {
            block.linkInternalNodes(wfDescription, schema);
        }
        // Add the connections between different process nodes.
        for (Entry<String, SchemaGraphNode<ExecutableBlock>> fromNodeBlock : schema.getProcessGraph().entrySet()) {
            for (SchemaGraphNode<ExecutableBlock> toNodeBlock : fromNodeBlock.getValue().getAdjacencyList()) {
                WorkflowBlockInformation fromInfo = blockInformation.get(fromNodeBlock.getKey());
                WorkflowBlockInformation toInfo = blockInformation.get(toNodeBlock.getUID());
                CMDOWSGraphLoop fromLoop = fromInfo.getLoop();
                CMDOWSGraphLoop toLoop = toInfo.getLoop();
                EndpointCharacter loopType = EndpointCharacter.SAME_LOOP;
                // If the source's loop starts at a later process number than the target's, the
                // output is requested with OUTER_LOOP character; e.g. from a loop starting at 4 to
                // one starting at 0 gives OUTER_LOOP, while equal start numbers keep SAME_LOOP.
                if (fromLoop.getLoopStartProcessNumber() > toLoop.getLoopStartProcessNumber()) {
                    loopType = EndpointCharacter.OUTER_LOOP;
                }
                WorkflowEndpointInformation outputInfo = fromInfo.getCPACSOutputInformation(loopType);

                // Inputs are looked up first by the source block's UID. The INPUT_UID_NOT_DEFINED entry
                // catches inputs registered without a known source.
                WorkflowEndpointInformation inputInfo = toInfo.getCPACSInputInformation(fromInfo.getNodeUID());
                if (inputInfo == null) {
                    // fall back to the input registered without a known source uuid
                    inputInfo = toInfo.getCPACSInputInformation(WorkflowDescriptionTranslatorConstants.INPUT_UID_NOT_DEFINED);
                }

                // If either side has no endpoint information, this edge creates no connection.
                // Only the first output endpoint name is used, and it is connected to every input
                // name of the target.
                if (outputInfo != null && inputInfo != null) {
                    for (String inputName : inputInfo.getEndpointNames()) {
                        CMDOWSWorkflowCreationUtils.addWorkflowConnectionWithBendpoint(outputInfo.getNode(),
                            outputInfo.getEndpointNames().get(0), inputInfo.getNode(), inputName, wfDescription);
                    }
                }
            }
        }
    }

    /**
     * Lays blocks out one after another along a diagonal, since each label uses its start value
     * for both x and y. Each block's setNodePositions returns where the next block starts. Block
     * labels are squares offset 27 up and left; e.g. a block starting at 100 that returns 300 gets
     * a label at (73, 73) of size 200.
     */
    private void positionNodesAndLabels(String[] orderedBlocks, Map<String, WorkflowBlockInformation> nodeBlocks,
                                        WorkflowDescription wfDescription, List<CMDOWSGraphLoop> loops, boolean addLabel) {
        // Loop labels take their color from the loop level modulo 3; e.g. level 4 gives index 1,
        // which is black.
        Color[] loopLevelColor = { Color.CYAN, Color.BLACK, Color.LIGHT_GRAY };
        int nextBlockAbsoluteStartPosition = WorkflowDescriptionTranslatorConstants.COMPONENT_MARGIN;
        // Stores the absolute positions of Blocks. Allows to calculate loop positioning.
        Map<String, Integer[]> blockStarts = new HashMap<>();

        // Set Block Positions and BlockLabels.
        for (int i = 0; i < orderedBlocks.length; i++) {
            int labelStart = nextBlockAbsoluteStartPosition; // Needed for BlockLabel
            nextBlockAbsoluteStartPosition = nodeBlocks.get(orderedBlocks[i]).setNodePositions(nextBlockAbsoluteStartPosition);
            if (addLabel) {
                WorkflowLabel blockLabel = new WorkflowLabel(nodeBlocks.get(orderedBlocks[i]).getNodeUID());
                blockLabel.setLocation(labelStart - 27, labelStart - 27);
                int size = nextBlockAbsoluteStartPosition - labelStart;
                blockLabel.setSize(size, size);
                blockLabel.setAlpha(140);
                blockLabel.setLabelPosition(WorkflowLabel.LabelPosition.TOPLEFT);
                blockLabel.setColorBackground(nodeBlocks.get(orderedBlocks[i]).getLabelColor());
                wfDescription.addWorkflowLabel(blockLabel);
            }
            // The start and end of each block are kept by UID so that loop labels below can span
            // from their first block to their last.
            blockStarts.put(orderedBlocks[i], new Integer[] {labelStart, nextBlockAbsoluteStartPosition });
        }
        // Position labels for loops other than the main loop.
        for (CMDOWSGraphLoop loop : loops) {
            int start = loop.getLoopStartProcessNumber();
            // A loop label spans from its starting block's start to the end of its
            // highest-positioned block, reaching 2 further out on every side; e.g. a start of 100
            // and an end of 500 give a location of (71, 71) and a size of 404.
            if (start > 0) { // only non-main loops.
                int loopLabelEnd = blockStarts.get(orderedBlocks[loop.getHighestBlockPosition()])[1];
                int loopLabelStart = blockStarts.get(orderedBlocks[start])[0];
                // adjust label position By Constants to include the loop starting/ending block
                if (addLabel) {
                    WorkflowLabel loopLabel = new WorkflowLabel("Loop " + orderedBlocks[start]);
                    loopLabel.setLocation(loopLabelStart - 27 - 2,
                                            loopLabelStart - 27 - 2);

                    int size = loopLabelEnd - loopLabelStart + 4;
                    loopLabel.setSize(size, size);
                    loopLabel.setAlpha(180);
                    loopLabel.setLabelPosition(WorkflowLabel.LabelPosition.TOPRIGHT);
                    // nestedLoopLevel % Length of loopLevelColor
                    Color color = loopLevelColor[loop.getLoopLevel() % loopLevelColor.length];
                    loopLabel.setColorBackground(new int[] {color.getRed(), color.getGreen(), color.getBlue() });
                    // A negative z-index places the loop label below the block labels.
                    loopLabel.setZIndex(-5);
                    wfDescription.addWorkflowLabel(loopLabel);
                    // This label needs to be behind the Block labels so the connections can be viewed properly
                }
            }
        }
    }

    /**
     * Keys installations by their component interface identifier without version; if two
     * installations share such an identifier, the one seen last in iteration order replaces the
     * earlier one.
     */
    private static Map<String, ComponentInstallation> initComponentInstallations() {
        Map<String, ComponentInstallation> map = new HashMap<>();
        DistributedComponentKnowledge componentKnowledge = disCompKnowledgeService.getCurrentComponentKnowledge();
        Collection<ComponentInstallation> installations = componentKnowledge.getAllInstallations();
        for (ComponentInstallation installation : installations) {
            map.put(ComponentUtils.getComponentInterfaceIdentifierWithoutVersion(installation.getInstallationId()), installation);
        }
        return map;
    }

    /**
     * Stores the service in the static field that initComponentInstallations reads.
     */
    protected void bindDistributedComponentKnowledgeService(DistributedComponentKnowledgeService newInstance) {
        disCompKnowledgeService = newInstance;

    }

    /**
     * Clears the shared field whatever instance is passed, so a translation started afterwards
     * fails when it reads the component knowledge.
     */
    protected void unbindDistributedComponentKnowledgeService(DistributedComponentKnowledgeService oldInstance) {
        disCompKnowledgeService = null;
    }

}
