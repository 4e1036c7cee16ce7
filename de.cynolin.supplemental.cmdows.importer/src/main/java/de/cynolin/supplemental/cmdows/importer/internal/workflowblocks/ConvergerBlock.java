/*
 * Builds the workflow fragment for a converger step of a CMDOWS process graph: one converger
 * component fed by two merger nodes, one gathering data from parents before the loop (start
 * values) and one gathering data from parents inside the loop. createBlock creates the converger,
 * configures it from the step's metadata, creates both mergers and adds matching endpoints for
 * each output of the step in the data graph. addMergerNodes sorts the parents into the two groups
 * by step number, linkInternalNodes wires mergers to converger by endpoint name, and
 * setNodePositions lays the nodes out. The merger fields are only set in createBlock, so that must
 * run before the instance methods that use them.
 */
package de.cynolin.supplemental.cmdows.importer.internal.workflowblocks;

import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.model.configuration.api.ConfigurationDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDefinition;
import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointCharacter;
import de.cynolin.core.gui.workflow.editor.commands.endpoint.AddDynamicInputCommand;
import de.cynolin.core.gui.workflow.editor.commands.endpoint.AddDynamicOutputCommand;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creator class for the CMDOWS converger function block.
 * 
 */
public class ConvergerBlock extends WorkflowBlockInformation {
    
    /**
     * Main node of the block; it is the target of every internal connection and the source named
     * by getCPACSOutputInformation.
     */
    private WorkflowNode converger;
    
    /**
     * Merges data from parents whose step number is below the loop start; its outputs feed the
     * converger's start-value inputs.
     */
    private WorkflowNode outerLoopInputMerger;
    
    /**
     * Merges data from parents at or after the loop start; its outputs feed the converger's inputs
     * of the same name.
     */
    private WorkflowNode selfLoopInputMerger;
    
    /**
     * Stays null unless the outer side has more than one parent; otherwise it has one slot fewer
     * than the parents, e.g. three outer parents give length 2.
     */
    private String[] outerLoopMergerLinks;
    
    private String[] selfLoopMergerLinks;

    /**
     * Suffix for start-value inputs; linkInternalNodes turns the outer merger's "^0" output names
     * into it so the endpoints match.
     */
    private static final String START_SUFFIX = "_start";
    
    public ConvergerBlock(String nodeUID) {
        super(nodeUID);
    }
    
    /**
     * Creates a converger function block with 2 input mergers and one main component.
     * 
     * @param installations The available component installations.
     * @param processGraphNode The node of the process graph representing a converger function.
     * @param model The CMDOWS model.
     * @return The created converger function workflow block.
     */
    public static WorkflowBlockInformation createBlock(Map<String, ComponentInstallation> installations,
            Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, WorkflowSchemaModel model) {

        ConvergerBlock wbInfo = new ConvergerBlock(processGraphNode.getKey());

        WorkflowNode newConverger = CMDOWSWorkflowCreationUtils.createWorkflowNode(installations.get("de.cynolin.converger"),
                processGraphNode.getKey());
        // Set directly on the new block so linkInternalNodes and getCPACSOutputInformation can
        // reach the converger without a lookup.
        wbInfo.converger = newConverger;

        configureConverger(newConverger.getComponentDescription().getConfigurationDescription(),
                ((ExecutableBlockComponent) processGraphNode.getValue().getNodeContent()).getMetaData());

        wbInfo.setMainNodeId(newConverger.getIdentifier());

        // Must run before the loop below, which adds endpoints to both mergers' output managers.
        wbInfo.createInternalMerger(installations, processGraphNode, model);

        // Each adjacent node of this step in the data graph is one value to converge and is cast
        // to SchemaDesignParameter.
        List<SchemaGraphNode<Object>> allOutputs = model.getDataGraph()
                .get(processGraphNode.getKey()).getAdjacencyList();

        for (SchemaGraphNode<Object> output : allOutputs) {

            SchemaDesignParameter schemaDesignParameter = (SchemaDesignParameter) output.getNodeContent();
            String name = schemaDesignParameter.getUID();
            // When a related parameter exists, both the converger endpoints and the merger
            // endpoints use its UID instead of the output's own.
            if (schemaDesignParameter.getRelatedParameter() != null) {
                schemaDesignParameter = schemaDesignParameter.getRelatedParameter();
                name = schemaDesignParameter.getUID();
            }
            // The loop value input gets its data from the self-loop merger output of the same
            // name, created on the next line.
            CMDOWSWorkflowCreationUtils.executeEndpointAddCommand(newConverger, new AddDynamicInputCommand("valueToConverge", name,
                    DataType.Float, Collections.emptyMap()));
            CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(wbInfo.selfLoopInputMerger.getOutputDescriptionsManager(),
                    schemaDesignParameter.getUID(), name);

            Map<String, String> startMetaData = new HashMap<>();
            // Marks the start value input as Required.
            startMetaData.put("inputExecutionConstraint_4aae3eea",
                    EndpointDefinition.InputExecutionContraint.Required.name());
            // Example: for name "x" the start input is "x_start" in group "startValues", while the
            // outer merger output below is "x^0"; linkInternalNodes maps "x^0" to "x_start".
            CMDOWSWorkflowCreationUtils.executeEndpointAddCommand(newConverger, new AddDynamicInputCommand("startToConverge",
                    name + START_SUFFIX, DataType.Float, startMetaData, "startValues"));
            CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(wbInfo.outerLoopInputMerger.getOutputDescriptionsManager(),
                    schemaDesignParameter.getUID(), name + "^" + 0);

            // Per value the converger outputs the current value, a Boolean "_is_converged" flag
            // and the final "_converged" value.
            CMDOWSWorkflowCreationUtils.executeEndpointAddCommand(newConverger, new AddDynamicOutputCommand("valueToConverge", name,
                    DataType.Float, Collections.emptyMap()));

            CMDOWSWorkflowCreationUtils.executeEndpointAddCommand(newConverger, new AddDynamicOutputCommand("auxiliaryValue",
                    name + "_is_converged", DataType.Boolean, Collections.emptyMap()));
            CMDOWSWorkflowCreationUtils.executeEndpointAddCommand(newConverger, new AddDynamicOutputCommand("finalToConverge", name
                    + "_converged", DataType.Float, Collections.emptyMap()));

        }
        // The "_converged" suffix here matches the endpoint name returned by
        // getCPACSOutputInformation for the outer loop.
        CMDOWSWorkflowCreationUtils.addForwardingCPACSEndpoints(newConverger, "_converged");

        wbInfo.addWorkflowNode(newConverger);

        return wbInfo;
    }
    
    /**
     * Configures the converger function.
     * 
     * @param configurationDescription Configuration description of the converger tool.
     * @param settings Meta data of the converger function.
     */
    private static void configureConverger(ConfigurationDescription configurationDescription, Map<String, Object> settings) {
        
        // Each metadata entry is copied only when present, under the converger's own configuration
        // key; values are cast to String.
        if (settings.containsKey("lastIterationsToConsider")) {
            configurationDescription.setConfigurationValue("iterationsToConsider",
                    (String) settings.get("lastIterationsToConsider"));
        }
        if (settings.containsKey("maximumIterations")) {
            configurationDescription.setConfigurationValue("maxConvChecks",
                    (String) settings.get("maximumIterations"));
        }
        if (settings.containsKey("convergenceToleranceRelative")) {
            configurationDescription.setConfigurationValue("epsR",
                    (String) settings.get("convergenceToleranceRelative"));
        }
        if (settings.containsKey("convergenceToleranceAbsolute")) {
            configurationDescription.setConfigurationValue("epsA",
                    (String) settings.get("convergenceToleranceAbsolute"));
        }
    }
    
    /**
     * Creates the 2 input merger for the converger function.
     * 
     * @param installations The available component installations.
     * @param processGraphNode The node of the process graph representing a converger function.
     * @param schema The CMDOWS model.
     */
    private void createInternalMerger(Map<String, ComponentInstallation> installations,
            Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, WorkflowSchemaModel schema) {

        // Uses the coupling copy variables of the whole model, not only those of this step.
        Set<SchemaDesignParameter> ccv = schema.getDesignParameter(SchemaDesignParameterType.COUPLING_COPY_VARIABLE);
        
        Map<String, String> ccvToAdd = new HashMap<>();
        // Maps related parameter UID to copy UID; when two copies share a related UID, the one
        // iterated last wins.
        for (SchemaDesignParameter couplingCopyVariable : ccv) {

            ccvToAdd.put(couplingCopyVariable.getRelatedParameter().getUID(), couplingCopyVariable.getUID());
        }

        // Only the outer merger gets the merging script built from the coupling copy map; the
        // self-loop merger gets the default script.
        outerLoopInputMerger = CMDOWSWorkflowCreationUtils.createMergerNodeWithMergingScript(processGraphNode.getKey() + "_Outer_Input",
                installations, ccvToAdd);
        selfLoopInputMerger = CMDOWSWorkflowCreationUtils.addMergerNodeWithDefaultScript(processGraphNode.getKey() + "_Self_Input",
                installations);

        addWorkflowNode(outerLoopInputMerger);
        addWorkflowNode(selfLoopInputMerger);
    }
    
    @Override
    public int[] getLabelColor() {

        // RGB label color.
        return new int[] { 254, 223, 196 };
    }

    @Override
    public void addMergerNodes(WorkflowSchemaModel schema, WorkflowBlockInformation blockInfo,
            Map<String, ComponentInstallation> installations) {
        
        ProcessGraphNode processGraphNode = (ProcessGraphNode) schema.getProcessGraph().get(blockInfo.getNodeUID());
        List<SchemaGraphNode<ExecutableBlock>> parentNodeList = processGraphNode.getParentNodeList();

        List<SchemaGraphNode<ExecutableBlock>> outerParents = new LinkedList<>();
        List<SchemaGraphNode<ExecutableBlock>> selfParents = new LinkedList<>();

        for (SchemaGraphNode<ExecutableBlock> parentNode : parentNodeList) {

            int parentProcessNumber = ((ProcessGraphNode) parentNode).getStepNumber();
            // Example: with loop start 5, a parent at step 3 goes to the outer side and parents at
            // steps 5 or 7 go to the self side.
            if (blockInfo.getLoop().getLoopStartProcessNumber() > parentProcessNumber) {
                outerParents.add(parentNode);
            } else {
                selfParents.add(parentNode);
            }
        }
        List<String> endpoints = new LinkedList<>();
        endpoints.add("XML");
        endpoints.add("XML to integrate");

        // With zero or one parent on a side, that side's link array stays null and is passed to
        // addInputMerger as is.
        if (outerParents.size() > 1) {
            outerLoopMergerLinks = new String[outerParents.size() - 1];
        }
        addInputMerger(installations, processGraphNode, outerParents, outerLoopMergerLinks, outerLoopInputMerger, endpoints);

        if (selfParents.size() > 1) {
            selfLoopMergerLinks = new String[selfParents.size() - 1];
        }
        addInputMerger(installations, processGraphNode, selfParents, selfLoopMergerLinks, selfLoopInputMerger, endpoints);
    }
    
    @Override
    public void linkInternalNodes(WorkflowDescription wfDescription, WorkflowSchemaModel schema) {

        // The outer merger's XML goes to the start data input and the self-loop merger's XML to
        // the loop data input.
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(outerLoopInputMerger, "XML", converger, "CPACS" + START_SUFFIX,
                wfDescription);
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(selfLoopInputMerger, "XML", converger, "CPACS",
                wfDescription);

        for (EndpointDescription desc : outerLoopInputMerger.getOutputDescriptionsManager().getDynamicEndpointDescriptions()) {

            // map the outer merger outputs onto the converger's start value inputs
            String nameInConverger = desc.getName().replace("^0", START_SUFFIX);
            // Names still holding a '^' after the "^0" replacement keep everything up to the last
            // '^' plus "c_start"; e.g. "x^3" becomes "x^c_start".
            if (nameInConverger.contains("^")) {
                nameInConverger = nameInConverger.substring(0, nameInConverger.lastIndexOf('^') + 1) + "c" + START_SUFFIX;
            }
            CMDOWSWorkflowCreationUtils.addWorkflowConnection(outerLoopInputMerger, desc.getName(), converger, nameInConverger,
                    wfDescription);
        }
        // These names match the "valueToConverge" inputs added in createBlock, so outputs connect
        // one to one.
        for (EndpointDescription desc : selfLoopInputMerger.getOutputDescriptionsManager().getDynamicEndpointDescriptions()) {

            CMDOWSWorkflowCreationUtils.addWorkflowConnection(selfLoopInputMerger, desc.getName(), converger, desc.getName(), wfDescription);
        }

        List<String> endpoints = new LinkedList<>();
        endpoints.add("XML");
        endpoints.add("XML to integrate");

        // Either link array may be null when that side had at most one parent.
        linkInternalMerger(outerLoopMergerLinks, outerLoopInputMerger, endpoints, wfDescription);
        linkInternalMerger(selfLoopMergerLinks, selfLoopInputMerger, endpoints, wfDescription);
    }

    @Override
    public int setNodePositions(int absoluteStartPosition) {
        
        // Example with start 0 and no link mergers: position 40, outer merger at (60, -20),
        // converger at (40, 40), self merger at (60, 141), and 215 is returned.
        int convergerPosition = absoluteStartPosition;
        
        // An outer link array shifts the whole layout by 40 to make room for the linking mergers.
        if (outerLoopMergerLinks != null) {
            convergerPosition += 40;
        }
        convergerPosition += 40;
        
        if (outerLoopMergerLinks != null) {
            positionLinkingMerger(convergerPosition, outerLoopMergerLinks, -162);
        }
        outerLoopInputMerger.setLocation(convergerPosition + 20, convergerPosition - 60);
        
        getWorkflowNode(mainNodeId).setLocation(convergerPosition, convergerPosition);
        
        selfLoopInputMerger.setLocation(convergerPosition + 20, convergerPosition + 101);
        if (selfLoopMergerLinks != null) {
            positionLinkingMerger(convergerPosition, selfLoopMergerLinks, 162);
            // Self-side linking mergers widen the block by one component size.
            convergerPosition += WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE;
        }
        convergerPosition += 175;
        
        return convergerPosition;
    }

    @Override
    public WorkflowEndpointInformation getCPACSOutputInformation(EndpointCharacter type) {

        // Only OUTER_LOOP gets the final converged data; any other character gets the loop data
        // output.
        if (type == EndpointCharacter.OUTER_LOOP) {
            return new WorkflowEndpointInformation(converger, "CPACS" + "_converged");
        } else {
            return new WorkflowEndpointInformation(converger, "CPACS");
        }
    }
}
