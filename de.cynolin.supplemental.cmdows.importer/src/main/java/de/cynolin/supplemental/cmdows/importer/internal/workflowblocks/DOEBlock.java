/*
 * Builds the design-of-experiments part of an imported workflow: a DOE node plus two merger nodes.
 * One merger collects the DOE's CPACS and design variable outputs for blocks inside the loop; the
 * other merges results returned from inside the loop and feeds them back into the DOE. createBlock
 * creates all three nodes and gives the DOE a float output for each default design parameter,
 * mirrored as XML inputs on the self-loop merger. It then copies method, table, seed and run count
 * from the block's settings. addMergerNodes splits parents into those before and inside the loop
 * and builds a merger chain for each, linkInternalNodes wires the fixed connections and both
 * chains, and setNodePositions lays them out; the node fields are set only by createBlock, so it
 * must run first.
 */
package de.cynolin.supplemental.cmdows.importer.internal.workflowblocks;

import de.cynolin.components.doe.gui.properties.DOEAddDynamicEndpointCommand;
import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.model.configuration.api.ConfigurationDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointCharacter;
import de.cynolin.core.datamodel.api.EndpointType;
import de.cynolin.core.gui.workflow.editor.properties.EndpointSelectionPane;
import de.cynolin.core.utils.common.JsonUtils;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowBlockInformation;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowDescriptionTranslatorConstants;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowEndpointInformation;
import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSWorkflowCreationUtils;
import de.cynolin.supplemental.cmdows.importer.model.WorkflowSchemaModel;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockComponent;
import de.cynolin.supplemental.cmdows.importer.model.graph.ProcessGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.graph.SchemaGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameter;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameterType;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Workflow block class representing the DOE component.
 */
public class DOEBlock extends WorkflowBlockInformation {

    private static final Log LOGGER = LogFactory.getLog(DOEBlock.class);

    /**
     * The main node; it receives the outer chain on CPACS_start and the final merger's result on
     * CPACS, and sends CPACS plus each design variable to the self-loop merger.
     */
    private WorkflowNode doeNode = null;

    /**
     * Collects the DOE's CPACS output and design variable values; its XML output is what blocks
     * inside the loop read.
     */
    private WorkflowNode selfLoopOutputMerger;

    /**
     * Merges results returned by parents inside the loop and passes them back to the DOE's CPACS
     * input; blocks outside the loop read its XML output.
     */
    private WorkflowNode finalOutputMerger;

    /**
     * One slot per outer parent beyond the first; it stays null when there are zero or one, and
     * setNodePositions checks that null to decide the layout.
     */
    private String[] outerLoopMergerLinks;

    /**
     * Same sizing, for parents inside the loop.
     */
    private String[] selfLoopMergerLinks;

    /**
     * Constructor.
     * 
     * @param nodeUID group identifier of block
     */
    public DOEBlock(String nodeUID) {
        super(nodeUID);
    }

    /**
     * Static factory method to create a workflow block for the DOE component.
     * 
     * @param installations map of component installations in RCE
     * @param processGraphNode the {@link ProcessGraphNode} to create the workflow block for
     * @param model the model used to read the outputs of the DOE
     * @return created and configured workflow block
     */
    public static WorkflowBlockInformation createBlock(final Map<String, ComponentInstallation> installations,
        final Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, final WorkflowSchemaModel model) {

        DOEBlock blockInfo = new DOEBlock(processGraphNode.getKey());

        final WorkflowNode newDOE =
            CMDOWSWorkflowCreationUtils
                .createWorkflowNode(installations.get("de.cynolin.doe.v2"), processGraphNode.getKey());

        blockInfo.addWorkflowNode(newDOE);
        blockInfo.setMainNodeId(newDOE.getIdentifier());
        blockInfo.doeNode = newDOE;

        // Both mergers must exist before the loop below, which adds inputs to the self-loop
        // merger.
        blockInfo.createInternalMerger(installations, processGraphNode);
        blockInfo.createFinalOutputMerger(installations, processGraphNode);

        // Every data graph successor of the block is cast to SchemaDesignParameter, so a node with
        // any other content fails with ClassCastException.
        List<SchemaGraphNode<Object>> allOutputs =
            model.getDataGraph().get(processGraphNode.getKey()).getAdjacencyList();
        for (SchemaGraphNode<Object> output : allOutputs) {
            final SchemaDesignParameter schemaDesignParameter = (SchemaDesignParameter) output.getNodeContent();
            final SchemaDesignParameterType schemaDesignParameterType = schemaDesignParameter.getSchemaDesignParameterType();
            switch (schemaDesignParameterType) {
            case DEFAULT:
                // Only DEFAULT parameters become DOE outputs; the bounds are cast to String and
                // stored as given.
                final String minInfo = (String) schemaDesignParameter.getAdditionalInformation().get("minimum");
                final String maxInfo = (String) schemaDesignParameter.getAdditionalInformation().get("maximum");
                addDesignVariableToDOE(minInfo, maxInfo, newDOE, schemaDesignParameter);
                // Mirrors the variable as inputs on the self-loop merger so that linkInternalNodes
                // can join each DOE output to an input of the same name.
                CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(blockInfo.selfLoopOutputMerger.getInputDescriptionsManager(),
                    output.getUID(), schemaDesignParameter.getUID());
                break;
            default:
                // other parameter types get no DOE endpoint
                break;
            }
        }

        readDOETableValues(processGraphNode, newDOE);

        CMDOWSWorkflowCreationUtils.addForwardingCPACSEndpoints(newDOE, null);

        return blockInfo;
    }

    @SuppressWarnings("unchecked")
    private static void readDOETableValues(Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, WorkflowNode newDOE) {
        // The component's settings metadata must be present, since its entries are read without a
        // null check.
        Map<String, String> settings = (Map<String, String>) ((ExecutableBlockComponent) processGraphNode.getValue().getNodeContent())
            .getMetaDatum("settings");

        String method = settings.get("doeMethod");

        ConfigurationDescription configurationDescription = newDOE.getComponentDescription().getConfigurationDescription();
        // Only the four known method names are copied; any other or missing doeMethod leaves the
        // method configuration untouched.
        if ("Custom design table".equals(method)) {
            configurationDescription.setConfigurationValue("method", "Custom design table");
            String table = settings.get("table");
            if (table != null && !table.isEmpty()) {
                try {
                    ObjectMapper mapper = JsonUtils.getDefaultObjectMapper();
                    // The table is parsed only to count its rows: four rows give endSample 3 and
                    // runNumber 4, and the raw string is stored unchanged. A parse failure is
                    // logged and leaves table, endSample and runNumber unset.
                    List<List<Double>> tableValues = mapper.readValue(table, new ArrayList<List<Double>>().getClass());
                    configurationDescription.setConfigurationValue("table", table);
                    configurationDescription.setConfigurationValue("endSample", String.valueOf(tableValues.size() - 1));
                    configurationDescription.setConfigurationValue("runNumber", String.valueOf(tableValues.size()));
                } catch (IOException e) {
                    LOGGER.error("Could not configure DOE properly: " + e.getMessage());
                }
            } else {
                // A missing or empty table is only logged; the method has already been set to the
                // custom table.
                LOGGER.error("Could not configure DOE properly: Table or ordering missing.");
            }
        } else if ("Latin hypercube design".equals(method)) {
            configurationDescription.setConfigurationValue("method", "Latin hypercube design");
        } else if ("Full factorial design".equals(method)) {
            configurationDescription.setConfigurationValue("method", "Full factorial design");
        } else if ("Monte Carlo design".equals(method)) {
            configurationDescription.setConfigurationValue("method", "Monte Carlo design");
        }

        String seed = settings.get("doeSeed");
        if (seed != null) {
            configurationDescription.setConfigurationValue("seedNumber", seed);
        }

        // Written after the table handling, so an explicit doeRuns overrides the row count set for
        // a custom table.
        String runs = settings.get("doeRuns");
        if (runs != null) {
            configurationDescription.setConfigurationValue("runNumber", runs);
        }
    }

    /**
     * Named after the block ID plus _Self_Output and registered with the block, as the final
     * merger below is with _Final_Output.
     */
    private void createInternalMerger(Map<String, ComponentInstallation> installations,
        Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode) {
        selfLoopOutputMerger =
            CMDOWSWorkflowCreationUtils.addMergerNodeWithDefaultScript(
                processGraphNode.getKey() + "_Self_Output", installations);
        addWorkflowNode(selfLoopOutputMerger);
    }

    private void createFinalOutputMerger(Map<String, ComponentInstallation> installations,
        Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode) {
        this.finalOutputMerger =
            CMDOWSWorkflowCreationUtils.addMergerNodeWithDefaultScript(
                processGraphNode.getKey() + "_Final_Output", installations);
        addWorkflowNode(this.finalOutputMerger);
    }

    @Override
    public void addMergerNodes(final WorkflowSchemaModel schema, final WorkflowBlockInformation blockInfo,
        final Map<String, ComponentInstallation> installations) {

        final ProcessGraphNode processGraphNode =
            (ProcessGraphNode) schema.getProcessGraph().get(blockInfo.getNodeUID());

        List<SchemaGraphNode<ExecutableBlock>> parentNodeList = processGraphNode.getParentNodeList();
        List<SchemaGraphNode<ExecutableBlock>> outerParents = new LinkedList<SchemaGraphNode<ExecutableBlock>>();
        List<SchemaGraphNode<ExecutableBlock>> selfParents = new LinkedList<SchemaGraphNode<ExecutableBlock>>();

        // Parents whose step number lies before the loop's start step feed the DOE from outside;
        // all others, including one at the start step, return from inside the loop. Example: loop
        // start 5 and parents at steps 3, 7 and 8 give one outer and two self parents, so only
        // selfLoopMergerLinks is allocated, with length one.
        for (SchemaGraphNode<ExecutableBlock> parentNode : parentNodeList) {
            int parentProcessNumber = ((ProcessGraphNode) parentNode).getStepNumber();
            if (blockInfo.getLoop().getLoopStartProcessNumber() > parentProcessNumber) {
                outerParents.add(parentNode);
            } else {
                selfParents.add(parentNode);
            }
        }

        // Each array gets one slot per parent beyond the first; a group of zero or one parent
        // leaves its field unchanged.
        if (outerParents.size() > 1) {
            this.outerLoopMergerLinks = new String[outerParents.size() - 1];
        }
        if (selfParents.size() > 1) {
            this.selfLoopMergerLinks = new String[selfParents.size() - 1];
        }

        List<String> endpoints = new LinkedList<String>();

        // connect preceding component outputs to the input of the DOE
        endpoints.add("CPACS_start");
        addInputMerger(installations, processGraphNode, outerParents, this.outerLoopMergerLinks, this.doeNode, endpoints);

        endpoints.clear();

        endpoints.add("XML");
        endpoints.add("XML to integrate");
        addInputMerger(installations, processGraphNode, selfParents, this.selfLoopMergerLinks, finalOutputMerger, endpoints);
    }

    @Override
    public void linkInternalNodes(final WorkflowDescription wfDescription, final WorkflowSchemaModel schema) {

        // link final output merger to DOE node
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(this.finalOutputMerger, "XML",
            this.doeNode, "CPACS", wfDescription);

        // link DOE node to self loop merger node
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(this.doeNode, "CPACS", this.selfLoopOutputMerger, "XML", wfDescription);
        // The DOE's CPACS output feeds both XML inputs of the self-loop merger.
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(this.doeNode, "CPACS", this.selfLoopOutputMerger, "XML to integrate",
            wfDescription);
        // Each dynamic merger input with a DOE output of the same name is linked name to name; a
        // name containing ^c is also linked to the input named by the part before ^c, so p^cq
        // feeds both p^cq and p.
        for (EndpointDescription desc : this.selfLoopOutputMerger.getInputDescriptionsManager().getDynamicEndpointDescriptions()) {
            String name = desc.getName();
            if (this.doeNode.getOutputDescriptionsManager().getEndpointDescription(name) != null) {
                CMDOWSWorkflowCreationUtils.addWorkflowConnection(this.doeNode, name, this.selfLoopOutputMerger, name, wfDescription);
                if (name.contains("^c")) {
                    String varName = name.substring(0, name.indexOf("^c"));
                    CMDOWSWorkflowCreationUtils.addWorkflowConnection(this.doeNode, name, this.selfLoopOutputMerger, varName, wfDescription);
                }
            }
        }
        List<String> endpointsOuter = new LinkedList<String>();
        endpointsOuter.add("CPACS_start");
        // The outer merger chain ends in the DOE's "CPACS_start" input, and the self chain ends in
        // the final output merger's "XML" and "XML to integrate" inputs.
        linkInternalMerger(this.outerLoopMergerLinks, doeNode, endpointsOuter, wfDescription);

        List<String> endpointsSelf = new LinkedList<String>();
        endpointsSelf.add("XML");
        endpointsSelf.add("XML to integrate");
        // The chains are linked after the direct connections; a field left null because its group
        // had at most one parent is passed as it is.
        linkInternalMerger(this.selfLoopMergerLinks, finalOutputMerger, endpointsSelf, wfDescription);
    }

    @Override
    public WorkflowEndpointInformation getCPACSOutputInformation(final EndpointCharacter type) {
        // Blocks outside the loop get the merged result from the final merger; every other
        // character gets the self-loop merger's XML output.
        if (type == EndpointCharacter.OUTER_LOOP) {
            return new WorkflowEndpointInformation(finalOutputMerger, "XML");
        } else {
            return new WorkflowEndpointInformation(selfLoopOutputMerger, "XML");
        }
    }

    @Override
    public int setNodePositions(final int absoluteStartPosition) {
        int relativePosition = absoluteStartPosition;

        // place the final output merger relative to the start position
        finalOutputMerger.setLocation(relativePosition + 20, relativePosition + 101);

        // Outer mergers shift the DOE and everything after it by 40. Example with start 0 and
        // outer links: DOE at (40, 40), self-loop merger at (141, 60), and the returned next start
        // is COMPONENT_SIZE plus 134.
        if (this.outerLoopMergerLinks != null) {
            relativePosition += 40;
        }
        if (this.outerLoopMergerLinks != null) {
            this.positionLinkingMerger(relativePosition, outerLoopMergerLinks, -162);
        }

        // mainNodeId was set to the DOE node's identifier in createBlock.
        this.getWorkflowNode(this.mainNodeId).setLocation(relativePosition, relativePosition);

        selfLoopOutputMerger.setLocation(relativePosition + 101, relativePosition + 20);

        if (this.selfLoopMergerLinks != null) {
            this.positionLinkingMerger(relativePosition, selfLoopMergerLinks, 101);
        }

        relativePosition += WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE;
        relativePosition += 94;

        return relativePosition;
    }

    @Override
    public int[] getLabelColor() {
        // Yellow, as RGB components.
        return new int[] { Color.YELLOW.getRed(), Color.YELLOW.getGreen(), Color.YELLOW.getBlue() };
    }

    private static void addDesignVariableToDOE(final String lower, final String upper, final WorkflowNode newDOE,
        final SchemaDesignParameter output) {
        // create metadata for the new endpoint
        final Map<String, String> metaData = new HashMap<String, String>();
        // No start value is given: hasStartValue is false with a dash in its place, and the bounds
        // are stored as read from the schema.
        metaData.put("hasStartValue", Boolean.toString(false));
        metaData.put("startValue", "-");
        metaData.put("lower", lower);
        metaData.put("upper", upper);
        // A float output in the default group named by the parameter UID, added through the DOE's
        // own endpoint command with no selection panes.
        final DOEAddDynamicEndpointCommand command =
            new DOEAddDynamicEndpointCommand(EndpointType.OUTPUT, "default", output.getUID(), DataType.Float, metaData,
                new EndpointSelectionPane[] {});
        CMDOWSWorkflowCreationUtils.executeEndpointAddCommand(newDOE, command);
    }

}
