/*
 * Builds the optimizer part of an imported workflow: one optimizer node and three merger nodes
 * (outer-loop input, self-loop input, self-loop output). It derives the optimizer's dynamic
 * endpoints from the data graph and its algorithm settings from the block metadata. createBlock
 * must run first, because it creates the nodes and endpoints held in the instance fields.
 * addMergerNodes splits the parent blocks by step number and may allocate the link arrays.
 * linkInternalNodes wires connections using the endpoints made earlier, and setNodePositions lays
 * out the nodes using those same fields and arrays.
 */
package de.cynolin.supplemental.cmdows.importer.internal.workflowblocks;

import de.cynolin.components.optimizer.common.MethodDescription;
import de.cynolin.components.optimizer.common.OptimizerFileLoader;
import de.cynolin.components.optimizer.gui.properties.commands.OptimizerAddDynamicEndpointCommand;
import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.model.configuration.api.ConfigurationDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.datamodel.api.EndpointCharacter;
import de.cynolin.core.datamodel.api.EndpointType;
import de.cynolin.core.gui.workflow.editor.properties.Refreshable;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Sets all needed internal structures for an optimization block and adds corresponding dynamic
 * endpoints to the optimizer component.
 * 
 */
public class OptimizerBlock extends WorkflowBlockInformation {

    /**
     * Keys into a method description's common settings map; each entry there is itself a map whose
     * SETTINGS_KEY_VALUE entry holds the chosen value.
     */
    private static final String SETTINGS_KEY_CONSTRAINT_TOLERANCE = "constraint_tolerance";

    private static final String SETTINGS_KEY_CONVERGENCE_TOLERANCE = "convergence_tolerance";

    private static final String SETTINGS_KEY_VALUE = "Value";

    /**
     * Serializes the whole method description map into the optimizer's "methodConfigurations"
     * value.
     */
    private static final ObjectMapper MAPPER = JsonUtils.getDefaultObjectMapper();

    private static final Log LOGGER = LogFactory.getLog(OptimizerBlock.class);

    /**
     * Set in createBlock and read by linking and positioning; it is the same node whose identifier
     * becomes the block's main node id.
     */
    private WorkflowNode optimizer = null;

    /**
     * Receives the outer-loop inputs, including initial guesses that become the optimizer's start
     * values.
     */
    private WorkflowNode outerLoopInputMerger = null;

    /**
     * Collects the optimizer's design outputs and its CPACS output each iteration.
     */
    private WorkflowNode selfLoopOutputMerger = null;

    /**
     * Feeds objective and constraint values from inside the loop back into the optimizer.
     */
    private WorkflowNode selfLoopInputMerger = null;

    /**
     * Stays null unless more than one outer parent exists; setNodePositions treats non-null as "a
     * linking merger is present" and shifts the layout.
     */
    private String[] outerLoopMergerLinks;

    /**
     * Same rule as outerLoopMergerLinks, for parents inside the loop.
     */
    private String[] selfLoopMergerLinks;

    public OptimizerBlock(String nodeUID) {
        super(nodeUID);
    }

    /**
     * Adds the block to schema workflow.
     * 
     * @param installations - map holding all found WorkflowNodeInstallations
     * @param processGraphNode - the SchemaGraphProcessNode corresponding to the workflow block
     * @param model - the workflow schema model holding the connections
     * @return - the created block information
     */
    public static WorkflowBlockInformation createBlock(Map<String, ComponentInstallation> installations,
        Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, WorkflowSchemaModel model) {

        // The process graph key identifies the block and also names the optimizer and merger
        // nodes.
        OptimizerBlock blockInfo = new OptimizerBlock(processGraphNode.getKey());

        // The installation is looked up under the fixed component id, so the installations map
        // must contain it.
        WorkflowNode newOptimizer =
            CMDOWSWorkflowCreationUtils.createWorkflowNode(installations.get("de.cynolin.optimizer"),
                processGraphNode.getKey());
        blockInfo.addWorkflowNode(newOptimizer);

        blockInfo.optimizer = newOptimizer;
        // set main node, isLoop Start or End node needed for positioning

        blockInfo.setMainNodeId(newOptimizer.getIdentifier());

        // The mergers must exist before the input loop below, since every branch writes endpoints
        // into selfLoopInputMerger or outerLoopInputMerger.
        blockInfo.createInternalMerger(installations, processGraphNode, model);

        // Parents in the data graph are the parameters flowing into this block; each is
        // classified, and only objectives and constraints create optimizer inputs.
        List<SchemaGraphNode<Object>> allInputs =
            model.getDataGraph().get(processGraphNode.getKey()).getParentNodeList();
        for (SchemaGraphNode<Object> input : allInputs) {
            OptimizerAddDynamicEndpointCommand command = null;

            SchemaDesignParameter schemaDesignParameter = (SchemaDesignParameter) input.getNodeContent();
            SchemaDesignParameterType schemaDesignParameterType = schemaDesignParameter.getSchemaDesignParameterType();

            String inputName = schemaDesignParameter.getUID();
            // A DEFAULT parameter gets its role from how the block component lists it as an input;
            // if getOptimizerParameterType returns null, the objective and constraint branches
            // both fail and no endpoint is added.
            if (schemaDesignParameterType.equals(SchemaDesignParameterType.DEFAULT)
                && getOptimizerParameterType(input, processGraphNode) == SchemaDesignParameterType.OBJECTIVE_VARIABLE) {

                command = new OptimizerAddDynamicEndpointCommand(EndpointType.INPUT, inputName,
                    "Objective", DataType.Float, new HashMap<>(),
                    new Refreshable[0]);
                // The objective also becomes an output of the self-loop input merger so that
                // linkInternalNodes can connect it to the optimizer input of the same name.
                CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(
                    blockInfo.selfLoopInputMerger.getOutputDescriptionsManager(), schemaDesignParameter.getUID(), inputName);

            } else if (schemaDesignParameterType.equals(SchemaDesignParameterType.DEFAULT)
                && getOptimizerParameterType(input, processGraphNode) == SchemaDesignParameterType.CONSTRAINT_VARIABLE) {
                SchemaDesignParameter constVar = null;

                // The first constraint variable whose related parameter equals this input supplies
                // the bounds; without one, no constraint endpoint is made.
                for (SchemaDesignParameter para : model.getDesignParameter(SchemaDesignParameterType.CONSTRAINT_VARIABLE)) {
                    if (para.getRelatedParameter().equals(schemaDesignParameter)) {
                        constVar = para;
                        break;
                    }
                }

                if (constVar != null) {

                    Map<String, String> metaData = new HashMap<>();
                    String constraintType =
                        (String) constVar.getAdditionalInformation().get("constraintType");
                    String constraintOperator =
                        (String) constVar.getAdditionalInformation().get(WorkflowDescriptionTranslatorConstants.CONSTRAINT_OPERATOR);
                    String constraintValue =
                        (String) constVar.getAdditionalInformation().get("referenceValue");
                    // Bounds start fully open, so equality constraints and unmatched operators
                    // stay unbounded.
                    metaData.put("lower", String.valueOf(-Double.MAX_VALUE));
                    metaData.put("upper", String.valueOf(Double.MAX_VALUE));
                    // Example: operator ">=;<=" with reference value "0.1;0.5" gives lower 0.1 and
                    // upper 0.5; "<=" with "3" gives upper 3 and lower -Double.MAX_VALUE. For
                    // inequalities the operator must be present, and the combined form needs a
                    // semicolon in the value.
                    if ("inequality".equals(constraintType)) {
                        if (constraintOperator
                            .equals(">=;<=")) {
                            String[] constraintValues = constraintValue.split(";");
                            metaData.put("lower", constraintValues[0]);
                            metaData.put("upper", constraintValues[1]);
                        } else if (constraintOperator
                            .equals("<=")) {
                            metaData.put("upper", constraintValue);
                        } else if (constraintOperator
                            .equals(">=")) {
                            metaData.put("lower", constraintValue);
                        }
                    }
                    command =
                        new OptimizerAddDynamicEndpointCommand(EndpointType.INPUT, inputName,
                            "Constraint", DataType.Float, metaData,
                            new Refreshable[0]);
                    CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(
                        blockInfo.selfLoopInputMerger.getOutputDescriptionsManager(), schemaDesignParameter.getUID(),
                        schemaDesignParameter.getUID());
                }
            } else if (schemaDesignParameterType.equals(SchemaDesignParameterType.CONSISTENCY_CONSTRAINT_VARIABLE)) {

                // Consistency constraints are pinned to exactly zero by equal lower and upper
                // bounds.
                Map<String, String> metaData = new HashMap<>();
                metaData.put("lower", "0");
                metaData.put("upper", "0");

                command =
                    new OptimizerAddDynamicEndpointCommand(EndpointType.INPUT, inputName,
                        "Constraint", DataType.Float, metaData,
                        new Refreshable[0]);
                CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(
                    blockInfo.selfLoopInputMerger.getOutputDescriptionsManager(), schemaDesignParameter.getUID(),
                    schemaDesignParameter.getUID());

            } else if (schemaDesignParameterType.equals(SchemaDesignParameterType.INITIAL_GUESS_COUPLING_VARIABLE)
                || schemaDesignParameterType.equals(SchemaDesignParameterType.INITIAL_GUESS_DESIGN_VARIABLE)) {
                // Initial guesses only add an outer-merger endpoint tied to their related
                // parameter; linkInternalNodes later turns it into a start-value connection.
                CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(
                    blockInfo.outerLoopInputMerger.getOutputDescriptionsManager(),
                    schemaDesignParameter.getRelatedParameter().getUID(), schemaDesignParameter.getUID());
            }
            // Only the objective and constraint branches build a command, so initial guesses add
            // no optimizer input here.
            if (command != null) {
                CMDOWSWorkflowCreationUtils.executeEndpointAddCommand(newOptimizer, command);
            }
        }

        // Children in the data graph are the parameters this block produces; the cast below
        // assumes the block content is an ExecutableBlockComponent.
        List<SchemaGraphNode<Object>> allOutputs = model.getDataGraph().get(processGraphNode.getKey()).getAdjacencyList();
        Set<SchemaDesignParameter> blockOutputs =
            ((ExecutableBlockComponent) processGraphNode.getValue().getNodeContent()).getExecutableBlockComponentOutputs();

        for (SchemaGraphNode<Object> output : allOutputs) {

            SchemaDesignParameterType schemaDesignParameterType =
                ((SchemaDesignParameter) output.getNodeContent()).getSchemaDesignParameterType();

            switch (schemaDesignParameterType) {

            // A coupling copy becomes an unbounded design variable. Both it and its related
            // parameter get inputs on the self-loop output merger, so the loop can pass on the
            // coupled value.
            case COUPLING_COPY_VARIABLE:

                blockInfo.addDesignVariableToOptimizer(String.valueOf(-Double.MAX_VALUE),
                    String.valueOf(Double.MAX_VALUE), newOptimizer, (SchemaDesignParameter) output.getNodeContent());

                SchemaDesignParameter relatedParameter = ((SchemaDesignParameter) output.getNodeContent()).getRelatedParameter();
                CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(
                    blockInfo.selfLoopOutputMerger.getInputDescriptionsManager(), relatedParameter.getUID(),
                    relatedParameter.getUID());
                CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(
                    blockInfo.selfLoopOutputMerger.getInputDescriptionsManager(),
                    ((SchemaDesignParameter) output.getNodeContent()).getUID(),
                    ((SchemaDesignParameter) output.getNodeContent()).getUID());

                break;
            case DEFAULT:
                // The block output whose UID contains this output's UID supplies the "minimum" and
                // "maximum" bounds; the loop does not stop early, so with several matches the last
                // one in set order wins.
                SchemaDesignParameter desVarToOutput = null;
                for (SchemaDesignParameter blockOutput : blockOutputs) {
                    if (blockOutput.getUID().contains(output.getUID())) {
                        desVarToOutput = blockOutput;
                    }
                }
                // If no block output matches, the parameter gets no design variable.
                if (desVarToOutput != null) {
                    blockInfo.addDesignVariableToOptimizer(
                        (String) desVarToOutput.getAdditionalInformation().get("minimum"),
                        (String) desVarToOutput.getAdditionalInformation().get("maximum"),
                        newOptimizer, (SchemaDesignParameter) output.getNodeContent());
                }
                break;
            default:
                break;
            }
        }

        // The "_optimal" suffix produces the "CPACS_optimal" output that getCPACSOutputInformation
        // returns for the outer loop.
        CMDOWSWorkflowCreationUtils.addForwardingCPACSEndpoints(newOptimizer, "_optimal");

        configureOptimizer(newOptimizer.getConfigurationDescription(),
            ((ExecutableBlockComponent) processGraphNode.getValue().getNodeContent()).getMetaData());

        return blockInfo;
    }

    /**
     * Does nothing unless "algorithm" is set. Loads every method description from "/optimizer" and
     * edits the selected method's common settings in place. It then stores the whole map,
     * unchanged methods included, as JSON. Each setting present in the metadata must also exist in
     * the selected method's common settings.
     */
    private static void configureOptimizer(ConfigurationDescription configurationDescription, Map<String, Object> settings) {
        if (settings.containsKey("algorithm")) {
            String selectedAlgorithm = (String) settings.get("algorithm");
            // Written before the lookup, so the algorithm name stays set even when the method is
            // unknown or loading fails.
            configurationDescription.setConfigurationValue("algorithm", selectedAlgorithm);
            try {
                Map<String, MethodDescription> allMethodDescriptions =
                    OptimizerFileLoader.getAllMethodDescriptions("/optimizer");

                MethodDescription methodDescription = allMethodDescriptions.get(selectedAlgorithm);

                if (methodDescription != null) {
                    Map<String, Map<String, String>> commonSettings = methodDescription.getCommonSettings();

                    if (settings.containsKey("convergence_tolerance")) {
                        Map<String, String> convergenceTolerance =
                            commonSettings.get(SETTINGS_KEY_CONVERGENCE_TOLERANCE);
                        convergenceTolerance.put(SETTINGS_KEY_VALUE, (String) settings.get("convergence_tolerance"));
                    }
                    if (settings.containsKey("maximum_iterations")) {
                        // The metadata key and the settings key differ here ("maximum_iterations"
                        // versus "max_iterations"), as they do for function evaluations and
                        // scaling.
                        Map<String, String> maximumIterations = commonSettings.get("max_iterations");
                        maximumIterations.put(SETTINGS_KEY_VALUE, (String) settings.get("maximum_iterations"));
                    }
                    if (settings.containsKey("maximum_function_evaluations")) {
                        Map<String, String> maximumFunctionEvaluations =
                            commonSettings.get("max_function_evaluations");
                        maximumFunctionEvaluations.put(SETTINGS_KEY_VALUE,
                            (String) settings.get("maximum_function_evaluations"));
                    }
                    if (settings.containsKey("constraint_tolerance")) {
                        Map<String, String> constraintTolerance = commonSettings.get(SETTINGS_KEY_CONSTRAINT_TOLERANCE);
                        constraintTolerance.put(SETTINGS_KEY_VALUE, (String) settings.get("constraint_tolerance"));
                    }
                    if (settings.containsKey("apply_scaling")) {
                        Map<String, String> applyScaling = commonSettings.get("scaling");
                        // Lower-cased, so a value such as "True" is stored as "true".
                        applyScaling.put(SETTINGS_KEY_VALUE, ((String) settings.get("apply_scaling")).toLowerCase());
                    }

                    configurationDescription.setConfigurationValue("methodConfigurations",
                        MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(allMethodDescriptions));

                } else {
                    LOGGER.error("unkown optimization algorithm selected");
                }
            } catch (IOException e) {
                // On a load or serialization failure, "methodConfigurations" is left unset and
                // only the error is logged.
                LOGGER.error(e);
            }
        }
    }

    @Override
    public void addMergerNodes(WorkflowSchemaModel schema, WorkflowBlockInformation blockInfo,
        Map<String, ComponentInstallation> installations) {
        // Parents are split by step number against the loop start. Example: with loop start 3, a
        // parent at step 2 is outer, while parents at steps 3 or 5 are self-loop parents.
        ProcessGraphNode processGraphNode = (ProcessGraphNode) schema.getProcessGraph().get(blockInfo.getNodeUID());
        List<SchemaGraphNode<ExecutableBlock>> parentNodeList = processGraphNode.getParentNodeList();
        List<SchemaGraphNode<ExecutableBlock>> outerParents = new LinkedList<>();
        List<SchemaGraphNode<ExecutableBlock>> selfParents = new LinkedList<>();
        for (SchemaGraphNode<ExecutableBlock> parentNode : parentNodeList) {
            int parentProcessNumber = ((ProcessGraphNode) parentNode).getStepNumber();
            if (blockInfo.getLoop().getLoopStartProcessNumber() > parentProcessNumber) {
                outerParents.add(parentNode);
            } else {
                selfParents.add(parentNode);
            }
        }

        // Endpoint names on the merger components used when several parents must be combined.
        List<String> endpoints = new LinkedList<>();
        endpoints.add("XML");
        endpoints.add("XML to integrate");

        // n parents need n-1 linking slots, e.g. three outer parents give two; with zero or one
        // parent the array is left as it was.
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

        // The outer merger seeds the optimizer's start CPACS, the optimizer's CPACS goes to both
        // inputs of the self-loop output merger, and the self-loop input merger returns the loop
        // result to the optimizer's "CPACS" input.
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(outerLoopInputMerger, "XML", optimizer,
            "CPACS_start", wfDescription);

        CMDOWSWorkflowCreationUtils.addWorkflowConnection(optimizer, "CPACS",
            selfLoopOutputMerger, "XML", wfDescription);

        CMDOWSWorkflowCreationUtils.addWorkflowConnection(optimizer, "CPACS",
            selfLoopOutputMerger, "XML to integrate", wfDescription);

        CMDOWSWorkflowCreationUtils.addWorkflowConnection(selfLoopInputMerger, "XML", optimizer,
            "CPACS", wfDescription);

        // Each dynamic outer-merger output name must be a data graph key. The optimizer input is
        // "<uid> - start value", using the related parameter when present; e.g. a guess related to
        // "x" connects to "x - start value".
        for (EndpointDescription desc : outerLoopInputMerger.getOutputDescriptionsManager().getDynamicEndpointDescriptions()) {
            SchemaDesignParameter parameter =
                (SchemaDesignParameter) schema.getDataGraph().get(desc.getName()).getNodeContent();
            String nameInOptimizer = parameter.getUID() + " - start value";
            if (parameter.getRelatedParameter() != null) {
                nameInOptimizer = parameter.getRelatedParameter().getUID() + " - start value";
            }
            CMDOWSWorkflowCreationUtils.addWorkflowConnection(outerLoopInputMerger, desc.getName(), optimizer,
                nameInOptimizer, wfDescription);
        }

        // Objective and constraint outputs share their names with the optimizer inputs created in
        // createBlock, so they are linked one-to-one.
        for (EndpointDescription desc : selfLoopInputMerger.getOutputDescriptionsManager().getDynamicEndpointDescriptions()) {
            CMDOWSWorkflowCreationUtils.addWorkflowConnection(selfLoopInputMerger, desc.getName(), optimizer, desc.getName(),
                wfDescription);
        }

        Set<SchemaDesignParameter> ccvs = schema.getDesignParameter(SchemaDesignParameterType.COUPLING_COPY_VARIABLE);
        // A merger input with a matching optimizer output is linked directly. A coupling copy is
        // fed from the optimizer output named after its related parameter, since design variables
        // take that name. Names matching neither case stay unconnected.
        for (EndpointDescription desc : selfLoopOutputMerger.getInputDescriptionsManager().getDynamicEndpointDescriptions()) {
            String name = desc.getName();
            SchemaDesignParameter isCCV = null;
            if (ccvs != null) {
                for (SchemaDesignParameter ccv : ccvs) {
                    if (ccv.getUID().equals(name)) {
                        isCCV = ccv;
                    }
                }
            }
            if (optimizer.getOutputDescriptionsManager().getEndpointDescription(name) != null) {
                CMDOWSWorkflowCreationUtils.addWorkflowConnection(optimizer, name, selfLoopOutputMerger, name, wfDescription);
            } else if (isCCV != null) {
                CMDOWSWorkflowCreationUtils.addWorkflowConnection(optimizer, isCCV.getRelatedParameter().getUID(), selfLoopOutputMerger,
                    name, wfDescription);
            }
        }

        List<String> endpoints = new LinkedList<>();
        endpoints.add("XML");
        endpoints.add("XML to integrate");

        linkInternalMerger(outerLoopMergerLinks, outerLoopInputMerger, endpoints, wfDescription);

        linkInternalMerger(selfLoopMergerLinks, selfLoopInputMerger, endpoints, wfDescription);

    }

    @Override
    public WorkflowEndpointInformation getCPACSOutputInformation(EndpointCharacter type) {
        // Consumers outside the loop get the optimal CPACS; loop-internal consumers get the merged
        // iteration output.
        if (type == EndpointCharacter.OUTER_LOOP) {
            return new WorkflowEndpointInformation(optimizer, "CPACS_optimal");
        } else {
            return new WorkflowEndpointInformation(selfLoopOutputMerger, "XML");
        }
    }

    /**
     * Nodes lie on a diagonal, with x equal to y. Example: start 100 with outer links gives 180.
     * The optimizer is at (180,180), the outer merger at (200,120), the self output merger at
     * (281,200) and the self input merger at (200,281). Without any links the method returns
     * 100+40+175=315.
     */
    @Override
    public int setNodePositions(int absoluteStartPosition) {
        int optimizerPosition = absoluteStartPosition;

        if (outerLoopMergerLinks != null) {
            optimizerPosition += 40;
        }
        optimizerPosition += 40;

        if (outerLoopMergerLinks != null) {
            positionLinkingMerger(optimizerPosition, outerLoopMergerLinks, -162);
        }
        outerLoopInputMerger.setLocation(optimizerPosition + 20, optimizerPosition - 60);

        // mainNodeId was set to the optimizer in createBlock, so this places the optimizer.
        getWorkflowNode(mainNodeId).setLocation(optimizerPosition, optimizerPosition);

        selfLoopOutputMerger.setLocation(optimizerPosition + 101, optimizerPosition + 20);
        selfLoopInputMerger.setLocation(optimizerPosition + 20, optimizerPosition + 101);

        if (selfLoopMergerLinks != null) {
            positionLinkingMerger(optimizerPosition, selfLoopMergerLinks, 162);
            // Self-loop linking mergers take one extra component width before the next block
            // starts.
            optimizerPosition += WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE;
        }

        optimizerPosition += 175;

        return optimizerPosition;
    }

    @Override
    public int[] getLabelColor() {
        return new int[] { 191, 192, 225 };
    }

    /**
     * Maps each coupling copy's related parameter UID to the copy's UID for the outer merger's
     * script; e.g. copy "y_c" related to "y" gives y -> y_c, and a repeated related UID keeps the
     * last copy.
     */
    private void createInternalMerger(Map<String, ComponentInstallation> installations,
        Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, WorkflowSchemaModel schema) {

        Set<SchemaDesignParameter> ccv = schema.getDesignParameter(SchemaDesignParameterType.COUPLING_COPY_VARIABLE);
        Map<String, String> ccvToAdd = new HashMap<>();
        if (ccv != null) {
            for (SchemaDesignParameter couplingCopyVariable : ccv) {
                ccvToAdd.put(couplingCopyVariable.getRelatedParameter().getUID(), couplingCopyVariable.getUID());
            }
        }

        outerLoopInputMerger =
            CMDOWSWorkflowCreationUtils.createMergerNodeWithMergingScript(processGraphNode.getKey() + "_Outer_Input", installations,
                ccvToAdd);
        selfLoopInputMerger =
            CMDOWSWorkflowCreationUtils.addMergerNodeWithDefaultScript(processGraphNode.getKey() + "_Self_Input", installations);
        selfLoopOutputMerger =
            CMDOWSWorkflowCreationUtils.addMergerNodeWithDefaultScript(processGraphNode.getKey() + "_Self_Output", installations);

        // Registering the mergers with the block is what makes them part of its node set alongside
        // the optimizer.
        addWorkflowNode(outerLoopInputMerger);

        addWorkflowNode(selfLoopInputMerger);

        addWorkflowNode(selfLoopOutputMerger);

    }

    /**
     * Returns the type of the first component input whose related parameter UID equals the data
     * node's UID; it returns null when the block is not an ExecutableBlockComponent or when
     * nothing matches.
     */
    private static SchemaDesignParameterType getOptimizerParameterType(SchemaGraphNode<Object> input,
        Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode) {
        ExecutableBlock block = processGraphNode.getValue().getNodeContent();
        if (block instanceof ExecutableBlockComponent) {
            ExecutableBlockComponent blockComponent = (ExecutableBlockComponent) block;
            for (SchemaDesignParameter para : blockComponent.getExecutableBlockComponentInputs()) {
                if (para.getRelatedParameter().getUID().equals(input.getUID())) {
                    return para.getSchemaDesignParameterType();
                }
            }
        }
        return null;
    }

    /**
     * Creates a design output with no start value and the given bounds as strings. A parameter
     * with a related parameter is named after that parameter, so a coupling copy yields a design
     * variable named after the original. A matching input is also added to the self-loop output
     * merger.
     */
    private void addDesignVariableToOptimizer(String lower, String upper, WorkflowNode newOptimizer, SchemaDesignParameter output) {
        Map<String, String> metaData = new HashMap<>();
        metaData.put("hasStartValue", Boolean.toString(false));
        metaData.put("startValue", "-");
        metaData.put("lower", lower);
        metaData.put("upper", upper);

        if (output.getRelatedParameter() != null) {
            output = output.getRelatedParameter();
        }

        OptimizerAddDynamicEndpointCommand command =
            new OptimizerAddDynamicEndpointCommand(EndpointType.OUTPUT, output.getUID(),
                "Design", DataType.Float, metaData, new Refreshable[0]);

        CMDOWSWorkflowCreationUtils.executeEndpointAddCommand(newOptimizer, command);
        CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(selfLoopOutputMerger.getInputDescriptionsManager(),
            output.getUID(), output.getUID());

    }
}
