package de.cynolin.supplemental.cmdows.importer.model.executableblock;

import de.cynolin.supplemental.cmdows.importer.api.SchemaParsingException;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameter;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * This class adds functionality to string type CMDOWS-tools.
 * 
 * It contains the CMDOWS-desgin parameters as: ID, Version, etc.
 * 
 *
 */
public class ExecutableBlockComponentImpl extends ExecutableBlockImpl implements ExecutableBlockComponent {

    /**
     * Inputs and outputs are hash sets, so duplicate detection depends on the equals and hashCode
     * of SchemaDesignParameter.
     */
    private final Set<SchemaDesignParameter> inputs;

    private final Set<SchemaDesignParameter> outputs;

    /**
     * componentID and version stay null until their setters are called.
     */
    private String componentID;

    private String version;

    public ExecutableBlockComponentImpl(String uid, ExecutableBlockType type) {
        super(uid, type);
        inputs = new HashSet<>();
        outputs = new HashSet<>();
    }

    /**
     * 
     * Add an input parameter.
     * 
     * @param param
     * @throws SchemaParsingException exception if the parameter is already in use.
     */
    public void addExecutableBlockComponentInput(SchemaDesignParameter param) throws SchemaParsingException {
        // A parameter equal to one already held fails the parse instead of being silently absorbed
        // by the set.
        if (inputs.contains(param)) {
            throw new SchemaParsingException("Input parameter " + param.getUID() + " is already existent in the set of inputs.");
        }
        inputs.add(param);
    }

    /**
     * 
     * Add an output parameter.
     * 
     * @param param
     * @throws SchemaParsingException exception if the parameter is already in use.
     */
    public void addExecutableBlockComponentOutput(SchemaDesignParameter param) throws SchemaParsingException {
        if (outputs.contains(param)) {
            throw new SchemaParsingException("Output parameter " + param.getUID() + " is already existent in the set of outputs.");
        }
        outputs.add(param);

    }

    @Override
    public Set<SchemaDesignParameter> getExecutableBlockComponentInputs() {
        // Hands out the backing set itself, unlike the copies returned for meta data and platform
        // specifics.
        return inputs;
    }

    @Override
    public Set<SchemaDesignParameter> getExecutableBlockComponentOutputs() {
        return outputs;

    }

    public void setID(String id) {
        this.componentID = id;
    }

    @Override
    public String getID() {
        return componentID;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
