package de.cynolin.supplemental.cmdows.importer.internal.factory;

import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameter;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameterType;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaParameterImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds one parameter per UID for the whole parse, so every reference to a UID yields the same
 * object.
 */
public class SchemaParameterFactory {

    private final Map<String, SchemaParameterImpl> parameters = new LinkedHashMap<>();

    /**
     * Returns the parameter of the UID, creating it with the given type. A parameter that is still
     * DEFAULT takes a specific type asked for later; a specific type is never changed back.
     */
    public SchemaParameterImpl getOrCreateSchemaParameterImpl(String uid, SchemaDesignParameterType type) {
        SchemaParameterImpl parameter = parameters.get(uid);
        if (parameter == null) {
            parameter = new SchemaParameterImpl(uid, type);
            parameters.put(uid, parameter);
        } else if (parameter.getSchemaDesignParameterType() == SchemaDesignParameterType.DEFAULT) {
            parameter.setSchemaDesignParameterType(type);
        }
        return parameter;
    }

    public boolean isParameterUIDExistent(String uid) {
        return parameters.containsKey(uid);
    }

    /**
     * @return the parameters grouped by their current type, with an empty set for a type without
     *         parameters
     */
    public Map<SchemaDesignParameterType, Set<SchemaDesignParameter>> getTypedParamMap() {
        Map<SchemaDesignParameterType, Set<SchemaDesignParameter>> typedParameters = new HashMap<>();
        for (SchemaDesignParameterType type : SchemaDesignParameterType.values()) {
            typedParameters.put(type, new HashSet<>());
        }
        for (SchemaParameterImpl parameter : parameters.values()) {
            typedParameters.get(parameter.getSchemaDesignParameterType()).add(parameter);
        }
        return typedParameters;
    }

    public void clear() {
        parameters.clear();
    }
}
