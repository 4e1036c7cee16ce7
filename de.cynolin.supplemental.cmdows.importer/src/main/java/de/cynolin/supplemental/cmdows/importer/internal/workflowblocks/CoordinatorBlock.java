/*
 * Builds the coordinator part of an imported workflow: an input provider that supplies the start
 * file and an output writer that saves the file that comes back at the end. createBlock must run
 * first, because it creates both nodes and stores them in fields that the other overridden methods
 * dereference. addMergerNodes then sizes the inherited mergerLinks array and attaches input
 * mergers in front of the writer. linkInternalNodes wires that merger chain into the writer's
 * CPACS input, and setNodePositions lays the nodes out diagonally. Other blocks read this block's
 * output from the input provider's endpoint named after the block ID plus -out.
 */
package de.cynolin.supplemental.cmdows.importer.internal.workflowblocks;

import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointCharacter;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowBlockInformation;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowDescriptionTranslatorConstants;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowEndpointInformation;
import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSWorkflowCreationUtils;
import de.cynolin.supplemental.cmdows.importer.model.WorkflowSchemaModel;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.graph.ProcessGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.graph.SchemaGraphNode;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Workflow block class representing the coordinator component round the process created for the input provided by the START node.
 */
public final class CoordinatorBlock extends WorkflowBlockInformation {

    /**
     * Created by createBlock; its file output, named after the block ID plus -out, is what
     * getCPACSOutputInformation hands to downstream blocks.
     */
    private WorkflowNode inputProvider = null;

    /**
     * Created by createBlock with a dynamic CPACS file input; the input mergers built in
     * addMergerNodes feed into it.
     */
    private WorkflowNode outputWriter = null;

    /**
     * Constructor.
     * 
     * @param uid group identifier of block
     */
    public CoordinatorBlock(String uid) {
        super(uid);
    }

    /**
     * Static method to create an instance of a coordinator workflow block.
     * 
     * @param installations map of component installations in RCE
     * @param processGraphNode the graph node to create the block for
     * @param model the schema model of the XML file
     * @param cpacsPath possibly specified startValue
     * @return correct workflow block
     */
    public static WorkflowBlockInformation createBlock(final Map<String, ComponentInstallation> installations,
        final Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, final WorkflowSchemaModel model, String cpacsPath) {

        CoordinatorBlock wbInfo = new CoordinatorBlock(processGraphNode.getKey());

        // One name serves as the input provider's node name, its output endpoint and, when no file
        // is given, the ${name} placeholder, so getCPACSOutputInformation can rebuild it from the
        // node UID.
        String variableName = processGraphNode.getKey() + "-out";
        WorkflowNode inputProvider =
            CMDOWSWorkflowCreationUtils.createWorkflowNode(installations.get("de.cynolin.inputprovider"), variableName);
        wbInfo.setMainNodeId(inputProvider.getIdentifier());
        wbInfo.addWorkflowNode(inputProvider);
        wbInfo.inputProvider = inputProvider;
        Map<String, String> metadata = new HashMap<String, String>();
        // cpacsPath must not be null, since isEmpty is called on it; a path that is empty, does
        // not exist or names a directory leaves startValue unset.
        if (!cpacsPath.isEmpty()) {
            File cpacsFile = new File(cpacsPath);
            if (cpacsFile.exists() && cpacsFile.isFile()) {
                metadata.put("startValue", cpacsFile.getAbsolutePath());
            }
        }
        // Reached when no usable file was given: the value is asked for at workflow start through
        // a placeholder configuration value of file type. Example: block ID C gives variable C-out
        // and start value ${C-out}.
        if (metadata.get("startValue") == null || metadata.get("startValue").isEmpty()) {
            inputProvider.getConfigurationDescription().setConfigurationValue(variableName, "${" + variableName + "}");
            inputProvider.getConfigurationDescription().setConfigurationValue(variableName + "_datatype_799ef365", "file");
            metadata.put("fileSourceType", "atWorkflowStart");
            metadata.put("startValue", "${" + variableName + "}");
        }
        inputProvider.getOutputDescriptionsManager().addDynamicEndpointDescription("default", variableName, DataType.FileReference,
            metadata);

        WorkflowNode outputWriter =
            CMDOWSWorkflowCreationUtils.createWorkflowNode(installations.get("de.cynolin.outputwriter"), processGraphNode.getKey()
                + "-in");
        wbInfo.addWorkflowNode(outputWriter);
        wbInfo.outputWriter = outputWriter;

        Map<String, String> outputFileMetadata = new HashMap<String, String>();
        outputFileMetadata.put("filename", "[Workflow name]_[Execution count]_[Timestamp].xml");
        outputFileMetadata.put("folderForSaving", "[root]\\");
        outputWriter.getInputDescriptionsManager().addDynamicEndpointDescription("default", "CPACS", DataType.FileReference,
            outputFileMetadata);

        return wbInfo;
    }

    @Override
    public void addMergerNodes(final WorkflowSchemaModel schema, final WorkflowBlockInformation blockInfo,
        final Map<String, ComponentInstallation> installations) {

        final ProcessGraphNode processGraphNode =
            (ProcessGraphNode) schema.getProcessGraph().get(blockInfo.getNodeUID());

        List<String> inputNodeEndpoint = new LinkedList<String>();
        List<SchemaGraphNode<ExecutableBlock>> parentNodeList = getParents(processGraphNode);

        Set<EndpointDescription> inputs = outputWriter.getInputDescriptionsManager().getEndpointDescriptions();
        // With several parents, each parent beyond the first gets a merger link slot, so three
        // parents give an array of length two, and the merged result goes into the CPACS input.
        if (parentNodeList.size() > 1) {
            mergerLinks = new String[parentNodeList.size() - 1];
            inputNodeEndpoint.add("CPACS");
        } else if (parentNodeList.size() == 1) {
            if (!inputs.isEmpty()) {
                inputNodeEndpoint.add(inputs.iterator().next().getName());
            }
        } else {
            if (!inputs.isEmpty()) {
                inputNodeEndpoint.add(inputs.iterator().next().getName());
            }
            // use the direct parents without duplicates
            Set<SchemaGraphNode<ExecutableBlock>> parentNodeSet = new HashSet<SchemaGraphNode<ExecutableBlock>>(
                processGraphNode.getParentNodeList());
            parentNodeList = new LinkedList<SchemaGraphNode<ExecutableBlock>>(parentNodeSet);
            if (parentNodeList.size() > 1) {
                mergerLinks = new String[parentNodeList.size() - 1];
            }
        }
        // add and link input merger
        addInputMerger(installations, processGraphNode, parentNodeList, mergerLinks, outputWriter, inputNodeEndpoint);
    }

    @Override
    public void linkInternalNodes(final WorkflowDescription wfDescription, final WorkflowSchemaModel schema) {
        List<String> endpoints = new LinkedList<String>();
        endpoints.add("CPACS");
        // Uses the fixed CPACS input name, matching the endpoint handed to addInputMerger in the
        // multi-parent case.
        linkInternalMerger(mergerLinks, outputWriter, endpoints, wfDescription);
    }

    @Override
    public WorkflowEndpointInformation getCPACSOutputInformation(final EndpointCharacter character) {
        List<String> endpointNames = new LinkedList<String>();
        endpointNames.add(getNodeUID() + "-out");
        return new WorkflowEndpointInformation(inputProvider, endpointNames);
    }

    @Override
    public int setNodePositions(final int absoluteStartPosition) {
        // Example with start 0: input provider at (0, 0), output writer at (60, 60), any mergers
        // positioned from 40, and the returned next start is COMPONENT_SIZE plus 127.
        int relativePosition = absoluteStartPosition;

        inputProvider.setLocation(relativePosition, relativePosition);
        relativePosition += 60;
        outputWriter.setLocation(relativePosition, relativePosition);

        if (mergerLinks != null) {
            positionLinkingMerger(relativePosition - 20, mergerLinks, WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE);
        }

        relativePosition += WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE + 67;

        return relativePosition;
    }

    @Override
    public int[] getLabelColor() {
        // White, as RGB components.
        return new int[] { 255, 255, 255 };
    }

}
