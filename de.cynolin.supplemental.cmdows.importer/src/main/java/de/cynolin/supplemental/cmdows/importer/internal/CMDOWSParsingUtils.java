/*
 * Holds only public static final String constants and a private constructor, with no methods, so
 * other code reads each value directly as a key when parsing CMDOWS files. No state is shared
 * beyond these fixed texts, and no call order applies. The values mix camel case, lower case and
 * upper case, so every lookup must use the exact spelling held here.
 */
package de.cynolin.supplemental.cmdows.importer.internal;

/**
 * Util class with constants for parsing CMDOWS files.
 * 
 *
 */
public final class CMDOWSParsingUtils {

    /**
     * Every field is a static final String literal, so the compiler copies its value into each
     * class that reads it. After changing a value, recompile those classes too, or they keep the
     * old text.
     */
    public static final String CHILD_PARSING_SCOPE = "childParsingScope";
    
    /**
     * The value is the short form "paramScope", not "parameterScope", and it differs from
     * PARAMETER below, so a lookup by one never finds an entry stored under the other.
     */
    public static final String PARAMETER_SCOPE = "paramScope";
    
    /**
     * Only the word "Function" sets this apart from CONSISTENCY_CONSTRAINT_VALUE and its plural
     * further down, so choosing the wrong one of these still compiles.
     */
    public static final String CONSISTENCY_CONSTRAINT_FUNCTION = "consistencyConstraintFunction";

    /**
     * Same text as the root command of CMDOWSParsingCommandPlugin. The two are separate literals,
     * so changing one leaves the other unchanged.
     */
    public static final String ROOT_NODE = "cmdows";

    /**
     * Several values here repeat node names held in CMDOWSNodeType, such as header, parameter,
     * workflow and designCompetence. Those are separate literals, so a renamed value has to be
     * changed in both places.
     */
    public static final String HEADER = "header";

    /**
     * The constants from here down to TIMESTAMP sit directly below HEADER, but nothing in this
     * class ties them together; that grouping exists only in the code that reads them.
     */
    public static final String DESCRIPTION = "description";

    public static final String CREATOR = "creator";
    
    public static final String FILE_VERSION = "fileVersion";

    public static final String CMDOWS_VERSION = "cmdowsVersion";

    public static final String ORGANIZATION = "organization";

    public static final String TIMESTAMP = "timestamp";

    /**
     * Many values come in plural and singular pairs that differ by a trailing "s", such as UPDATES
     * and UPDATE. Both are plain strings, so swapping the two compiles and simply fails to match.
     */
    public static final String UPDATES = "updates";

    public static final String UPDATE = "update";
    
    public static final String DESIGN_COMPETENCES = "designCompetences";
    
    public static final String MATHEMATICAL_FUNCTIONS = "mathematicalFunctions";

    public static final String DESIGN_COMPETENCE = "designCompetence";

    public static final String MATHEMATICAL_FUNCTION = "mathematicalFunction";

    /**
     * The value is all lower case, "metadata", while the constant name splits the word, so
     * comparing with "metaData" would not match.
     */
    public static final String META_DATA = "metadata";

    /**
     * Holds the same text as NAME below. The two are independent constants, so changing one does
     * not change the other.
     */
    public static final String DESIGN_COMPETENCE_NAME = "name";

    public static final String DESIGN_COMPETENCE_INPUTS = "inputs";

    public static final String DESIGN_COMPETENCE_INPUT = "input";

    public static final String DESIGN_COMPETENCE_OUTPUTS = "outputs";

    public static final String DESIGN_COMPETENCE_OUTPUT = "output";
    
    /**
     * The value is just "note", with none of the "input" prefix that the constant name carries.
     */
    public static final String DESIGN_COMPETENCE_INPUT_NOTE = "note";
    
    public static final String PARAMETERS = "parameters";

    /**
     * The value ends in upper-case "UID", unlike UID_ATTRIBUTE_STRING, whose value is "uID"; the
     * two spellings are not equal.
     */
    public static final String PARAMETER_UID = "parameterUID";

    public static final String PARAMETER = "parameter";

    /**
     * The value is mixed case, and Java string equality is case-sensitive, so "uid" or "UID" would
     * not equal it.
     */
    public static final String UID_ATTRIBUTE_STRING = "uID";

    /**
     * This differs from MDO_ARCHITECTURE further down by one letter only, "mdao" against "mdo",
     * and both constants exist side by side.
     */
    public static final String MDAO_ARCHITECTURE = "mdaoArchitecture";

    public static final String CONVERGER_TYPE = "convergerType";

    public static final String ALLOW_UNCONVERGED_COUPLINGS = "allowUnconvergedCouplings";

    /**
     * DOE and the three DOE_ constants after it all use the lower-case prefix "doe", so "DOE" in
     * any other case would not match them.
     */
    public static final String DOE = "doe";

    public static final String DOE_METHOD = "doeMethod";

    public static final String DOE_SEED = "doeSeed";

    public static final String DOE_RUNS = "doeRuns";

    public static final String LABEL = "label";

    public static final String PROBLEM_DEFINITION = "problemDefinition";
    
    public static final String PROBLEM_FORMULATION = "problemFormulation";

    public static final String PROBLEM_ROLES = "problemRoles";

    public static final String ARCHITECTURE_DEFINITION = "architectureDefinition";

    /**
     * Pairs with MDAO_ARCHITECTURE above; swapping the two compiles but reads a different key.
     */
    public static final String MDO_ARCHITECTURE = "mdoArchitecture";

    public static final String MDA_TYPE = "mdaType";

    public static final String EXECUTABLE_BLOCKS_ORDER = "executableBlocksOrder";

    public static final String EXECUTABLE_BLOCKS = "executableBlocks";

    public static final String PARAMETER_ROLES = "parameterRoles";

    public static final String DESIGN_VARIABLES = "designVariables";

    public static final String DESIGN_VARIABLE = "designVariable";

    public static final String NOMINAL_VALUE = "nominalValue";

    public static final String LOWER_BOUND = "lowerBound";

    public static final String UPPER_BOUND = "upperBound";

    public static final String OBJECTIVE_VARIABLES = "objectiveVariables";

    public static final String OBJECTIVE_VARIABLE = "objectiveVariable";

    public static final String CONSTRAINT_VARIABLES = "constraintVariables";

    public static final String CONSTRAINT_VARIABLE = "constraintVariable";

    public static final String CONSTRAINT_TYPE = "constraintType";

    public static final String REFERENCE_VALUE = "referenceValue";

    public static final String CONSISTENCY_VARIABLES = "consistencyVariables";

    public static final String CONSISTENCY_VARIABLE = "consistencyVariable";

    public static final String ARCHITECTURE_ELEMENTS = "architectureElements";

    public static final String ACTION_BLOCKS = "actionBlocks";

    public static final String COORDINATORS = "coordinators";

    public static final String COORDINATOR = "coordinator";

    /**
     * All upper case, unlike the camel-case values around it. A case-sensitive comparison with any
     * other spelling would not match.
     */
    public static final String COOR = "COOR";

    /**
     * The value "converger" is separate from CONVERGER_TYPE, CONVERGER_FUNCTIONS and
     * CONVERGER_STEP_NUMBER, and is a prefix of each of them, so only an exact comparison tells
     * them apart.
     */
    public static final String CONVERGER = "converger";

    public static final String DIAGONAL_POSITION = "diagonalPosition";

    public static final String OPTIMIZERS = "optimizers";

    public static final String OPTIMIZER = "optimizer";

    /**
     * The four *_VARIABLE_UID values after this one share the same "UID" ending; each is a
     * separate literal, so a change to one leaves the others as they are.
     */
    public static final String DESIGN_VARIABLE_UID = "designVariableUID";

    public static final String OBJECTIVE_VARIABLE_UID = "objectiveVariableUID";

    public static final String CONSTRAINT_VARIABLE_UID = "constraintVariableUID";

    public static final String CONSISTENCY_VARIABLE_UID = "consistencyVariableUID";

    public static final String OPTIMIZER_FUNCTIONS = "optimizerFunctions";

    public static final String OPTIMIZER_FUNCTION = "optimizerFunction";

    public static final String DESIGN_COMPETENCE_UID = "designCompetenceUID";

    public static final String CONVERGER_FUNCTIONS = "convergerFunctions";

    public static final String CONVERGER_FUNCTION = "convergerFunction";

    public static final String INITIAL_GUESS_DESIGN_VARIABLES = "initialGuessDesignVariables";

    public static final String INITIAL_GUESS_DESIGN_VARIABLE = "initialGuessDesignVariable";

    public static final String RELATED_PARAMETER_UID = "relatedParameterUID";

    public static final String FINAL_DESIGN_VARIABLES = "finalDesignVariables";

    public static final String FINAL_DESIGN_VARIABLE = "finalDesignVariable";

    public static final String FINAL_OUTPUT_VARIABLES = "finalOutputVariables";

    public static final String FINAL_OUTPUT_VARIABLE = "finalOutputVariable";

    public static final String MDA_COUPLING_VARIABLES = "mdaCouplingVariables";

    public static final String MDA_COUPLING_VARIABLE = "mdaCouplingVariable";

    public static final String INITIAL_GUESS_MDA_COUPLING_VARIABLES = "initialGuessMdaCouplingVariables";

    public static final String INITIAL_GUESS_MDA_COUPLING_VARIABLE = "initialGuessMdaCouplingVariable";

    public static final String FINAL_MDA_COUPLING_VARIABLES = "finalMdaCouplingVariables";

    public static final String FINAL_MDA_COUPLING_VARIABLE = "finalMdaCouplingVariable";

    public static final String CONSISTENCY_CONSTRAINT_VALUES = "consistencyConstraintValues";

    public static final String CONSISTENCY_CONSTRAINT_VALUE = "consistencyConstraintValue";

    /**
     * Holds the same text as the "workflow" node name mentioned above for CMDOWSNodeType; it is
     * only equal text, not a shared reference.
     */
    public static final String WORKFLOW = "workflow";

    public static final String PROBLEM_DEFINITION_UID = "problemDefinitionUID";
    
    public static final String DATA_GRAPH = "dataGraph";

    public static final String NAME = "name";

    public static final String EDGES = "edges";

    public static final String EDGE = "edge";

    /**
     * The FROM_ and TO_ values below differ only in their first word, so swapping a from key with
     * a to key compiles and reverses the meaning without any error.
     */
    public static final String FROM_EXECUTABLE_BLOCK_UID = "fromExecutableBlockUID";

    public static final String TO_EXECUTABLE_BLOCK_UID = "toExecutableBlockUID";

    public static final String FROM_PARAMETER_UID = "fromParameterUID";

    public static final String TO_PARAMETER_UID = "toParameterUID";

    public static final String PROCESS_GRAPH = "processGraph";

    public static final String NODES = "nodes";

    public static final String NODE = "node";

    public static final String REFERENCE_UID = "referenceUID";

    /**
     * Differs from CONVERGER_STEP_NUMBER below only in its first word; both end in "StepNumber".
     */
    public static final String PROCESS_STEP_NUMBER = "processStepNumber";

    public static final String CONVERGER_STEP_NUMBER = "convergerStepNumber";

	public static final String SETTINGS = "settings";

	public static final String EQUATION_LABEL = "equationLabel";

	/**
	 * EQUATION and EQUATIONS differ only by the final "s", while EQUATION_LABEL above holds its
	 * own value, "equationLabel".
	 */
	public static final String EQUATION = "equation";

	public static final String EQUATIONS = "equations";

	public static final String LANGUAGE = "language";

	/**
	 * The value "platformspecific" is all lower case, unlike the camel-case values around it, so
	 * "platformSpecific" would not equal it.
	 */
	public static final String PLATFORM_SPECIFIC = "platformspecific";

	public static final String MAXIMUM_ITERATIONS = "maximumIterations";
	
	/**
	 * Like every constant here, this is a fixed literal, and reading it has no side effects.
	 */
	public static final String FUNCTION_TYPE = "functionType";
	
    /**
     * Private and empty so this constants-only class is never instantiated. Together with final,
     * it also cannot be subclassed.
     */
    private CMDOWSParsingUtils() {

    }

}
