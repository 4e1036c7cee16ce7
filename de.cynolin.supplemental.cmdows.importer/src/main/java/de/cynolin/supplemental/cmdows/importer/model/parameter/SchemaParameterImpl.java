/*
 * Parameter record that the parser fills step by step through setters, with only the UID and the
 * map of further information fixed at construction. The type can still change after creation,
 * which the parameter factory uses to give a DEFAULT parameter a specific role. equals and
 * hashCode use the UID alone, so two instances with the same UID but different names, types or
 * notes are equal and collapse into one entry of a hash set or map.
 */
package de.cynolin.supplemental.cmdows.importer.model.parameter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Mutable parameter as filled by the parser. Equality rests on the UID alone.
 */
public class SchemaParameterImpl implements SchemaDesignParameter {

    private final String uid;

    private final Map<String, Object> additionalInformation = new HashMap<>();

    /**
     * Not final, so a parameter first created as DEFAULT can later take a specific role.
     */
    private SchemaDesignParameterType type;

    private String name;

    private String note;

    private String description;

    private SchemaDesignParameter relatedParameter;

    public SchemaParameterImpl(String uid, SchemaDesignParameterType type) {
        this.uid = uid;
        this.type = type;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public SchemaDesignParameterType getSchemaDesignParameterType() {
        return type;
    }

    public void setSchemaDesignParameterType(SchemaDesignParameterType type) {
        this.type = type;
    }

    @Override
    public SchemaDesignParameter getRelatedParameter() {
        return relatedParameter;
    }

    public void setRelatedParameter(SchemaDesignParameter relatedParameter) {
        this.relatedParameter = relatedParameter;
    }

    @Override
    public Map<String, Object> getAdditionalInformation() {
        // Returns the field itself, so a caller that writes into the map changes this parameter.
        return additionalInformation;
    }

    /**
     * A later value under the same name replaces the earlier one.
     */
    public void addAdditionalInformationElement(String elementName, Object value) {
        additionalInformation.put(elementName, value);
    }

    @Override
    public int hashCode() {
        // Only the UID feeds the hash, so it stays stable while name, type and other fields are
        // set after the object is put into a set or map.
        return new HashCodeBuilder().append(uid).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null and every other SchemaDesignParameter implementation, so such an
        // object with the same UID is never equal to this one.
        if (obj instanceof SchemaParameterImpl) {
            SchemaParameterImpl other = (SchemaParameterImpl) obj;
            return new EqualsBuilder().append(uid, other.uid).isEquals();
        }
        return false;
    }
}
