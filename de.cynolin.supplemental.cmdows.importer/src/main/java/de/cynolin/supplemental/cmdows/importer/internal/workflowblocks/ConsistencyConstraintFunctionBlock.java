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
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockComponentImpl;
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
 * Creator class for the CMDOWS consistencyConstraintFunction function block.
 * 
 */
@Deprecated
public class ConsistencyConstraintFunctionBlock extends WorkflowBlockInformation {
    
    /**
     * Feeds the script node. Its dynamic outputs carry the same names as the script's inputs, so
     * linkInternalNodes can connect them by name.
     */
    private WorkflowNode inputMerger;
    
    private WorkflowNode outputMerger;

    
    public ConsistencyConstraintFunctionBlock(String nodeUID) {
        super(nodeUID);
    }
    
    
    /**
     * Creates a consistencyConstraintFunction function block with 1 input merger, 1 main component and 1 output merger.
     * 
     * @param installations The available component installations.
     * @param processGraphNode The node of the process graph representing a consistencyConstraintFunction function.
     * @param model The CMDOWS model.
     * @return The created consistencyConstraintFunction function workflow block.
     */
    public static WorkflowBlockInformation createBlock(Map<String, ComponentInstallation> installations,
            Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, WorkflowSchemaModel model) {

        // The block is keyed by the process graph node key. That key also prefixes the "_Input"
        // and "_Output" merger names.
        ConsistencyConstraintFunctionBlock wbInfo = new ConsistencyConstraintFunctionBlock(processGraphNode.getKey());

        ComponentInstallation compInstallation = installations.get("de.cynolin.script");
        WorkflowNode scriptNode = CMDOWSWorkflowCreationUtils.createWorkflowNode(compInstallation, processGraphNode.getKey());
        // Order matters here. The script node must be registered as main node and the mergers
        // created before configureScript. addConstraintFunction looks up getMainNodeId() and
        // dereferences both merger fields.
        wbInfo.setMainNodeId(scriptNode.getIdentifier());
        wbInfo.addWorkflowNode(scriptNode);
        wbInfo.createInternalMerger(installations, processGraphNode, model);
        configureScript(model, wbInfo, scriptNode, processGraphNode.getValue());

        return wbInfo;
    }

    /**
     * Configures the consistencyConstraintFunction script.
     * 
     * @param model The CMDOWS model.
     * @param wbInfo The created consistencyConstraintFunction function workflow block.
     * @param scriptNode The component node representing the script.
     * @param processGraphNode The node of the process graph representing a consistencyConstraintFunction function.
     */
    private static void configureScript(WorkflowSchemaModel model, ConsistencyConstraintFunctionBlock wbInfo, WorkflowNode scriptNode,
            SchemaGraphNode<ExecutableBlock> processGraphNode) {

        ConfigurationDescription configurationDescription = scriptNode.getConfigurationDescription();
        configurationDescription.setConfigurationValue("scriptLanguage",
                ScriptLanguage.Jython.getName());
        configurationDescription.setConfigurationValue("usageOfScript",
                "NEW");
        
        StringBuilder scriptHeader = new StringBuilder();
        StringBuilder scriptMain = new StringBuilder();
        StringBuilder scriptFooter = new StringBuilder();
        
        // Each output whose related parameter matches a coupling copy variable's related parameter
        // becomes one constraint function. getUID is called on both related parameters without a
        // null check, so both must be set.
        Set<SchemaDesignParameter> couplingCopyVariables = model.getDesignParameter(SchemaDesignParameterType.COUPLING_COPY_VARIABLE);
        // i grows only on a match, so function numbers run 0..n-1 without gaps. A coupling copy
        // variable that matches several outputs yields one function per match.
        int i = 0;
        ExecutableBlockComponentImpl executableBlock = (ExecutableBlockComponentImpl) processGraphNode.getNodeContent();
        for (SchemaDesignParameter consistencyConstraintVariable : executableBlock.getExecutableBlockComponentOutputs()) {

            for (SchemaDesignParameter couplingCopyVariable : couplingCopyVariables) {

                if (couplingCopyVariable.getRelatedParameter().getUID()
                        .equals(consistencyConstraintVariable.getRelatedParameter().getUID())) {
                    wbInfo.addConstraintFunction(couplingCopyVariable, consistencyConstraintVariable.getRelatedParameter(),
                            consistencyConstraintVariable, scriptHeader, scriptMain, scriptFooter, i++);
                }
            }
        }

        // All reads come first, then all differences, then all writes. If nothing matched, all
        // three parts are empty and the script is an empty string.
        StringBuilder script = new StringBuilder();
        script.append(scriptHeader);
        script.append(scriptMain);
        script.append(scriptFooter);
        
        configurationDescription.setConfigurationValue("script", script.toString());
    }
    
    /**
     * Creates the input merger and the output merger for the consistencyConstraintFunction function.
     * 
     * @param installations The available component installations.
     * @param processGraphNode The node of the process graph representing a consistencyConstraintFunction function.
     * @param schema The CMDOWS model.
     */
    private void createInternalMerger(Map<String, ComponentInstallation> installations,
            Map.Entry<String, SchemaGraphNode<ExecutableBlock>> processGraphNode, WorkflowSchemaModel schema) {
        
        // The key is the related parameter UID and the value is the output UID. When two outputs
        // share a related parameter, the later one overwrites the earlier.
        Map<String, String> ccvToAdd = new HashMap<>();
        
        ExecutableBlockComponentImpl executableBlock = (ExecutableBlockComponentImpl) processGraphNode.getValue().getNodeContent();
        for (SchemaDesignParameter consistencyConstraintVariable : executableBlock.getExecutableBlockComponentOutputs()) {
            
            ccvToAdd.put(consistencyConstraintVariable.getRelatedParameter().getUID(), consistencyConstraintVariable.getUID());
        }
        
        inputMerger = CMDOWSWorkflowCreationUtils.createMergerNodeWithMergingScript(processGraphNode.getKey() + "_Input", installations,
                ccvToAdd);
        outputMerger = CMDOWSWorkflowCreationUtils.addMergerNodeWithDefaultScript(processGraphNode.getKey() + "_Output", installations);

        addWorkflowNode(inputMerger);
        addWorkflowNode(outputMerger);     
    }
    
    /**
     * Adds one constraint function to the script. Expects the input variable, output variable and script variable and generates the script
     * for the given function (identified by the index i) and extends the used endpoints.
     * 
     * @param constraintVar Constraint variable which needs additional information.
     * @param competenceVar Competence variable which is the one responsible for the changes in the constraint variable.
     * @param outputVar The output variable the calculated new value is stored in.
     * @param scriptHeader Script block containing the code to read out all inputs.
     * @param scriptMain Script block containing the code to compute the differences of the inputs.
     * @param scriptFooter Script block containing the code to write the outputs.
     * @param i The function number, which needs to be unique in the script.
     */
    private void addConstraintFunction(SchemaDesignParameter constraintVar, SchemaDesignParameter competenceVar,
            SchemaDesignParameter outputVar, StringBuilder scriptHeader, StringBuilder scriptMain, StringBuilder scriptFooter, int i) {
        
        // The suffix i keeps the names of several functions apart. For i = 1 the script uses
        // constraintVar1, competenceVar1 and Output1.
        scriptHeader.append(StringUtils.format("%s = RCE.read_input('%s')\n", "constraintVar" + i, constraintVar.getUID()));
        scriptHeader.append(StringUtils.format("%s = RCE.read_input('%s')\n", "competenceVar" + i, competenceVar.getUID()));
        
        // For example, constraintVar0 = 5.0 and competenceVar0 = 3.0 give Output0 = 2.0.
        scriptMain.append(StringUtils.format("%s = (%s - %s)\n", "Output" + i, "constraintVar" + i, "competenceVar" + i));

        scriptFooter.append(StringUtils.format("RCE.write_output('%s', %s)\n", outputVar.getUID(), "Output" + i));
        
        WorkflowNode scriptNode = getWorkflowNode(getMainNodeId());
        // Script input names are the parameter UIDs, and the input merger gets outputs with the
        // same names. The same holds for the script outputs and the output merger's inputs.
        scriptNode.getInputDescriptionsManager().addDynamicEndpointDescription("default", constraintVar.getUID(), DataType.Float,
                new HashMap<String, String>());
        CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(inputMerger.getOutputDescriptionsManager(), constraintVar.getUID(),
                constraintVar.getUID());
        
        scriptNode.getInputDescriptionsManager().addDynamicEndpointDescription("default", competenceVar.getUID(), DataType.Float,
                new HashMap<String, String>());
        CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(inputMerger.getOutputDescriptionsManager(), competenceVar.getUID(),
                competenceVar.getUID());
        
        scriptNode.getOutputDescriptionsManager().addDynamicEndpointDescription("default", outputVar.getUID(), DataType.Float,
                new HashMap<String, String>());
        CMDOWSWorkflowCreationUtils.addDynamicXMLEndpointsToComponent(outputMerger.getInputDescriptionsManager(), outputVar.getUID(),
                outputVar.getUID());
    }

    @Override
    public void addMergerNodes(WorkflowSchemaModel schema, WorkflowBlockInformation blockInfo,
            Map<String, ComponentInstallation> installations) {
        
        ProcessGraphNode processGraphNode = (ProcessGraphNode) schema.getProcessGraph().get(blockInfo.getNodeUID());
        List<SchemaGraphNode<ExecutableBlock>> parentNodeList = getParents(processGraphNode);
        
        List<String> endpoints = new LinkedList<>();
        endpoints.add("XML");
        endpoints.add("XML to integrate");
        
        // One link slot is made per extra parent, so 3 parents give 2 slots. With one parent or
        // none, mergerLinks is not assigned here.
        if (parentNodeList.size() > 1) {
            mergerLinks = new String[parentNodeList.size() - 1];
        }
        addInputMerger(installations, processGraphNode, parentNodeList, mergerLinks, inputMerger, endpoints);
    }

    @Override
    public void linkInternalNodes(WorkflowDescription wfDescription, WorkflowSchemaModel schema) {
        
        // Each input merger output is joined to the script input of the same name registered in
        // addConstraintFunction.
        for (EndpointDescription desc : inputMerger.getOutputDescriptionsManager().getDynamicEndpointDescriptions()) {

            CMDOWSWorkflowCreationUtils.addWorkflowConnection(inputMerger, desc.getName(), getWorkflowNode(getMainNodeId()),
                    desc.getName(), wfDescription);
        }
        
        for (EndpointDescription desc : outputMerger.getInputDescriptionsManager().getDynamicEndpointDescriptions()) {

            CMDOWSWorkflowCreationUtils.addWorkflowConnection(getWorkflowNode(getMainNodeId()), desc.getName(), outputMerger,
                    desc.getName(), wfDescription);
        }
        
        // The output merger receives the input merger's XML on both of its XML inputs. The script
        // results arrive on its dynamic inputs.
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(inputMerger, "XML", outputMerger, "XML",
                wfDescription);
        CMDOWSWorkflowCreationUtils.addWorkflowConnection(inputMerger, "XML", outputMerger, "XML to integrate",
                wfDescription);
        
        List<String> endpoints = new LinkedList<>();
        endpoints.add("XML");
        endpoints.add("XML to integrate");
        linkInternalMerger(mergerLinks, inputMerger, endpoints, wfDescription);
    }

    @Override
    public WorkflowEndpointInformation getCPACSOutputInformation(EndpointCharacter character) {
        
        // The block's XML always leaves through the output merger, whatever the character asked
        // for.
        return new WorkflowEndpointInformation(outputMerger, "XML");
    }

    @Override
    public int[] getLabelColor() {
        // The label colour as RGB components.
        return new int[] { 241, 196, 209 };
    }

    @Override
    public int setNodePositions(int absoluteStartPosition) {
        
        // With start 0 and no linking mergers, the script sits at (40,40), the input merger at
        // (60,-20) and the output merger at (-20,60). Linking mergers shift all three by a further
        // 60.
        int mainNodePosition = absoluteStartPosition + 40;
        if (mergerLinks != null) {
            mainNodePosition += 60;
            positionLinkingMerger(mainNodePosition, mergerLinks, -121);
        }
        
        inputMerger.setLocation(mainNodePosition + 20, mainNodePosition - 60);
        
        getWorkflowNode(mainNodeId).setLocation(mainNodePosition, mainNodePosition);
        
        outputMerger.setLocation(mainNodePosition - 60, mainNodePosition + 20);

        // The next block always starts 243 further on, even when linking mergers were placed.
        return absoluteStartPosition + WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE + 162;
    }
    
}
