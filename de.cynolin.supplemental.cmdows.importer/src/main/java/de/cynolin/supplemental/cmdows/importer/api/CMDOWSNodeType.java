/*
 * Ties each CMDOWS node name, such as "designCompetence", to an enum constant, and resolves a name
 * back to its constant through a static map.
 */
package de.cynolin.supplemental.cmdows.importer.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of CMDOWS nodes, looked up by their node name.
 * 
 *
 */
public enum CMDOWSNodeType {

    DESIGN_COMPETENCE("designCompetence"),
    HEADER("header"),
    PARAMETER("parameter"),
    WORKFLOW("workflow"),
    ARCHITECTURE_ELEMENTS("architectureElements"),
    PROBLEM_ROLES("problemRoles"),
    PROBLEM_FORMULATION("problemFormulation"),
    MATHEMATICAL_FUNCTION("mathematicalFunction");

    private final String name;

    /**
     * Filled once at class load from values(), keyed by node name.
     */
    private static final Map<String, CMDOWSNodeType> LOOK_UP_MAP = new HashMap<String, CMDOWSNodeType>();
    static {
        for (CMDOWSNodeType type : CMDOWSNodeType.values()) {
            LOOK_UP_MAP.put(type.getNodeName(), type);
        }
    }

    private CMDOWSNodeType(String name) {
        this.name = name;
    }

    public String getNodeName() {
        return this.name;
    }

    /**
     * Matches names case-sensitively and returns null for a name that no constant carries.
     */
    public static CMDOWSNodeType getTypeByNodeName(String name) {
        return LOOK_UP_MAP.get(name);
    }
}
