/*
 * Builds a workflow block that evaluates a CMDOWS mathematical function as a Jython script node
 * placed between an input merger and an output merger. createBlock creates the script node as main
 * node, then both mergers, then configureScript. configureScript adds an input-merger output for
 * each resolved input parameter and an output-merger input for each Python equation, each
 * alongside a matching script endpoint. addMergerNodes feeds parent blocks into the input merger's
 * XML endpoints, linkInternalNodes wires input merger to script to output merger and passes the
 * XML through, and getCPACSOutputInformation exposes the output merger's XML output.
 */
package de.cynolin.supplemental.cmdows.importer.internal.workflowblocks;

import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.model.configuration.api.ConfigurationDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointCharacter;
import de.cynolin.core.utils.common.StringUtils;
import de.cynolin.core.utils.scripting.ScriptLanguage;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds information for workflow nodes related to mathematical functions.
 * 
 * @see WorkflowBlockInformation
 */
public class MathematicalFunctionBlock extends WorkflowBlockInformation {

    /**
     * Both mergers are null until createBlock has run createInternalMerger; the other methods here
     * dereference them.
     */
    private WorkflowNode inputMerger;

    private WorkflowNode outputMerger;

    public MathematicalFunctionBlock(String nodeUID) {
        super(nodeUID);
    }

    /**
     * Creates a script node in the given workflow node. Also adds Input and Output Merger for the
     * given function.
     * 
     * @param installations map of available component installations
     * @param processGraphNode mathematical function as Schema graph node
     * @param model the model of the parsed CMDOWS schema
     * @return the created function information
     */
    public static WorkflowBlockInformation createBlock(Map<String, ComponentInstallation> installations,
        Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, WorkflowSchemaModel model) {
        MathematicalFunctionBlock wbInfo = new MathematicalFunctionBlock(processGraphNode.getKey());
        ComponentInstallation compInstallation = installations.get("de.cynolin.script");
        WorkflowNode scriptNode = CMDOWSWorkflowCreationUtils.createWorkflowNode(compInstallation, processGraphNode.getKey());
        wbInfo.setMainNodeId(scriptNode.getIdentifier());
        wbInfo.addWorkflowNode(scriptNode);
        // This must come before configureScript, which adds endpoints to both mergers.
        wbInfo.createInternalMerger(installations, processGraphNode);
        wbInfo.configureScript(scriptNode, processGraphNode);
        return wbInfo;
    }

    private void createInternalMerger(Map<String, ComponentInstallation> installations,
        Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode) {
        inputMerger = CMDOWSWorkflowCreationUtils.addMergerNodeWithDefaultScript(processGraphNode.getKey() + "_Input", installations);
        outputMerger = CMDOWSWorkflowCreationUtils.addMergerNodeWithDefaultScript(processGraphNode.getKey() + "_Output", installations);
        addWorkflowNode(inputMerger);
        addWorkflowNode(outputMerger);
    }
    
    /**
     * Decides whether to step from a parameter to its related parameter. It returns false at the
     * end of a chain, true for REGULAR functions, and for CONSISTENCY functions true unless the
     * current parameter is a coupling copy variable, so a consistency chain stops at such a copy.
     * A null function type throws only once a related parameter exists.
     */
    private boolean followRelatedParameters (MathematicalFunctionType functionType, SchemaDesignParameter parameter) {
        if (parameter.getRelatedParameter() == null) {
            return false;
        }
        if (functionType == null) {
            throw new IllegalArgumentException("You need to specify the function type of the mathematical functions!");
        }
        // Regular equations do follow all related parameters, consistency equations not necessarily all.
        if (MathematicalFunctionType.REGULAR.equals(functionType)) {
            return true;
        }
        return !SchemaDesignParameterType.COUPLING_COPY_VARIABLE.equals(parameter.getSchemaDesignParameterType());
    }

    private void configureScript(WorkflowNode scriptNode, Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode) {
        ConfigurationDescription configurationDescription = scriptNode.getConfigurationDescription();
        // Jython is the script language; the script text is built below and stored as the script
        // configuration value.
        configurationDescription.setConfigurationValue ("scriptLanguage", ScriptLanguage.Jython.getName());
        configurationDescription.setConfigurationValue("usageOfScript", "NEW");
        Map<String, Object> metadata = processGraphNode.getValue().getNodeContent().getMetaData();
        StringBuilder scriptHeader = new StringBuilder();
        StringBuilder scriptMain = new StringBuilder();
        StringBuilder scriptFooter = new StringBuilder();
        scriptHeader.append("from math import *\n");
        Set<SchemaDesignParameter> inputs = ((ExecutableBlockComponent) processGraphNode.getValue()
            .getNodeContent()).getExecutableBlockComponentInputs();
        // equationLabel maps each input UID to the variable name the equations use; without it, no
        // input endpoints or read lines are created.
        Map<String, String> equationLabel = (Map<String, String>) metadata.get("equationLabel");
        MathematicalFunctionType functionType = (MathematicalFunctionType) metadata.get("functionType");
        if (equationLabel != null) {
            for (SchemaDesignParameter input : inputs) {
                SchemaDesignParameter toAdd = input;
                // We trace through the parameters until we arrive at the upper most parameter ("drains")
                while (followRelatedParameters(functionType, toAdd)) {
                        toAdd = toAdd.getRelatedParameter();
                }
                // Endpoints on the input merger and the script are named by the resolved UID,
                // while the script variable comes from the original input's label: if input A
                // leads to B, the line reads labelOfA = RCE.read_input('B').
                CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(inputMerger.getOutputDescriptionsManager(), toAdd.getUID(),
                    toAdd.getUID());
                scriptNode.getInputDescriptionsManager()
                    .addDynamicEndpointDescription("default", toAdd.getUID(), DataType.Float, new HashMap<>());
                scriptHeader.append(StringUtils.format("%s = RCE.read_input('%s')\n", equationLabel.get(input.getUID()), toAdd.getUID()));
            }
        }

        Set<SchemaDesignParameter> outputs = ((ExecutableBlockComponent) processGraphNode.getValue()
            .getNodeContent()).getExecutableBlockComponentOutputs();
        int i = 0;
        // Collects equation maps keyed by their uID and skips maps with one entry, which cannot
        // hold both a uID and an expression; outputs sharing a uID share one entry, and the last
        // one read wins.
        Map<String, Map<String, String> > allEquations = new HashMap<String, Map<String, String> >();
        for (SchemaDesignParameter output : outputs) {
            Map<String, String> equation = (Map<String, String>) output.getAdditionalInformation().get("equations");
            if (equation.size() > 1) {
                allEquations.put(equation.get("uID"), equation);
            }
        }
        for (SchemaDesignParameter output : outputs) {
            // Only default and consistency constraint variables get an equation output
            if (!output.getSchemaDesignParameterType().equals(SchemaDesignParameterType.DEFAULT)
                && !output.getSchemaDesignParameterType().equals(SchemaDesignParameterType.CONSISTENCY_CONSTRAINT_VARIABLE)) {
                continue;
            }
            // Outputs find their equations through the uID-keyed map, so an output whose map was
            // skipped above gets no endpoint.
            Map<String, String> outputEquations = (Map<String, String>) output.getAdditionalInformation().get("equations");
            Map<String, String> equations = allEquations.get(outputEquations.get("uID"));
            if (equations != null && equations.size() > 0) {
                // Only Python expressions are used. Each becomes EquationN in the header and a
                // matching write in the footer, numbered in output iteration order; e.g. two
                // Python outputs give Equation0 and Equation1, written to their output UIDs.
                if (equations.containsKey("Python")) {
                    CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(outputMerger.getInputDescriptionsManager(),
                        output.getUID(),
                        output.getUID());
                    scriptNode.getOutputDescriptionsManager()
                        .addDynamicEndpointDescription("default", output.getUID(), DataType.Float, new HashMap<>());
                    // These assignments follow the input read lines in the header, so expressions
                    // can use the input labels.
                    scriptHeader.append(StringUtils.format("%s = %s\n", "Equation" + i, equations.get("Python")));
                    scriptFooter.append(StringUtils.format("RCE.write_output('%s', %s)\n", output.getUID(), "Equation" + i));
                    i++;
                }
            }
        }

        // The final script is the header, then the still empty main part, then the footer writes.
        StringBuilder script = new StringBuilder();
        script.append(scriptHeader);
        script.append(scriptMain);
        script.append(scriptFooter);
        configurationDescription.setConfigurationValue("script", script.toString());
    }

    @Override
    public void addMergerNodes(WorkflowSchemaModel schema, WorkflowBlockInformation blockInfo,
        Map<String, ComponentInstallation> installations) {
        // Parents always feed both the XML and XML to integrate inputs of the input merger; n > 1
        // parents reserve n - 1 linking mergers, e.g. 2 parents give one.
        ProcessGraphNode processGraphNode = (ProcessGraphNode) schema.getProcessGraph().get(blockInfo.getNodeUID());
        List<SchemaGraphNode<ExecutableBlock>> parentNodeList = getParents(processGraphNode);
        List<String> endpoints = new LinkedList<>();
        
        endpoints.add("XML");
        endpoints.add("XML to integrate");
        
        if (parentNodeList.size() > 1) {
            mergerLinks = new String[parentNodeList.size() - 1];
        }
        // mergerLinks keeps its existing value when there is at most one parent.
        this.addInputMerger(installations, processGraphNode, parentNodeList, mergerLinks, inputMerger, endpoints);
    }

    @Override
    public void linkInternalNodes(WorkflowDescription wfDescription, WorkflowSchemaModel schema) {
        // Each dynamic input-merger output and output-merger input has a same-named script
        // endpoint from configureScript, so the connections pair them by name.
        for (EndpointDescription desc : inputMerger.getOutputDescriptionsManager().getDynamicEndpointDescriptions()) {
            CMDOWSWorkflowCreationUtils.addWorkflowConnection(inputMerger, desc.getName(),
                getWorkflowNode(getMainNodeId()), desc.getName(), wfDescription);
        }
        for (EndpointDescription desc : outputMerger.getInputDescriptionsManager().getDynamicEndpointDescriptions()) {
            CMDOWSWorkflowCreationUtils.addWorkflowConnection(getWorkflowNode(getMainNodeId()), desc.getName(), outputMerger,
                desc.getName(), wfDescription);
        }
        // The input merger's XML feeds both XML inputs of the output merger.
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(inputMerger, "XML", outputMerger, "XML", wfDescription);
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(inputMerger, "XML", outputMerger, "XML to integrate", wfDescription);
        List<String> endpoints = new LinkedList<>();
        endpoints.add("XML");
        endpoints.add("XML to integrate");
        
        // Linking mergers connect to the input merger's two XML inputs, the same endpoints used in
        // addMergerNodes.
        linkInternalMerger(mergerLinks, inputMerger, endpoints, wfDescription);
    }

    @Override
    public WorkflowEndpointInformation getCPACSOutputInformation(EndpointCharacter character) {
        // The block's CPACS output is always the output merger's XML endpoint.
        return new WorkflowEndpointInformation(this.outputMerger, "XML");
    }
    
    @Override
    public int[] getLabelColor() {
        // Fixed three-value label color shared by all mathematical function blocks.
        return new int[] {241, 196, 209};
    }
    
    @Override
    public int setNodePositions(int absoluteStartPosition) {
        // One value serves as both coordinates. With start 0 and no linking mergers, the main node
        // sits at (40,40), the input merger at (60,-20) and the output merger at (60,141), and the
        // method returns 162 plus COMPONENT_MARGIN. Linking mergers raise the main value by 60 and
        // the returned position by COMPONENT_SIZE.
        int mainNodePosition = absoluteStartPosition + 40;
        if (mergerLinks != null) {
            mainNodePosition += 60;
            super.positionLinkingMerger(mainNodePosition, mergerLinks, -121);
            absoluteStartPosition += WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE;
        }
        this.inputMerger.setLocation(mainNodePosition + 20, mainNodePosition - 60);
        this.getWorkflowNode(mainNodeId).setLocation(mainNodePosition, mainNodePosition);
        this.outputMerger.setLocation(mainNodePosition + 20, mainNodePosition + 101);
        return absoluteStartPosition + 162 + WorkflowDescriptionTranslatorConstants.COMPONENT_MARGIN;
    }

}
