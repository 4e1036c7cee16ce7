package de.cynolin.supplemental.cmdows.importer.model.parameter;

import java.util.Locale;

/**
 * The roles a CMDOWS parameter can take, each named by the CMDOWS element that declares it.
 */
public enum SchemaDesignParameterType {

    DEFAULT("parameter"),
    DESIGN_VARIABLE("designVariable"),
    OBJECTIVE_VARIABLE("objectiveVariable"),
    CONSTRAINT_VARIABLE("constraintVariable"),
    CONSISTENCY_CONSTRAINT_VARIABLE("consistencyConstraintVariable"),
    COUPLING_COPY_VARIABLE("couplingCopyVariable"),
    INITIAL_GUESS_COUPLING_VARIABLE("initialGuessCouplingVariable"),
    INITIAL_GUESS_DESIGN_VARIABLE("initialGuessDesignVariable");

    private final String name;

    SchemaDesignParameterType(String name) {
        this.name = name;
    }

    /**
     * @return the name of the CMDOWS element, e.g. "designVariable" for DESIGN_VARIABLE
     */
    public String getName() {
        return name;
    }

    /**
     * Looks a constant up by its element name, e.g. "couplingCopyVariable" gives
     * COUPLING_COPY_VARIABLE.
     *
     * @throws IllegalArgumentException "No enum constant ..." for a name without constant
     */
    public static SchemaDesignParameterType valueOfElementName(String elementName) {
        return valueOf(elementName.replaceAll("([A-Z])", "_$1").toUpperCase(Locale.ROOT));
    }
}
