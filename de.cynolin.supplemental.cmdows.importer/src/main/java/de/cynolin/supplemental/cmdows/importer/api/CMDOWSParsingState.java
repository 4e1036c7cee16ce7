package de.cynolin.supplemental.cmdows.importer.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the current state of the parser. Contains the current working node scope and additional information created
 * by the parser.
 * 
 *
 */
public final class CMDOWSParsingState {

    private CMDOWSNodeType type;

    /**
     * One value per identifier. Adding under an existing identifier replaces the earlier value.
     */
    private Map<String, Object> additionalInformation;

    public CMDOWSParsingState(CMDOWSNodeType type) {
        this.type = type;
        this.additionalInformation = new HashMap<String, Object>();
    }

    /**
     * Get the additional information of the node, if any exists.
     * 
     * @param identifier
     *            Attribute identifier for the information.
     * @return Information for node.
     */
    public Object getAdditionalStateInformation(final String identifier) {
        // Returns null both when the identifier is absent and when null was stored under it.
        return this.additionalInformation.get(identifier);
    }

    /**
     * Add additional information from children node parsing.
     * 
     * @param identifier
     *            Unique identifier for children nodes.
     * @param content
     *            Parsed information from children nodes.
     */
    public void addAdditionalInformation(final String identifier, final Object content) {
        this.additionalInformation.put(identifier, content);
    }

    public CMDOWSNodeType getCMDOWSNodeType() {
        return this.type;
    }

    public void setCMDOWSNodeType(final CMDOWSNodeType t) {
        this.type = t;
    }

    /**
     * Clears the same map instance rather than replacing it. getCMDOWSNodeType returns null until
     * a type is set again.
     */
    public void resetState() {
        this.additionalInformation.clear();
        type = null;
    }

}
