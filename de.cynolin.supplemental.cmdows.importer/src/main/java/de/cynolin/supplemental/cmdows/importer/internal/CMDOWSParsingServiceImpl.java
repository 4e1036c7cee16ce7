/*
 * Turns a CMDOWS XML file into a workflow file. It reads the DOM, walks it recursively and fills a
 * CMDOWSDataModel. It then has the given translator build a WorkflowDescription and writes it as a
 * ".wf" file. readTree keeps a CMDOWSParsingState that records which top-level section it is in,
 * and doParsingStep sends each child to the handler for that section. Those handlers register
 * parameters, executable blocks and graph nodes in three factories and two builders, which are
 * held in instance fields and rebuilt at the start of every parse. Graph sections whose edges name
 * UIDs not yet known are queued and parsed again once the whole tree has been read. Because that
 * state lives in fields, one parse on an instance must finish before the next one starts.
 */
package de.cynolin.supplemental.cmdows.importer.internal;

import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowDescriptionPersistenceHandler;
import de.cynolin.core.utils.common.JsonUtils;
import de.cynolin.core.utils.common.StringUtils;
import de.cynolin.core.utils.common.xml.XMLException;
import de.cynolin.core.utils.common.xml.api.XMLSupportService;
import de.cynolin.supplemental.cmdows.importer.api.CMDOWSNodeType;
import de.cynolin.supplemental.cmdows.importer.api.CMDOWSParsingState;
import de.cynolin.supplemental.cmdows.importer.api.SchemaParsingException;
import de.cynolin.supplemental.cmdows.importer.api.SchemaToWorkflowDescriptionParsingService;
import de.cynolin.supplemental.cmdows.importer.api.WorkflowDescriptionTranslatorService;
import de.cynolin.supplemental.cmdows.importer.internal.factory.ExecutableBlockFactory;
import de.cynolin.supplemental.cmdows.importer.internal.factory.SchemaGraphNodeFactory;
import de.cynolin.supplemental.cmdows.importer.internal.factory.SchemaParameterFactory;
import de.cynolin.supplemental.cmdows.importer.internal.utils.CMDOWSGraphLoop;
import de.cynolin.supplemental.cmdows.importer.internal.workflowblocks.MathematicalFunctionType;
import de.cynolin.supplemental.cmdows.importer.model.CMDOWSDataModel;
import de.cynolin.supplemental.cmdows.importer.model.CMDOWSProblemFormulation;
import de.cynolin.supplemental.cmdows.importer.model.DOESettings;
import de.cynolin.supplemental.cmdows.importer.model.SchemaHeader;
import de.cynolin.supplemental.cmdows.importer.model.WorkflowSchemaModel;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockComponentImpl;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockType;
import de.cynolin.supplemental.cmdows.importer.model.graph.DataGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.graph.ProcessGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.graph.SchemaGraphNode;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameter;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameterType;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaParameterImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser that fills its factories and builders during one parse, copies their results into the
 * model at the end, and then discards them.
 */
public class CMDOWSParsingServiceImpl implements SchemaToWorkflowDescriptionParsingService {

    /**
     * Sentinel for parseDoeTable before the first row length is known; real lengths are zero or
     * more, so -1 cannot be mistaken for one.
     */
    private static final int NUM_EXPERIMENTS_UNINITIALIZED_MARKER = -1;

    private static final String NODE_NAME_CANNOT_BE_NULL_MSG = "Node name cannot be null!";

    /**
     * Static, so every instance shares the service bound last; it must be bound before
     * parseSchemaToWorkflowFile runs, because the parse reads the XML through it.
     */
    private static XMLSupportService xmlSupportService;

    /**
     * Serializes the translated WorkflowDescription into the byte stream that is written to disk.
     */
    private WorkflowDescriptionPersistenceHandler wfPersistenceHandler = new WorkflowDescriptionPersistenceHandler();

    /**
     * This and the next two builders collect header, problem formulation and DoE values while the
     * tree is walked; they are created per parse and set to null once built.
     */
    private SchemaHeader.SchemaHeaderBuilder schemaHeaderBuilder;

    private CMDOWSProblemFormulation.CMDOWSProblemFormulationBuilder problemFormulationBuilder;

    private DOESettings.DOESettingsBuilder doeSettingsBuilder;

    /**
     * UID-keyed registry of executable blocks; graph edges can only resolve a block UID that has
     * been registered here first.
     */
    private ExecutableBlockFactory execBlockFactory;

    /**
     * UID-keyed registry of parameters; postProcessesSchemaModel passes its typed map to the model
     * as the parameter pool.
     */
    private SchemaParameterFactory parameterFactory;

    /**
     * Hands out data and process graph nodes by UID, so that edges, position data and loop
     * metadata all reach the same node object for a UID.
     */
    private SchemaGraphNodeFactory graphNodeFactory;

    /**
     * Model from the last parse that reached the end of the XML stage; kept so that
     * getWorkflowModel can return it.
     */
    private WorkflowSchemaModel modelForTest;

    /**
     * Stores the service in the static field, replacing any service bound before.
     */
    protected void bindXMLSupportService(XMLSupportService instance) {
        xmlSupportService = instance;
    }

    /**
     * Clears the shared reference; a parse started after this cannot read XML.
     */
    protected void unbindXMLSupportService(XMLSupportService instance) {
        xmlSupportService = null;
    }

    /**
     * Returns null until a parse has completed the model-building stage on this instance.
     */
    protected WorkflowSchemaModel getWorkflowModel() {
        return modelForTest;
    }

    @Override
    public void parseSchemaToWorkflowFile(File schema,
        WorkflowDescriptionTranslatorService translator, String outputPath, String fileName, String cpacsFilePath)
        throws SchemaParsingException {
        // Same as the six-argument form, passing null mail information on to the translator.
        parseSchemaToWorkflowFile(schema, translator, outputPath, fileName, cpacsFilePath, null);
    }

    @Override
    public void parseSchemaToWorkflowFile(File schema,
        WorkflowDescriptionTranslatorService translator, String outputPath, String fileName,
        String cpacsFilepath, String[] mailInformation) throws SchemaParsingException {
        // An empty outputPath means writing next to the schema file. Any other value must be an
        // existing directory, and it is checked before any parsing work is done.
        if (!outputPath.isEmpty() && !new File(outputPath).isDirectory()) {
            throw new SchemaParsingException(StringUtils.format("Given output path \"%s\" is not a directoy.", outputPath));
        }
        CMDOWSDataModel model = null;
        // Fresh builders and factories per call, so nothing registered in an earlier parse can
        // leak into this model.
        schemaHeaderBuilder = new SchemaHeader.SchemaHeaderBuilder();
        problemFormulationBuilder = new CMDOWSProblemFormulation.CMDOWSProblemFormulationBuilder();
        doeSettingsBuilder = new DOESettings.DOESettingsBuilder();
        execBlockFactory = new ExecutableBlockFactory();
        parameterFactory = new SchemaParameterFactory();
        graphNodeFactory = new SchemaGraphNodeFactory();
        try {
            // The readXMLFromFile call below is the only source of XMLException in this block; the
            // catch wraps it into SchemaParsingException and keeps the message.
            Document document = xmlSupportService.readXMLFromFile(schema);

            model = new CMDOWSDataModel();

            if (document == null) {
                throw new SchemaParsingException("XML document cannot be null.");
            }

            // Receives dataGraph and processGraph elements whose edges referred to UIDs unknown at
            // the time they were met, for example blocks declared later in the document.
            List<Element> postProcessingElements = new ArrayList<>();
            // Starting with an empty state lets the root element's name decide the first section
            // type.
            readTree(document.getDocumentElement(), model,
                new CMDOWSParsingState(null), true, postProcessingElements);

            // Must run before postProcessesSchemaModel, which reads both graphs when it assigns
            // outputs to consistency constraint blocks.
            postWorkflowGraphsProcess(postProcessingElements, model);

            postProcessesSchemaModel(model);

            this.modelForTest = model;
        } catch (XMLException e) {
            throw new SchemaParsingException("Failed to read CMDOWS file. Aborted with message: " + e.getMessage());
        }

        // Runs outside both try blocks, so any exception the translator throws reaches the caller
        // unchanged.
        WorkflowDescription wd = translator.parseSchemaModelToWorkflowDescription(model, cpacsFilepath, mailInformation);

        try {
            ByteArrayOutputStream stream = wfPersistenceHandler.writeWorkflowDescriptionToStream(wd);
            // The name the WorkflowDescription carries is used unless the caller gives one. A
            // given name gets ".wf" appended only when missing: "wing" becomes "wing.wf", while
            // "wing.wf" stays as it is.
            String workflowFileName = wd.getFileName();
            if (!fileName.isEmpty()) {
                workflowFileName = fileName;
                if (!workflowFileName.endsWith(".wf")) {
                    workflowFileName = workflowFileName + ".wf";
                }
            }
            if (outputPath.isEmpty()) {
                // For a bare relative schema name getParentFile is null, and File(null, name)
                // resolves against the working directory.
                File rootDirOfCmdowsFile = schema.getParentFile();
                // Commons IO creates missing parent directories and overwrites an existing file of
                // the same name.
                FileUtils.writeByteArrayToFile(new File(rootDirOfCmdowsFile, workflowFileName), stream.toByteArray());
            } else {
                File outputDir = new File(outputPath);
                FileUtils.writeByteArrayToFile(new File(outputDir, workflowFileName), stream.toByteArray());
            }
        } catch (IOException e) {
            // Any I/O failure while serializing or writing is reported as one
            // SchemaParsingException.
            throw new SchemaParsingException("Failed to persist workflow description.");
        }
    }

    /**
     * Second pass over queued graph sections. By now every parameter and block in the document is
     * registered, so edges that failed the first time can resolve. A section can be queued more
     * than once.
     */
    private void postWorkflowGraphsProcess(List<Element> postProcessingElements, CMDOWSDataModel model)
        throws SchemaParsingException {
        for (Element elt : postProcessingElements) {
            if (elt.getNodeName().equals("dataGraph")) {
                processGraphElements(elt, model, true, DataGraphNode.class);
            } else if (elt.getNodeName().equals("processGraph")) {
                processProcessGraphElements(elt, model);
            }
        }
    }

    /**
     * Order matters. Consistency-constraint outputs need the graphs, the builders must be built
     * before they are nulled, and the factories are cleared only after the model has taken the
     * parameter map.
     */
    private void postProcessesSchemaModel(CMDOWSDataModel model) throws SchemaParsingException {
        setOutputsForConsistencyConstraintFunctions(model);

        model.setHeader(schemaHeaderBuilder.build());
        // The DoE settings are built first and embedded into the problem formulation, so both come
        // out of one build step.
        model.setProblemFormulation(problemFormulationBuilder.doeSettings(doeSettingsBuilder.build()).build());

        model.setParamPool(parameterFactory.getTypedParamMap());

        // deleting old objects
        problemFormulationBuilder = null;
        doeSettingsBuilder = null;
        schemaHeaderBuilder = null;
        graphNodeFactory.clear();
        execBlockFactory.clear();
        parameterFactory.clear();
    }

    /**
     * For each consistency constraint block in the process graph, looks up the data-graph node
     * stored under the block's name and adds each parameter that node points to as a block output.
     * The lookup must find a node, and its successors must hold SchemaDesignParameter content;
     * otherwise a runtime exception ends the parse.
     */
    private void setOutputsForConsistencyConstraintFunctions(CMDOWSDataModel model) throws SchemaParsingException {
        for (SchemaGraphNode<ExecutableBlock> node : model.getProcessGraph().values()) {
            ExecutableBlock ex = node.getNodeContent();
            if (ExecutableBlockType.CONSITENCY_CONSTRAINT_FUNCTION.equals(ex.getExecutableBlockType())) {
                SchemaGraphNode<Object> object = model.getDataGraph().get(ex.getBlockName());
                List<SchemaGraphNode<Object>> nodeList = object.getAdjacencyList();
                for (SchemaGraphNode<Object> dataGraphNode : nodeList) {
                    SchemaDesignParameter t = (SchemaDesignParameter) dataGraphNode.getNodeContent();
                    ((ExecutableBlockComponentImpl) ex).addExecutableBlockComponentOutput(t);
                }
            }
        }

    }

    /**
     * Depth-first walk. An element whose name maps to a section type starts that section, and a
     * different known type resets the state so that a uID or scope from the previous section is
     * not reused. Elements with unknown names keep the current state, so nested content of a
     * section is still handled by that section's handler. For each element child, doParsingStep
     * decides whether to descend into it; text and comment nodes are skipped.
     */
    private void readTree(Element elt, CMDOWSDataModel model, CMDOWSParsingState state, boolean continueRecursion,
        List<Element> postProcessingElements) throws SchemaParsingException {
        CMDOWSNodeType type = CMDOWSNodeType.getTypeByNodeName(elt.getNodeName());
        // First known element reached while no section is active sets the type without a reset.
        if (state.getCMDOWSNodeType() == null) {
            state.setCMDOWSNodeType(type);
        }
        // Only a change to a different known type resets. A nested element with the same type name
        // keeps the uID and other state already collected.
        if ((state.getCMDOWSNodeType() != null) && (type != null) &&
            !type.getNodeName().equals(state.getCMDOWSNodeType().getNodeName())) {
            state.resetState();
            state.setCMDOWSNodeType(type);
        }
        if (elt.hasChildNodes()) {
            NodeList children = elt.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) children.item(i);
                    // The flag passed in is overwritten for every child, so one child stopping
                    // recursion does not stop its siblings.
                    continueRecursion = doParsingStep(elt, model, state, child, postProcessingElements);
                    if (continueRecursion) {
                        readTree(child, model, state, continueRecursion, postProcessingElements);
                    }
                }
            }
        }
    }

    /**
     * Hands one child to the handler of the active section and reports whether readTree should
     * descend into it. With no active section it returns true, so the walk goes deeper until a
     * known element is found. When recursion stops, the state is reset so that later siblings
     * start clean.
     */
    private boolean doParsingStep(Element elt, CMDOWSDataModel model, CMDOWSParsingState state, Element child,
        List<Element> postProcessingElements) throws SchemaParsingException {
        boolean continueWithRecursion = true;
        if (state.getCMDOWSNodeType() == null) {
            return true;
        }
        switch (state.getCMDOWSNodeType()) {
        case DESIGN_COMPETENCE:
            // Records the uID only when the parent is the designCompetence element itself, so
            // children deeper in the tree keep the uID of their enclosing competence.
            addNodeUIDToStatesAdditionalInformation(state, elt, "designCompetence");
            createDesignCompetenceOrMathematicalFunction(child, state, ExecutableBlockType.DESIGN_COMPETENCE);
            break;
        case HEADER:
            createHeader(child);
            break;
        case PARAMETER:
            addNodeUIDToStatesAdditionalInformation(state, elt, "parameter");
            createParameters(child, state);
            break;
        case WORKFLOW:
            addNodeUIDToStatesAdditionalInformation(state, elt, "workflow");
            // Passes the parent, not the child, because the workflow graphs are parsed here as a
            // whole subtree instead of through readTree.
            createWorkflow(elt, model, postProcessingElements);
            continueWithRecursion = false;
            break;
        case ARCHITECTURE_ELEMENTS:
            addNodeUIDToStatesAdditionalInformation(state, elt, "architectureElements");
            // The handler can return only true, so descent into architecture elements continues.
            continueWithRecursion = createArchitectureElements(child, state);
            break;
        case PROBLEM_ROLES:
            addNodeUIDToStatesAdditionalInformation(state, elt, "problemRoles");
            continueWithRecursion = createProblemRoleParameters(child);
            break;
        case PROBLEM_FORMULATION:
            addNodeUIDToStatesAdditionalInformation(state, elt, "problemFormulation");
            createProblemFormulation(child);
            break;
        case MATHEMATICAL_FUNCTION:
            addNodeUIDToStatesAdditionalInformation(state, elt, "mathematicalFunction");
            createDesignCompetenceOrMathematicalFunction(child, state, ExecutableBlockType.MATHEMATICAL_FUNCTION);
            break;
        default:
            break;
        }
        if (!continueWithRecursion) {
            state.resetState();
        }
        return continueWithRecursion;
    }

    /**
     * The check on the parent's name holds only when elt itself is a "parameters" element, so only
     * the direct children of such an element start a parameter scan. This method returns true on
     * both paths.
     */
    private boolean createProblemRoleParameters(Element elt) throws SchemaParsingException {
        if (elt.hasChildNodes()) {
            NodeList children = elt.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Element.ELEMENT_NODE) {
                    Element childElement = (Element) child;
                    if (childElement.getParentNode().getNodeName().equals("parameters")) {
                        createProblemRoleParameter(childElement, null);
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Recursive scan carrying the most recent uID. An element with a uID attribute registers a
     * parameter and becomes the target for its following siblings and for its own subtree. Inside
     * such a scope, parameterUID links a related parameter, validRanges fills min and max, and any
     * other element is stored as additional information. For example, an element with uID "o1"
     * that holds parameterUID "/x" registers o1 and makes "/x" its related parameter.
     */
    private void createProblemRoleParameter(Element elt, String uid) throws SchemaParsingException {
        if (elt.hasChildNodes()) {
            NodeList children = elt.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Element.ELEMENT_NODE) {
                    Element childElement = (Element) child;
                    if (childElement.hasAttribute("uID")) {
                        // The reassignment carries over to later siblings in this loop, not just
                        // to the recursive call below.
                        uid = childElement.getAttribute("uID").trim();
                        parameterFactory.getOrCreateSchemaParameterImpl(uid, SchemaDesignParameterType.DEFAULT);
                    } else if (childElement.getNodeName().equals("parameterUID")) {
                        parameterFactory
                            .getOrCreateSchemaParameterImpl(uid, SchemaDesignParameterType.DEFAULT)
                            .setRelatedParameter(parameterFactory
                            .getOrCreateSchemaParameterImpl(childElement.getTextContent(), SchemaDesignParameterType.DEFAULT));
                    } else if (childElement.getNodeName().equals("validRanges")) {
                        // The ranges go onto the related parameter, so a parameterUID must come
                        // before validRanges in the same element.
                        SchemaParameterImpl param = (SchemaParameterImpl) parameterFactory.getOrCreateSchemaParameterImpl(uid,
                            SchemaDesignParameterType.DEFAULT)
                            .getRelatedParameter();
                        parseValidRanges(param, childElement);
                    } else {
                        parameterFactory.getOrCreateSchemaParameterImpl(uid, SchemaDesignParameterType.DEFAULT)
                            .addAdditionalInformationElement(childElement.getNodeName(),
                            childElement.getTextContent());
                    }
                    // Each child is also scanned below, under the uID current at this point.
                    createProblemRoleParameter(childElement, uid);
                }
            }
        }
    }

    /**
     * Only limitRange is read; its maximum and minimum are stored as raw text. More than one
     * limitRange, maximum or minimum child raises SchemaParsingException through
     * getChildOrNullByTagName.
     */
    private void parseValidRanges(SchemaParameterImpl schemaParameterImpl, Element validRanges) throws SchemaParsingException {
        Element limitRange = getChildOrNullByTagName(validRanges, "limitRange");
        if (limitRange != null) {
            Element maximum = getChildOrNullByTagName(limitRange, "maximum");
            if (maximum != null) {
                schemaParameterImpl.addAdditionalInformationElement("maximum", maximum.getTextContent());
            }
            Element minimum = getChildOrNullByTagName(limitRange, "minimum");
            if (minimum != null) {
                schemaParameterImpl.addAdditionalInformationElement("minimum", minimum.getTextContent());
            }
        }
    }

    /**
     * Reaching a "parameters" or "executableBlocks" element sets a scope that stays in the state
     * for every later element of the section until readTree resets it. Elements seen before any
     * scope do nothing. Returns true on every path.
     */
    private boolean createArchitectureElements(Element elt, CMDOWSParsingState state) throws SchemaParsingException {
        switch (elt.getNodeName()) {
        case "parameters":
            state.addAdditionalInformation("childParsingScope", elt.getNodeName());
            break;
        case "executableBlocks":
            state.addAdditionalInformation("childParsingScope", elt.getNodeName());
            break;
        default:
        }
        if (state.getAdditionalStateInformation("childParsingScope") == null) {
            return true;
        }
        if (state.getAdditionalStateInformation("childParsingScope").equals("parameters")) {
            createArchitectureElementsParam(elt, state);
        } else if (state.getAdditionalStateInformation("childParsingScope").equals("executableBlocks")) {
            createArchitectureElementsExecBlock(elt);
        }
        return true;
    }

    /**
     * An element with a uID attribute is registered as a parameter typed by its element name, and
     * the uID is kept in the state. Later relatedParameterUID and label elements then attach to
     * that parameter.
     */
    private void createArchitectureElementsParam(Element elt, CMDOWSParsingState state) throws SchemaParsingException {
        if (elt.hasAttribute("uID")) {
            String uid = elt.getAttribute("uID");
            SchemaDesignParameterType type = null;
            try {
                type = SchemaDesignParameterType.valueOfElementName(elt.getNodeName());
            } catch (IllegalArgumentException e) {
                // Matches the message that Enum.valueOf gives for an unknown constant. Such names
                // are logged and fall back to DEFAULT; any other IllegalArgumentException is
                // rethrown.
                if (e.getMessage().contains("No enum constant")) {
                    LogFactory.getLog(
                        CMDOWSParsingServiceImpl.class).error(StringUtils.format(
                        "Could not read design parameter %s because type %s does not exist",
                        uid, elt.getNodeName()));
                    type = SchemaDesignParameterType.DEFAULT;
                } else {
                    throw e;
                }
            }
            if (type != null) {
                parameterFactory.getOrCreateSchemaParameterImpl(uid, type);
                state.addAdditionalInformation("uID", uid);
            }
        }
        // Uses the uID of the last uID-bearing element seen in this scope, so these tags must
        // follow their parameter element.
        if (elt.getNodeName().equals("relatedParameterUID")) {
            String uid = extractArchitectureElementUIDString(elt, state);
            SchemaParameterImpl param = parameterFactory.getOrCreateSchemaParameterImpl(uid, SchemaDesignParameterType.DEFAULT);
            param.setRelatedParameter(parameterFactory.getOrCreateSchemaParameterImpl(elt.getTextContent(),
                SchemaDesignParameterType.DEFAULT));
        } else if (elt.getNodeName().equals("label")) {
            String uid = extractArchitectureElementUIDString(elt, state);
            SchemaParameterImpl param = parameterFactory.getOrCreateSchemaParameterImpl(uid, SchemaDesignParameterType.DEFAULT);
            param.setName(elt.getTextContent());

        }
    }

    private String extractArchitectureElementUIDString(Element elt,
        CMDOWSParsingState state) throws SchemaParsingException {
        // Fails with SchemaParsingException if no String uID has been stored in the state yet.
        Object uidObject = state.getAdditionalStateInformation("uID");
        String uid = null;
        if (uidObject instanceof String) {
            uid = (String) uidObject;
        } else {
            throw new SchemaParsingException("UID is not an instance of the class String.");
        }
        return uid;
    }

    /**
     * Maps five block element names to block types. Other names, such as the label or settings
     * children reached by recursion, fall through because createExecutableBlockComponentContent
     * has already handled them.
     */
    private void createArchitectureElementsExecBlock(Element elt) throws SchemaParsingException {
        switch (elt.getNodeName()) {
        case "doe":
            createExecutableBlockComponent(elt, ExecutableBlockType.DOE);
            break;
        case "coordinator":
            createExecutableBlockComponent(elt, ExecutableBlockType.COORDINATOR);
            break;
        case "consistencyConstraintFunction":
            createExecutableBlockComponent(elt, ExecutableBlockType.CONSITENCY_CONSTRAINT_FUNCTION);
            break;
        case "optimizer":
            createExecutableBlockComponent(elt, ExecutableBlockType.OPTIMIZER);
            break;
        case "converger":
            createExecutableBlockComponent(elt, ExecutableBlockType.CONVERGER);
            break;
        default:
            break;
        }
    }

    /**
     * A block element without a uID attribute is ignored entirely, content included.
     */
    private void createExecutableBlockComponent(Element elt, ExecutableBlockType type) throws SchemaParsingException {
        ExecutableBlockComponentImpl component = null;
        if (elt.hasAttribute("uID")) {
            component = execBlockFactory.getOrCreateExecutableBlockComponentImpl(elt.getAttribute("uID"), type);
        }
        if (component != null) {
            createExecutableBlockComponentContent(elt, component);
        }
    }

    /**
     * Handles the direct children of a block element. A label sets the name. Settings are handled
     * by type: DoE settings become a structured map, converger settings become individual meta
     * data, and optimizer settings become individual meta data plus the raw text. For any other
     * type, settings are stored only as raw text under "settings". Every other child goes to
     * createOptionalExecutableBlockComponentContent.
     */
    private void createExecutableBlockComponentContent(Element elt, ExecutableBlockComponentImpl component)
        throws SchemaParsingException {
        if (elt.hasChildNodes()) {
            NodeList children = elt.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if (node.getNodeType() == Element.ELEMENT_NODE) {
                    Element childElement = (Element) node;
                    switch (childElement.getNodeName()) {
                    case "label":
                        component.setName(childElement.getTextContent());
                        // A continue inside the switch moves on to the next child of the for loop
                        // and skips the generic call at the end.
                        continue;
                    case "settings":
                        switch (component.getExecutableBlockType()) {
                        case DOE:
                            createOptionalExecutableBlockComponentContent(childElement, component);
                            continue;
                        case CONVERGER:
                            parseConvergerSettings(childElement, component);
                            continue;
                        case OPTIMIZER:
                            parseOptimizerSettings(childElement, component);
                            // This break leaves only the inner switch, so optimizer settings also
                            // reach the raw-text meta datum below.
                            break;
                        default:
                            break;
                        }
                        component.addMetaDatum("settings", childElement.getTextContent());
                        continue;
                    default:
                        break;
                    }
                    createOptionalExecutableBlockComponentContent(childElement, component);
                }
            }
        }
    }

    /**
     * DoE: a settings element becomes a map of child tag to text, with doeTable turned into a JSON
     * string under "table"; any other DoE child is read as the UID of an output parameter.
     * Optimizer: design variables become outputs, and objective and constraint variables become
     * inputs, each typed by its element name. Other block types add nothing here.
     */
    private void createOptionalExecutableBlockComponentContent(Element elt, ExecutableBlockComponentImpl component)
        throws SchemaParsingException {
        ExecutableBlockType type = component.getExecutableBlockType();
        NodeList children = elt.getChildNodes();
        switch (type) {
        case DOE:
            if (elt.getNodeName().equals("settings")) {
                Map<String, Object> doeSettings = new HashMap<>();
                for (int i = 0; i < children.getLength(); i++) {
                    Node node = children.item(i);
                    if (node.getNodeType() == Element.ELEMENT_NODE) {
                        Element childElement = (Element) node;
                        if ("doeTable".equals(childElement.getNodeName())) {
                            doeSettings.put("table", parseDoeTable(childElement));
                        } else {
                            doeSettings.put(childElement.getNodeName(), childElement.getTextContent());
                        }
                    }
                }
                component.addMetaDatum("settings", doeSettings);
            } else {
                component.addExecutableBlockComponentOutput(
                    parameterFactory.getOrCreateSchemaParameterImpl(elt.getTextContent(), SchemaDesignParameterType.DEFAULT));
            }
            break;
        case OPTIMIZER:
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if (node.getNodeType() == Element.ELEMENT_NODE) {
                    Element childElement = (Element) node;
                    if (childElement.getNodeName().equals(SchemaDesignParameterType.DESIGN_VARIABLE.getName())) {
                        SchemaParameterImpl newSchemaParameter = parameterFactory.getOrCreateSchemaParameterImpl(
                            childElement.getTextContent(),
                            SchemaDesignParameterType.valueOfElementName(childElement.getNodeName()));
                        component.addExecutableBlockComponentOutput(newSchemaParameter);
                    } else if ((childElement.getNodeName().equals(SchemaDesignParameterType.OBJECTIVE_VARIABLE.getName()))
                        || (childElement.getNodeName().equals(SchemaDesignParameterType.CONSTRAINT_VARIABLE.getName()))) {
                        String parameterUID = childElement.getTextContent().trim();
                        // references to consistency constraint variables are cut down to the part from the first '/'
                        if (parameterUID.contains(SchemaDesignParameterType.CONSISTENCY_CONSTRAINT_VARIABLE.getName())) {
                            // The UID is cut at its first '/', which is kept. For example, "ab/cd"
                            // becomes "/cd".
                            parameterUID = parameterUID.substring(parameterUID.indexOf('/'));
                        }
                        SchemaParameterImpl newSchemaParameter = parameterFactory.getOrCreateSchemaParameterImpl(
                            parameterUID,
                            SchemaDesignParameterType.valueOfElementName(childElement.getNodeName()));
                        component.addExecutableBlockComponentInput(newSchemaParameter);
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Copies each optimizer setting present as raw text under a snake_case key, for example
     * maximumIterations to "maximum_iterations". Each tag may appear at most once.
     */
    private void parseOptimizerSettings(Element settings, ExecutableBlockComponentImpl component)
        throws SchemaParsingException {
        Element maximumIterations = getChildOrNullByTagName(settings, "maximumIterations");
        if (maximumIterations != null) {
            component.addMetaDatum("maximum_iterations", maximumIterations.getTextContent());
        }
        Element algorithm = getChildOrNullByTagName(settings, "algorithm");
        if (algorithm != null) {
            component.addMetaDatum("algorithm", algorithm.getTextContent());
        }
        Element applyScaling = getChildOrNullByTagName(settings, "applyScaling");
        if (applyScaling != null) {
            component.addMetaDatum("apply_scaling", applyScaling.getTextContent());
        }
        Element maximumFunctionEvaluations = getChildOrNullByTagName(settings, "maximumFunctionEvaluations");
        if (maximumFunctionEvaluations != null) {
            component.addMetaDatum("maximum_function_evaluations", maximumFunctionEvaluations.getTextContent());
        }
        Element constraintTolerance = getChildOrNullByTagName(settings, "constraintTolerance");
        if (constraintTolerance != null) {
            component.addMetaDatum("constraint_tolerance", constraintTolerance.getTextContent());
        }
        Element convergenceTolerance = getChildOrNullByTagName(settings, "convergenceTolerance");
        if (convergenceTolerance != null) {
            component.addMetaDatum("convergence_tolerance", convergenceTolerance.getTextContent());
        }
    }

    /**
     * Converger settings keep their element names as meta data keys, unlike the renamed optimizer
     * keys above.
     */
    private void parseConvergerSettings(Element settings, ExecutableBlockComponentImpl component)
        throws SchemaParsingException {
        Element lastIterationsToConsider = getChildOrNullByTagName(settings, "lastIterationsToConsider");
        if (lastIterationsToConsider != null) {
            component.addMetaDatum("lastIterationsToConsider", lastIterationsToConsider.getTextContent());
        }
        Element maximumIterations = getChildOrNullByTagName(settings, "maximumIterations");
        if (maximumIterations != null) {
            component.addMetaDatum("maximumIterations", maximumIterations.getTextContent());
        }
        Element convergenceToleranceRelative = getChildOrNullByTagName(settings, "convergenceToleranceRelative");
        if (convergenceToleranceRelative != null) {
            component.addMetaDatum("convergenceToleranceRelative", convergenceToleranceRelative.getTextContent());
        }
        Element convergenceToleranceAbsolute = getChildOrNullByTagName(settings, "convergenceToleranceAbsolute");
        if (convergenceToleranceAbsolute != null) {
            component.addMetaDatum("convergenceToleranceAbsolute", convergenceToleranceAbsolute.getTextContent());
        }
    }

    /**
     * Builds the DoE custom table as JSON with one inner list per experiment, its values ordered
     * by the natural order of parameter UID. Example: rows p2 {0:1.0, 1:2.0} and p1 {0:3.0, 1:4.0}
     * are sorted to p1, p2 and give [[3.0,1.0],[4.0,2.0]].
     */
    private String parseDoeTable(Element doeElement) throws SchemaParsingException {
        Map<String, Double[]> doeTable = new HashMap<>();
        List<Element> tableRows = getChildrenByTagName(doeElement, "tableRow");
        for (Element tableRow : tableRows) {
            // A second row with the same relatedParameterUID replaces the first one in the map.
            String relatedParameterUID = tableRow.getAttribute("relatedParameterUID");
            List<Element> tableElements = getChildrenByTagName(tableRow, "tableElement");
            // The array is sized by the number of tableElements, so the experimentIDs of a row
            // must be exactly 0 to n-1. A repeated ID leaves a slot empty, which the null check
            // below reports.
            Double[] values = new Double[tableElements.size()];
            for (Element tableElement : tableElements) {
                // Non-integer experimentID text throws NumberFormatException, and a non-numeric
                // value below throws it too; both pass through as runtime exceptions.
                int index = Integer.parseInt(tableElement.getAttribute("experimentID"));
                if ((index < 0) || (index >= tableElements.size())) {
                    throw new SchemaParsingException("The DoE custom table contains an invalid experimentID.");
                }
                values[index] = Double.parseDouble(tableElement.getTextContent());
            }
            for (Double value : values) {
                if (value == null) {
                    throw new SchemaParsingException(StringUtils.format(
                        "The DoE custom table is missing values for paramter %s.", relatedParameterUID));
                }
            }
            doeTable.put(relatedParameterUID, values);
        }
        int numExperiments = NUM_EXPERIMENTS_UNINITIALIZED_MARKER;
        // Every parameter must define the same number of experiments; the first row seen sets the
        // expected count.
        for (Double[] values : doeTable.values()) {
            if (numExperiments == NUM_EXPERIMENTS_UNINITIALIZED_MARKER) {
                numExperiments = values.length;
            } else {
                if (numExperiments != values.length) {
                    throw new SchemaParsingException(
                        "The DoE custom table defines not the same number of experiments for each parameter!");
                }
            }
        }
        List<List<Double>> sortedTableValues = new ArrayList<>(numExperiments);
        List<String> parametersSorted = new LinkedList<>(doeTable.keySet());
        parametersSorted.sort(null);
        // Transposes the per-parameter arrays into rows per experiment.
        for (int i = 0; i < numExperiments; i++) {
            List<Double> experimentValues = new ArrayList<>(parametersSorted.size());
            for (String parameter : parametersSorted) {
                experimentValues.add(doeTable.get(parameter)[i]);
            }
            sortedTableValues.add(experimentValues);
        }
        try {
            ObjectMapper mapper = JsonUtils.getDefaultObjectMapper();
            return mapper.writeValueAsString(sortedTableValues);
        } catch (IOException e) {
            throw new SchemaParsingException("Unable to transform the DoE custom table into the necessary format.");
        }
    }

    /**
     * Sets one problem-formulation or DoE value per child element. Unknown tags are ignored. The
     * DoE values are passed on as strings, unconverted.
     */
    private void createProblemFormulation(Element elt) {
        String content = elt.getTextContent();
        switch (elt.getNodeName()) {
        case "mdaoArchitecture":
            problemFormulationBuilder = problemFormulationBuilder.mdaoArchitecture(content);
            break;
        case "convergerType":
            problemFormulationBuilder = problemFormulationBuilder.convergerType(content);
            break;
        case "executableBlocksOrder":
            // Splits list text such as "['A', 'B']" on commas, then removes every quote and
            // bracket and trims, giving {"A", "B"}. Those characters are removed inside names as
            // well.
            String[] tempBlockOrder = content.split(",");
            String[] blockOrder = new String[tempBlockOrder.length];
            int blockIndex = 0;
            for (String block : tempBlockOrder) {
                String newBlock = block.replace("'", "").replace("[", "").replace("]", "").trim();
                blockOrder[blockIndex] = newBlock;
                blockIndex++;
            }
            problemFormulationBuilder = problemFormulationBuilder.executableBlocksOrder(blockOrder);
            break;
        case "doeMethod":
            doeSettingsBuilder = doeSettingsBuilder.doeMethod(content);
            break;
        case "doeSeed":
            doeSettingsBuilder = doeSettingsBuilder.doeSeed(content);
            break;
        case "doeRuns":
            doeSettingsBuilder = doeSettingsBuilder.doeRuns(content);
            break;
        case "allowUnconvergedCouplings":
            problemFormulationBuilder = problemFormulationBuilder
                .allowUnconvergedCouplings(Boolean.parseBoolean(content));
            break;
        default:
        }
    }

    /**
     * Delegates to processGraphElements for the workflow element's children.
     */
    private void createWorkflow(Element elt, CMDOWSDataModel model, List<Element> postProcessList) throws SchemaParsingException {
        processGraphElements(elt, model, postProcessList);
    }

    /**
     * Reads the workflow's children. The problemDefinitionUID becomes the workflow name with ".wf"
     * appended. The dataGraph and processGraph sections are parsed, and a section that reports a
     * failure is queued for the second pass. The flag keeps its last value across children.
     */
    private void processGraphElements(Element elt, CMDOWSDataModel model, List<Element> postProcessList)
        throws SchemaParsingException {
        boolean doPostProcessing = false;
        if (elt.hasChildNodes()) {
            NodeList children = elt.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element childElement = (Element) childNode;
                switch (childElement.getNodeName()) {
                case "problemDefinitionUID":
                    model.setWorkflowName(childElement.getTextContent() + ".wf");
                    break;
                case "dataGraph":
                    doPostProcessing = !processGraphElements(childElement, model, true, DataGraphNode.class);
                    break;
                case "processGraph":
                    doPostProcessing = !processProcessGraphElements(childElement, model);
                    break;
                default:
                    break;
                }
                if (doPostProcessing) {
                    postProcessList.add(childElement);
                }
            }
        }
    }

    /**
     * The nodes section must come before metadata. Loop parsing reads the step numbers that
     * processPosNodes assigns, so metadata is skipped when the edges or the position data could not
     * be applied.
     */
    private boolean processProcessGraphElements(Element elt, CMDOWSDataModel model) throws SchemaParsingException {
        // ANDed over all sections, so a failing edges or nodes section makes the whole
        // processGraph report failure and be queued and parsed again from the start.
        boolean processingCompleted = true;
        if (elt.hasChildNodes()) {
            NodeList children = elt.getChildNodes();
            int numChildren = children.getLength();
            for (int i = 0; i < numChildren; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element childElt = (Element) childNode;
                switch (childElt.getNodeName()) {
                case "edges":
                    processingCompleted &= processGraphElements(childElt, model, true, ProcessGraphNode.class);
                    break;
                case "nodes":
                    if (childElt.hasChildNodes()) {
                        // Positions are first gathered into a map keyed by referenceUID and only
                        // then applied, so a malformed entry without a diagonalPosition is dropped
                        // before it reaches a node.
                        Map<String, Integer[]> posMap = new HashMap<>();
                        extractDiagonalPosition(childElt, posMap);
                        processingCompleted &= processPosNodes(posMap);
                    }
                    break;
                case "metadata":
                    if (processingCompleted) {
                        parseMetaData(childElt, model);
                    }
                    break;
                default:
                    break;
                }
            }
        }
        return processingCompleted;
    }

    /**
     * Only direct element children with exactly this tag, in document order; it returns an empty
     * list when none match.
     */
    private List<Element> getChildrenByTagName(Element parent, String tag) {
        List<Element> result = new LinkedList<>();
        NodeList childNodes = parent.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if ((child.getNodeType() == Node.ELEMENT_NODE) && tag.equals(child.getNodeName())) {
                result.add((Element) child);
            }
        }
        return result;
    }

    /**
     * Strict form: zero or several matches both raise SchemaParsingException.
     */
    private Element getChildByTagName(Element parent, String tag) throws SchemaParsingException {
        List<Element> childNodes = getChildrenByTagName(parent, tag);
        if (childNodes.size() != 1) {
            throw new SchemaParsingException(StringUtils.format(
                "Expected a single child with tag %s for parent %s", tag, parent.getNodeName()));
        }
        return childNodes.get(0);
    }

    /**
     * Lenient form: a missing child gives null, while duplicates still raise
     * SchemaParsingException.
     */
    private Element getChildOrNullByTagName(Element parent, String tag) throws SchemaParsingException {
        List<Element> childNodes = getChildrenByTagName(parent, tag);
        if (childNodes.size() > 1) {
            throw new SchemaParsingException(StringUtils.format(
                "Expected a single child with tag %s for parent %s", tag, parent.getNodeName()));
        }
        if (childNodes.size() == 0) {
            return null;
        }
        return childNodes.get(0);
    }

    /**
     * Requires exactly one loopNesting under metadata and one loopElements under it; the outermost
     * loops get level 1.
     */
    private void parseMetaData(Element metaDataNode, CMDOWSDataModel model) throws SchemaParsingException {
        Element loopNestingElement = getChildByTagName(metaDataNode, "loopNesting");
        Element loopElementsElement = getChildByTagName(loopNestingElement, "loopElements");
        parseLoopElements(loopElementsElement, 1, model);
    }

    /**
     * Assigns the loop and widens its highest block position. After the driver and all members
     * have passed through here, it holds the largest position among them, or the starting value if
     * that is higher.
     */
    private void setLoopForNodeAndAdaptLoop(ProcessGraphNode node, CMDOWSGraphLoop loop) {
        node.setLoop(loop);
        if (loop.getHighestBlockPosition() < node.getPosition()) {
            loop.setHighestBlockPosition(node.getPosition());
        }
    }

    /**
     * One CMDOWSGraphLoop per loopElement. It takes its step and converger step numbers from the
     * driver node named by relatedUID, and the loop is registered in the model. Listed function
     * elements join the loop, and nested loopElements are parsed one level deeper, for example 1,
     * then 2, then 3.
     */
    private void parseLoopElements(Element loopElements, int loopLevel, CMDOWSDataModel model) throws SchemaParsingException {
        List<Element> loopElementList = getChildrenByTagName(loopElements, "loopElement");
        for (Element loopElement : loopElementList) {
            String loopDriverNode = loopElement.getAttribute("relatedUID");
            ProcessGraphNode driverNode = graphNodeFactory.getOrCreateProcessGraphNode(loopDriverNode, null);
            // The step numbers come from processPosNodes, which is why position data must be
            // applied before this runs.
            int stepNo = driverNode.getStepNumber();
            int convNo = driverNode.getConvergerStepNumber();
            CMDOWSGraphLoop loop = new CMDOWSGraphLoop(stepNo, convNo, loopDriverNode);
            setLoopForNodeAndAdaptLoop(driverNode, loop);
            loop.setLoopLevel(loopLevel);
            model.addLoop(loop);
            Element functionElements = getChildOrNullByTagName(loopElement, "functionElements");
            if (functionElements != null) {
                List<Element> functionElementList = getChildrenByTagName(functionElements, "functionElement");
                for (Element functionElement : functionElementList) {
                    String nodeId = functionElement.getTextContent();
                    ProcessGraphNode node = graphNodeFactory.getOrCreateProcessGraphNode(nodeId, null);
                    // setLoop overwrites, and nested loops are parsed after the outer members. A
                    // node listed at two levels therefore ends up in the inner loop.
                    setLoopForNodeAndAdaptLoop(node, loop);
                }
            }
            Element nestedLoopElements = getChildOrNullByTagName(loopElement, "loopElements");
            if (nestedLoopElements != null) {
                parseLoopElements(nestedLoopElements, loopLevel + 1, model);
            }
        }
    }

    /**
     * Writes each collected position triple onto its process node: index 0 is the diagonal
     * position, 1 the process step and 2 the converger step. It returns false as soon as the
     * factory yields no node.
     */
    private boolean processPosNodes(Map<String, Integer[]> posMap) throws SchemaParsingException {
        for (Map.Entry<String, Integer[]> entry : posMap.entrySet()) {
            ProcessGraphNode node = graphNodeFactory.getOrCreateProcessGraphNode(entry.getKey(), null);
            if (node == null) {
                return false;
            }
            node.setDiagonalPosition(entry.getValue()[0]);
            node.setProcessStepNumber(entry.getValue()[1]);
            node.setConvergerStepNumber(entry.getValue()[2]);
        }
        return true;

    }

    /**
     * Recursively collects one entry per element that has both a referenceUID and a numeric
     * diagonalPosition child. Unknown children are searched with their own local values, so each
     * node element of the nodes section forms its own entry.
     */
    private void extractDiagonalPosition(Element elt, Map<String, Integer[]> posMap) {
        String referenceUID = null;
        Integer pos = null;
        Integer procStep = null;
        // The converger step defaults to 0 when absent or non-numeric, whereas a missing process
        // step stays null.
        Integer convStep = 0;
        for (int i = 0; i < elt.getChildNodes().getLength(); i++) {
            Node child = elt.getChildNodes().item(i);
            if (child.getNodeType() == Element.ELEMENT_NODE) {
                Element childElement = (Element) child;
                if (childElement.getNodeName().equals("diagonalPosition")) {
                    if (NumberUtils.isNumber(childElement.getTextContent())) {
                        pos = Integer.parseInt(childElement.getTextContent());
                    }
                } else if (childElement.getNodeName().equals("processStepNumber")) {
                    if (NumberUtils.isNumber(childElement.getTextContent())) {
                        procStep = Integer.parseInt(childElement.getTextContent());
                    }
                } else if (childElement.getNodeName().equals("convergerStepNumber")) {
                    if (NumberUtils.isNumber(childElement.getTextContent())) {
                        convStep = Integer.parseInt(childElement.getTextContent());
                    }
                } else if (childElement.getNodeName().equals("referenceUID")) {
                    referenceUID = childElement.getTextContent();
                } else {
                    extractDiagonalPosition(childElement, posMap);
                }
            }
        }
        // An element missing either value adds nothing; a repeated referenceUID overwrites the
        // earlier entry.
        if ((referenceUID != null) && (pos != null)) {
            posMap.put(referenceUID, new Integer[] { pos, procStep, convStep });
        }
    }

    /**
     * Recursive edge reader. An element with a from-UID and a to-UID child is one edge, and other
     * children are searched deeper. Each UID is resolved first as a parameter, then as a block,
     * and an unresolved UID makes the method return false so the section is queued. Data-graph
     * edges link the two nodes in both directions. Process-graph edges must join two executable
     * blocks.
     */
    private boolean processGraphElements(Element elt, CMDOWSDataModel model,
        boolean continueWithRecursion, Class<? extends SchemaGraphNode<?>> clazz) throws SchemaParsingException {
        // Once one edge in a subtree fails, every later sibling passed this flag returns false at
        // once, so the rest of that section waits for the second pass.
        if (!continueWithRecursion) {
            return false;
        }
        if (elt.hasChildNodes()) {
            NodeList children = elt.getChildNodes();
            String fromUID = null;
            String toUID = null;
            for (int i = 0; i < children.getLength(); i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element childElement = (Element) childNode;
                String nodeName = childElement.getNodeName();
                String content = childElement.getTextContent();
                switch (nodeName) {
                case "fromParameterUID":
                case "fromExecutableBlockUID":
                    fromUID = content.trim();
                    break;
                case "toExecutableBlockUID":
                case "toParameterUID":
                    toUID = content.trim();
                    break;
                default:
                    // Passing the running flag down is what makes a single failure skip the
                    // remaining siblings.
                    continueWithRecursion = processGraphElements(childElement, model, continueWithRecursion, clazz);
                    break;
                }
            }
            // An element lacking either endpoint is a container, not an edge, and reports what its
            // children returned.
            if ((fromUID == null) || (toUID == null)) {
                return continueWithRecursion;
            }

            Object fromNodeContent = null;
            if (parameterFactory.isParameterUIDExistent(fromUID)) {
                fromNodeContent = parameterFactory.getOrCreateSchemaParameterImpl(fromUID,
                    SchemaDesignParameterType.DEFAULT);
            } else if (execBlockFactory.isExecBlockUIDExistent(fromUID)) {
                fromNodeContent = execBlockFactory.getExecutableBlock(fromUID);
            }
            if (fromNodeContent == null) {
                return false;
            }
            // Only the source of an edge is registered in the model's graph map; a target joins
            // the map only when it is the source of another edge.
            if (clazz.equals(DataGraphNode.class)) {
                model.addNodeToDataGraph(fromUID, graphNodeFactory.getOrCreateDataGraphNode(fromUID,
                    fromNodeContent));
            } else if (clazz.equals(ProcessGraphNode.class)) {
                ExecutableBlock block = null;
                if (fromNodeContent instanceof ExecutableBlock) {
                    block = (ExecutableBlock) fromNodeContent;
                } else {
                    throw new SchemaParsingException("Tried to add malicious node to process graph.");
                }
                model.addNodeToProcessGraph(fromUID,
                    graphNodeFactory.getOrCreateProcessGraphNode(fromUID, block));
            }
            Object toNodeContent = null;
            if (parameterFactory.isParameterUIDExistent(toUID)) {
                toNodeContent = parameterFactory.getOrCreateSchemaParameterImpl(toUID,
                    SchemaDesignParameterType.DEFAULT);
            } else if (execBlockFactory.isExecBlockUIDExistent(toUID)) {
                toNodeContent = execBlockFactory.getExecutableBlock(toUID);
            }
            if (toNodeContent == null) {
                return false;
            }
            if (clazz.equals(DataGraphNode.class)) {
                DataGraphNode fromNode = graphNodeFactory.getOrCreateDataGraphNode(fromUID,
                    fromNodeContent);
                fromNode.addAdjacencyToNode(graphNodeFactory.getOrCreateDataGraphNode(toUID, toNodeContent));
                graphNodeFactory.getOrCreateDataGraphNode(toUID, toNodeContent).addParentAdjacencyToNode(fromNode);
            } else if (clazz.equals(ProcessGraphNode.class)) {
                ProcessGraphNode fromNode = graphNodeFactory.getOrCreateProcessGraphNode(fromUID,
                    (ExecutableBlock) fromNodeContent);
                if (toNodeContent instanceof ExecutableBlock) {
                    fromNode.addAdjacencyToNode(graphNodeFactory.getOrCreateProcessGraphNode(toUID,
                        (ExecutableBlock) toNodeContent));
                    graphNodeFactory.getOrCreateProcessGraphNode(toUID, (ExecutableBlock) toNodeContent)
                        .addParentAdjacencyToNode(fromNode);
                } else {
                    throw new SchemaParsingException("Tried to add malicious node to process graph.");
                }
            } else {
                throw new SchemaParsingException("Inconsisten graph schema.");
            }
            // A resolved edge reports success to its parent.
            continueWithRecursion = true;
        }
        return continueWithRecursion;
    }

    /**
     * Stores the uID only on the section's own top-level element; the handlers for deeper children
     * then read it back through getUIDAttribute.
     */
    private void addNodeUIDToStatesAdditionalInformation(CMDOWSParsingState state, Element elt,
        String toplevelNode) {
        if (elt.getNodeName().equals(toplevelNode)) {
            state.addAdditionalInformation("uID", elt.getAttribute("uID"));
        }
    }

    /**
     * Fills one design competence or mathematical function block, found by the uID stored for the
     * enclosing section. Every child element fetches the block from the factory before the switch,
     * even a child the switch ignores.
     */
    private void createDesignCompetenceOrMathematicalFunction(Element root,
        CMDOWSParsingState state, ExecutableBlockType type) throws SchemaParsingException {
        String content = root.getTextContent().trim();
        String nodeName = root.getNodeName().trim();
        String uid = getUIDAttribute(root, state);
        ExecutableBlockComponentImpl execBlock = execBlockFactory.getOrCreateExecutableBlockComponentImpl(uid, type);
        switch (nodeName) {
        case "input":
            SchemaDesignParameter parameter = null;
            String inputEquationLabel = null;
            // The last parameterUID and equationLabel among the children win if either is
            // repeated.
            for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                Node child = root.getChildNodes().item(i);
                if (child.getNodeType() == Element.ELEMENT_NODE) {
                    Element childElement = (Element) child;
                    if (childElement.getNodeName().trim().equals("parameterUID")) {
                        parameter = parameterFactory.getOrCreateSchemaParameterImpl(childElement.getTextContent().trim(),
                            SchemaDesignParameterType.DEFAULT);
                    } else if (childElement.getNodeName().trim().equals("equationLabel")) {
                        inputEquationLabel = childElement.getTextContent().trim();
                    }
                }
            }
            execBlock.addExecutableBlockComponentInput(parameter);
            if ((parameter != null) && (inputEquationLabel != null)) {
                // Labels from all inputs of a block share one map under "equationLabel", keyed by
                // parameter UID and created on first use.
                @SuppressWarnings("unchecked") Map<String, String> equationLabel = (Map<String, String>) execBlock.getMetaData().get("equationLabel");
                if (equationLabel == null) {
                    equationLabel = new HashMap<>();
                    execBlock.addMetaDatum("equationLabel", equationLabel);
                }
                equationLabel.put(parameter.getUID(), inputEquationLabel);

            }
            break;
        case "output":
            SchemaParameterImpl outputParameter = null;
            // Collects the equation set for one output. "uID" comes from an equationsUID child or
            // from the uID attribute of an equations element, and each language-tagged equation is
            // stored under its language. For example, equations uID "eq1" with a Python equation
            // "a*b" and parameterUID "/y" gives /y the map {uID: eq1, Python: a*b}.
            Map<String, String> equationMap = new HashMap<>();
            for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                Node rootChild = root.getChildNodes().item(i);
                if ((rootChild.getNodeType() == Element.ELEMENT_NODE)
                    && rootChild.getNodeName().equals("equationsUID")) {
                    // Takes the first child node's value as is, so the UID text is not trimmed
                    // here.
                    equationMap.put("uID", rootChild.getFirstChild().getNodeValue());
                }
                if ((rootChild.getNodeType() == Element.ELEMENT_NODE)
                    && rootChild.getNodeName().equals("equations")) {
                    equationMap.put("uID", rootChild.getAttributes().getNamedItem("uID").getNodeValue());
                    for (int j = 0; j < rootChild.getChildNodes().getLength(); j++) {
                        Node child = rootChild.getChildNodes().item(j);
                        if (child.getNodeType() == Element.ELEMENT_NODE) {
                            Element childElement = (Element) child;
                            if (childElement.getNodeName().equals("equation")
                                && (childElement.getAttribute("language") != null)) {
                                equationMap.put(childElement.getAttribute("language"), childElement.getTextContent());
                            }
                        }
                    }
                } else if (rootChild.getNodeName().trim().equals("parameterUID")) {
                    outputParameter = parameterFactory.getOrCreateSchemaParameterImpl(rootChild.getTextContent().trim(),
                        SchemaDesignParameterType.DEFAULT);
                }
            }
            // Without a parameterUID the collected equations are discarded and no output is added.
            if (outputParameter != null) {
                outputParameter.addAdditionalInformationElement("equations", equationMap);
                execBlock.addExecutableBlockComponentOutput(outputParameter);
            }
            break;
        case "version":
            execBlock.setVersion(content);
            break;
        case "functionType":
            execBlock.addMetaDatum("functionType", MathematicalFunctionType.getEnum(content));
            break;
        case "ID":
            execBlock.setID(content);
            break;
        case "label":
            execBlock.setName(content);
            break;
        case "metadata":
            createTopLevelMetaData(root, execBlock);
            break;
        default:
            break;
        }
    }

    /**
     * Each direct child of the metadata element becomes one meta datum named by its tag, with its
     * value built by createMetaData.
     */
    private void createTopLevelMetaData(Element root, ExecutableBlockComponentImpl competence) throws SchemaParsingException {
        if (root.hasChildNodes()) {
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element childElement = (Element) child;
                    competence.addMetaDatum(childElement.getNodeName(),
                        createMetaData(childElement));
                }
            }
        }
    }

    /**
     * Converts an element tree into nested maps. An element with only one text child gives its
     * trimmed text. Element children become map entries keyed by their uID attribute if present,
     * otherwise by tag, and equal keys overwrite. An empty element gives null. For example, a with
     * b "1" and c uID "x" holding d "2" gives {b: "1", x: {d: "2"}}.
     */
    private Object createMetaData(Element root) throws SchemaParsingException {
        if (root.hasChildNodes()) {
            NodeList children = root.getChildNodes();
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Element.ELEMENT_NODE) {
                    Element childElement = (Element) child;
                    Object obj = createMetaData(childElement);
                    if (child.hasAttributes() && (child.getAttributes().getNamedItem("uID") != null)) {
                        map.put(child.getAttributes().getNamedItem("uID").getTextContent(), obj);
                    } else {
                        map.put(childElement.getNodeName(), obj);
                    }
                } else if (children.getLength() == 1) {
                    return child.getTextContent().trim();
                }
            }
            return map;
        }
        return null;

    }

    /**
     * Applies one child of a parameter section to the parameter named by the section's stored uID.
     * Label and name both set the name. Children with other tags still register the parameter but
     * change nothing.
     */
    private void createParameters(Element root, CMDOWSParsingState state) throws SchemaParsingException {
        String content = root.getTextContent();
        String uid = getUIDAttribute(root, state);
        String nodeName = root.getNodeName();
        SchemaParameterImpl param = parameterFactory.getOrCreateSchemaParameterImpl(uid, SchemaDesignParameterType.DEFAULT);
        if (nodeName.equals("label") || nodeName.equals("name")) {
            param.setName(content);
        } else if (nodeName.equals("note")) {
            param.setNote(content);
        } else if (nodeName.equals("description")) {
            param.setDescription(content);
        }
    }

    private String getUIDAttribute(Element elt, CMDOWSParsingState state) throws SchemaParsingException {
        String nodeName = elt.getNodeName().trim();
        if (nodeName == null) {
            throw new SchemaParsingException(NODE_NAME_CANNOT_BE_NULL_MSG);
        }
        // Returns the uID stored by addNodeUIDToStatesAdditionalInformation; a non-String value
        // fails with ClassCastException.
        return (String) state.getAdditionalStateInformation("uID");
    }

    /**
     * Sets one header field per child element. fileVersion and cmdowsVersion must be numeric,
     * organization is passed on as its child nodes, and unknown tags are ignored.
     */
    private void createHeader(Element root) throws SchemaParsingException {
        String content = root.getTextContent();
        switch (root.getNodeName()) {
        case "fileVersion":
            schemaHeaderBuilder = schemaHeaderBuilder.fileVersion(getDoubleValueOfString(content));
            break;
        case "cmdowsVersion":
            schemaHeaderBuilder = schemaHeaderBuilder.schemaVersion(getDoubleValueOfString(content));
            break;
        case "creator":
            schemaHeaderBuilder = schemaHeaderBuilder.creator(content);
            break;
        case "description":
            schemaHeaderBuilder = schemaHeaderBuilder.description(content);
            break;
        case "timestamp":
            schemaHeaderBuilder = schemaHeaderBuilder.timestamp(content);
            break;
        case "organization":
            schemaHeaderBuilder = schemaHeaderBuilder.readOrganizations(root.getChildNodes());
            break;
        default:

        }
    }

    /**
     * Validates with NumberUtils before parsing. For example, "3.2" gives 3.2, while "v3" raises
     * SchemaParsingException.
     */
    private Double getDoubleValueOfString(String content) throws SchemaParsingException {
        if (NumberUtils.isNumber(content)) {
            return Double.parseDouble(content);
        } else {
            throw new SchemaParsingException("File version of the cmdows file is not a numeric value!");
        }
    }
}
