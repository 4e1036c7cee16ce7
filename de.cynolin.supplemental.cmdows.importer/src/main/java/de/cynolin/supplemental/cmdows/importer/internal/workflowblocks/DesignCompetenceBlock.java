/*
 * Turns one process-graph node of a parsed CMDOWS schema into a single workflow node for a design
 * competence. createBlock picks the installation: first the integrated tool matching the component
 * ID, then the BRICS task installation when remote component info exists, and otherwise a
 * placeholder with fixed cpacs_in and cpacs_out file endpoints. For BRICS tasks it also copies
 * job, contact and mail settings into the node configuration. The block records that node as its
 * main node, and the overrides later feed parents into its first input through mergers, link those
 * mergers, and expose its first output.
 */
package de.cynolin.supplemental.cmdows.importer.internal.workflowblocks;

import de.cynolin.core.component.api.ComponentUtils;
import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.model.endpoint.api.ComponentEndpointModelFactory;
import de.cynolin.core.component.model.endpoint.api.EndpointDefinition;
import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDescriptionsManager;
import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointCharacter;
import de.cynolin.core.datamodel.api.EndpointType;
import de.cynolin.core.utils.common.StringUtils;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowBlockInformation;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowEndpointInformation;
import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSWorkflowCreationUtils;
import de.cynolin.supplemental.cmdows.importer.model.CMDOWSContact;
import de.cynolin.supplemental.cmdows.importer.model.WorkflowSchemaModel;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockComponent;
import de.cynolin.supplemental.cmdows.importer.model.graph.ProcessGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.graph.SchemaGraphNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Defines a design competence component in a workflow.
 */
public class DesignCompetenceBlock extends WorkflowBlockInformation {

    private static final Log LOGGER = LogFactory.getLog(DesignCompetenceBlock.class);

    /**
     * Set only through the constructor, and in this class read only by getLabelColor; true means
     * the block was built on the BRICS task installation.
     */
    private boolean remoteTool;

    public DesignCompetenceBlock(String nodeUID, boolean remotetool) {
        super(nodeUID);
        this.remoteTool = remotetool;
    }

    /**
     * Creates a new block with a design competence component for the given schema.
     * 
     * @param installations The current map of available component installations.
     * @param processGraphNode The corresponding node in the schema's Process Graph.
     * @param model The model of the parsed CMDOWS schema.
     * @param mailInformation Sender, SMTP host and SMTP port for notification mails, or null.
     * @return The newly created block.
     */
    public static WorkflowBlockInformation createBlock(Map<String, ComponentInstallation> installations,
        Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, WorkflowSchemaModel model, String[] mailInformation) {
        // Null when the component has no executionInfo metadatum or it is not a map; the BRICS
        // check below is then skipped and no error is logged.
        Map<String, Object> executionInfo = getMetadataMap("executionInfo", processGraphNode);

        // The version is used only by the placeholder installation below; a component without one
        // gets 1.0.
        String version = ((ExecutableBlockComponent) processGraphNode.getValue().getNodeContent()).getVersion();
        if (version == null) {
            version = "1.0";
        }
        boolean remoteTool = false;
        // Integrated tools are looked up under a fixed prefix plus the component ID, so a
        // component with ID X must be installed as de.cynolin.integration.cpacs.X to be used
        // directly.
        ComponentInstallation compInstallation = installations.get("de.cynolin.integration.cpacs."
            + ((ExecutableBlockComponent) processGraphNode.getValue().getNodeContent()).getID());

        Map<String, Object> bricsInformation = null;
        if (executionInfo != null) {
            bricsInformation = (Map<String, Object>) executionInfo.get("remoteComponentInfo");
            // A directly installed tool wins; only when none exists and remoteComponentInfo is
            // non-empty does the block use the BRICS task installation, with version reset to 1.0
            // and the remote flag set.
            if (compInstallation == null && bricsInformation != null && !bricsInformation.isEmpty()) {
                compInstallation = installations.get("de.cynolin.bricstask");
                version = "1.0";
                remoteTool = true;
            } else if (compInstallation == null) {
                // Logging does not stop creation; control continues to the placeholder branch.
                LOGGER.error("Design Competence does not have all required information: " + processGraphNode.getKey());
            }
        }

        DesignCompetenceBlock wbInfo = new DesignCompetenceBlock(processGraphNode.getKey(), remoteTool);

        WorkflowNode newDesignCompetence = null;

        // extractBricsInformation acts only when remoteTool is true, so a directly installed tool
        // gets no BRICS settings even if remoteComponentInfo is present.
        if (compInstallation != null) {
            newDesignCompetence = CMDOWSWorkflowCreationUtils.createWorkflowNode(compInstallation, processGraphNode.getKey());
            wbInfo.extractBricsInformation(processGraphNode, bricsInformation, remoteTool, newDesignCompetence, mailInformation, model);
        } else {
            // The placeholder ID is built from the block name, not the component ID used for the
            // lookup. Its one static input and one static output are what the first-endpoint
            // lookups in addMergerNodes, linkInternalNodes and getCPACSOutputInformation then
            // find.
            ComponentInstallation fakeInstallation = ComponentUtils.createPlaceholderComponentInstallation(
                "de.cynolin.integration.cpacs." + processGraphNode.getValue().getNodeContent().getBlockName(), version,
                processGraphNode.getKey(), null);
            newDesignCompetence = CMDOWSWorkflowCreationUtils.createWorkflowNode(fakeInstallation, processGraphNode.getKey());
            addStaticFileEndpoint("cpacs_in", DataType.FileReference, newDesignCompetence.getComponentDescription()
                .getInputDescriptionsManager());
            addStaticFileEndpoint("cpacs_out", DataType.FileReference, newDesignCompetence.getComponentDescription()
                .getOutputDescriptionsManager());
        }
        // Every override fetches this node through mainNodeId, so both calls must happen before
        // the block is used.
        wbInfo.addWorkflowNode(newDesignCompetence);
        wbInfo.setMainNodeId(newDesignCompetence.getIdentifier());
        return wbInfo;
    }

    /**
     * Returns the named metadatum only when it is a Map, otherwise null; the cast assumes String
     * keys without checking them.
     */
    private static Map<String, Object> getMetadataMap(String name, Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode) {
        Map<String, Object> information = null;
        Object infoRaw = ((ExecutableBlockComponent) processGraphNode.getValue().getNodeContent()).getMetaDatum(name);
        if (infoRaw instanceof Map<?, ?>) {
            information = (Map<String, Object>) infoRaw;
        }
        return information;
    }

    // Extracts information about a BRICS task and tries to parse it into the workflow component
    private void extractBricsInformation(Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode,
        Map<String, Object> bricsInfo, boolean bricsTool, WorkflowNode newDesignCompetence, String[] mailInformation,
        WorkflowSchemaModel model) {
        if (bricsTool) {
            try {
                newDesignCompetence.getConfigurationDescription().setConfigurationValue("select_brics_root_at_wf_start", "true");
                Map<String, Object> bricsJobInfo = (Map<String, Object>) bricsInfo.get("jobSettings");
                // Both mode flags are stored as the strings true or false: single gives
                // task_mode_single true and task_mode_multi false, multiple gives the reverse, and
                // any other value gives false for both.
                newDesignCompetence.getConfigurationDescription().setConfigurationValue("task_mode_single",
                    String.valueOf(((String) bricsJobInfo.get("singleOrMultiExecution")).equals("single")));
                newDesignCompetence.getConfigurationDescription().setConfigurationValue("task_mode_multi",
                    String.valueOf(((String) bricsJobInfo.get("singleOrMultiExecution")).equals("multiple")));
                newDesignCompetence.getConfigurationDescription().setConfigurationValue("task_name_id", (String) bricsJobInfo.get("jobName"));
                // The folder setting is optional and written only when dataExchangeSettings is
                // present.
                if (bricsInfo.containsKey("dataExchangeSettings")) {
                    newDesignCompetence.getConfigurationDescription().setConfigurationValue("teamsite_folder",
                        (String) ((Map<String, Object>) bricsInfo.get("dataExchangeSettings")).get("folder"));
                }
                // The engineer is referenced by contactUID and resolved against the contacts in
                // the schema header to get the mail address.
                String remoteEngineerID = (String) ((Map<String, Object>) bricsJobInfo.get("remoteEngineer")).get("contactUID");
                CMDOWSContact remoteEngineerContact = model.getSchemaHeader().getContacts().get(remoteEngineerID);
                // The remote engineer is notified by mail
                newDesignCompetence.getConfigurationDescription().setConfigurationValue("mail_to",
                    remoteEngineerContact.getEmail());
                newDesignCompetence.getConfigurationDescription().setConfigurationValue("mail_message",
                    (String) bricsJobInfo.get("notificationMessage"));
            } catch (NullPointerException e) {
                // Any missing entry or contact stops configuration at that step; values already
                // set remain, later ones stay unset, and the block is still returned.
                LOGGER.error(StringUtils.format("Brics Block %s could not be configured due to lack of information.",
                    processGraphNode.getKey()));
            }
            // Automatically configure the workflow to send notification mails
            if (mailInformation != null) {
                // This runs after the try block, so sender and SMTP settings apply even when the
                // BRICS settings were incomplete; the array is read as sender, host and port.
                newDesignCompetence.getConfigurationDescription().setConfigurationValue("mail_sender", mailInformation[0]);
                newDesignCompetence.getConfigurationDescription().setConfigurationValue("mail_smtp", mailInformation[1]);
                newDesignCompetence.getConfigurationDescription().setConfigurationValue("mail_smtp_port", mailInformation[2]);
            }
        }
    }

    @Override
    public void addMergerNodes(WorkflowSchemaModel schema, WorkflowBlockInformation blockInfo,
        Map<String, ComponentInstallation> installations) {
        // The block is found in the process graph by the UID of the passed block info.
        ProcessGraphNode processGraphNode = (ProcessGraphNode) schema.getProcessGraph().get(blockInfo.getNodeUID());
        List<String> mainNodeEndpoints = new LinkedList<>();
        List<SchemaGraphNode<ExecutableBlock>> parentNodeList = getParents(processGraphNode);
        Set<EndpointDescription> inputs = getWorkflowNode(mainNodeId).getInputDescriptionsManager().getEndpointDescriptions();
        // Several parents need one fewer linking merger than parents, e.g. 3 parents give 2
        // mergerLinks slots, and they feed an input named CPACS.
        if (parentNodeList.size() > 1) {
            mergerLinks = new String[parentNodeList.size() - 1];
            mainNodeEndpoints.add("CPACS");
        } else if (parentNodeList.size() == 1) {
            // A single parent feeds the first input from the endpoint set; a node without inputs
            // gets an empty endpoint list.
            if (!inputs.isEmpty()) {
                mainNodeEndpoints.add(inputs.iterator().next().getName());
            }
        } else {
            // Without parents from getParents, fall back to the distinct parents of the process graph node
            if (!inputs.isEmpty()) {
                mainNodeEndpoints.add(inputs.iterator().next().getName());
            }
            // The HashSet drops duplicate parents before counting, so two edges from one parent
            // count once, and the resulting order follows set iteration. Unlike the first branch,
            // several parents here still target the first input name rather than CPACS.
            Set<SchemaGraphNode<ExecutableBlock>> parentNodeSet = new HashSet<>(processGraphNode.getParentNodeList());
            parentNodeList = new LinkedList<>(parentNodeSet);
            if (parentNodeList.size() > 1) {
                mergerLinks = new String[parentNodeList.size() - 1];
            }
        }
        // mergerLinks is assigned only for two or more parents; otherwise the field's existing
        // value is passed on.
        addInputMerger(installations, processGraphNode, parentNodeList, this.mergerLinks, getWorkflowNode(mainNodeId), mainNodeEndpoints);
    }

    @Override
    public void linkInternalNodes(WorkflowDescription wfDescription, WorkflowSchemaModel schema) {
        // Takes the first input of the main node, or an empty list when it has none, and hands it
        // with mergerLinks to linkInternalMerger.
        Set<EndpointDescription> inputs = getWorkflowNode(mainNodeId).getInputDescriptionsManager().getEndpointDescriptions();
        List<String> endpoints = new LinkedList<>();
        if (!inputs.isEmpty()) {
            endpoints.add(inputs.iterator().next().getName());
        }
        linkInternalMerger(mergerLinks, getWorkflowNode(getMainNodeId()), endpoints, wfDescription);
    }

    @Override
    public WorkflowEndpointInformation getCPACSOutputInformation(EndpointCharacter type) {
        // Pairs the main node with its first output name, or returns null when the node has no
        // outputs.
        Set<EndpointDescription> outputs = getWorkflowNode(mainNodeId).getOutputDescriptionsManager().getEndpointDescriptions();
        if (!outputs.isEmpty()) {
            return new WorkflowEndpointInformation(getWorkflowNode(mainNodeId), outputs.iterator().next().getName());
        } else {
            return null;
        }
    }

    /**
     * The endpoint definition is built from a plain map read by ComponentEndpointModelFactory; the
     * data type is both the default and the only allowed type.
     */
    private static void addStaticFileEndpoint(String name, DataType dataType, EndpointDescriptionsManager manager) {
        Map<String, Object> description = new HashMap<>();
        description.put("name", name);
        description.put("defaultDataType", dataType.name());
        List<String> dataTypes = new LinkedList<>();
        dataTypes.add(dataType.name());
        description.put("dataTypes", dataTypes);
        // Inputs also need handling and execution-constraint settings: Single and Required are
        // each the default and sole option, with an empty metaData map.
        if (manager.getManagedEndpointType() == EndpointType.INPUT) {
            String[] inputHandlings = new String[] { EndpointDefinition.InputDatumHandling.Single.name() };
            description.put("defaultInputHandling", inputHandlings[0]);
            description.put("inputHandlingOptions", Arrays.asList(inputHandlings));

            String[] inputExecutionConstraints = new String[] {
                EndpointDefinition.InputExecutionContraint.Required.name() };
            description.put("defaultInputExecutionConstraint", inputExecutionConstraints[0]);
            description.put("inputExecutionConstraintOptions",
                Arrays.asList(inputExecutionConstraints));
            Map<String, Object> metaData = new HashMap<>();
            description.put("metaData", metaData);
        }
        EndpointDefinition endpointDef = ComponentEndpointModelFactory.createEndpointDefinition(description,
            manager.getManagedEndpointType());
        // Each call generates a new random UUID as the endpoint identifier.
        EndpointDescription desc = new EndpointDescription(endpointDef, UUID.randomUUID().toString());
        manager.addStaticEndpointDescription(desc);
    }

    @Override
    public int[] getLabelColor() {
        // Labels of different colors can help identifying design competence components.
        if (remoteTool) {
            // Remote BRICS blocks and local design competences get different fixed three-value
            // colors.
            return new int[] { 195, 226, 191 };
        } else {
            return new int[] { 170, 224, 250 };
        }
    }

}
