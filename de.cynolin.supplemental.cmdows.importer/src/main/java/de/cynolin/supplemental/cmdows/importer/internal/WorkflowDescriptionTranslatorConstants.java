package de.cynolin.supplemental.cmdows.importer.internal;

/**
 * Definition of constants to be used.
 */
public final class WorkflowDescriptionTranslatorConstants {

    /**
     * defined as a constant to make changes easier and more stable.
     */
    public static final String OPTIMIZER_DAKOTA_PACKAGE = "dakota";

    public static final String FINAL_TO_FORWARD = "finalToForward";

    public static final String INITIAL_CPACS_FILE_NAME_ENDING = "_start";

    public static final String TO_FORWARD = "toForward";

    public static final String START_TO_FORWARD = "startToForward";

    public static final String KEY_ENDPOINT_FILE_NAME = "endpointFileName";

    public static final String CPACS = "CPACS";

    public static final String OUT_SUFFIX = "-out";

    public static final String IN_SUFFIX = "-in";

    /**
     * The default is the zero of several possible constraint types. Only the DakotaOptimization knows all possible constraint types.
     */
    public static final String DEFAULT = "default";

    public static final String CPACS_INITIAL = "cpacs_in";

    public static final String CPACS_OUT = "cpacs_out";

    /**
     * Layout unit for every node. A block advances by this plus COMPONENT_MARGIN, 81 + 54 = 135,
     * and mergers are spaced three quarters of it apart, that is 60.
     */
    public static final int COMPONENT_SIZE = 81;

    /**
     * Gap added after each block so consecutive blocks do not overlap.
     */
    public static final int COMPONENT_MARGIN = 54;

    public static final String UPPER_BOUND = "maximum";

    public static final String LOWER_BOUND = "minimum";

    public static final String ZERO = "0";

    /**
     * String to define the less parameter.
     */
    public static final String LESS_CONSTRAINT = "<";

    /**
     * String to define the equal parameter.
     */
    public static final String EQUALITY_CONSTRAINT = "equal";

    /**
     * String to define the greater parameter.
     */
    public static final String GREATER_CONSTRAINT = ">";

    /**
     * String to define the referenceValue parameter.
     */
    public static final String REFERENCE_VALUE = "referenceValue";

    /**
     * String to define the constraint type parameter.
     */
    public static final String CONSTRAINT_TYPE = "constraintType";

    /**
     * String to define the parameter for the entry date.
     */
    public static final String CPACS_FILE_LOCATION = "CPACS-FILE-LOCATION";

    /**
     * String to define the file where the entry data is stored.
     */
    public static final String CPACS_INITIAL_XML = "CPACSInitial.xml";

    /**
     * String to define the used optimizer by the ModelCenter type workflows.
     */
    public static final String DAKOTA_COLINY_COBYLA = "Dakota Coliny COBYLA (Constraint Optimization By Linear Approximations)";

    /**
     * The name of merged file located during transmission in the merger.
     */
    public static final String COORDINATOR = "Coordinator";
    
    /**
     * Keyword for the version.
     */
    public static final String VERSION = "version";

    /**
     * Keyword to get to the Brics Search Paths.
     */
    public static final String BRICS_JOB = "jobSettings";

    /**
     * Keyword to get to the Brics Search Paths.
     */
    public static final String BRICS = "brics";

    /**
     * Keyword to get to the constraint operator.
     */
    public static final Object CONSTRAINT_OPERATOR = "constraintOperator";

    /**
     * Keyword to define a null value for an input node, if the uuid was not set.
     */
    public static final String INPUT_UID_NOT_DEFINED = "uuidNotDefined";

    /**
     * Only static constants are held here, so the private constructor prevents instances.
     */
    private WorkflowDescriptionTranslatorConstants() {
    }

}
