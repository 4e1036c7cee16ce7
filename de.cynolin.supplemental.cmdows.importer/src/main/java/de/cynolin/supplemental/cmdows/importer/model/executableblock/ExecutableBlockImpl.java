/*
 * Holds the raw fields of one executable block: a fixed uid and type set at construction, a
 * mutable name and settings object, and two string-keyed maps for meta data and platform specifics
 * that are filled through the add methods. Keyed lookups read the live maps, while the whole-map
 * getters return new shallow HashMap copies, so changing a returned map does not change the block.
 * Equality and hash code depend on the uid alone.
 */
package de.cynolin.supplemental.cmdows.importer.model.executableblock;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * This class represents a rawdata executableblock as a javatype. This class does not contain checks if the entries are really
 * wellformed.
 * 
 *
 */
public class ExecutableBlockImpl implements ExecutableBlock {

    private final String uid;

    private final ExecutableBlockType type;

    private final Map<String, Object> metaData;

    private final Map<String, Object> platformSpecifics;

    private String name;

    private Object settings;

    public ExecutableBlockImpl(String uid, ExecutableBlockType type) {
        this.uid = uid;
        this.type = type;
        this.metaData = new HashMap<>();
        this.platformSpecifics = new HashMap<>();
    }

    @Override
    public String getUID() {
        return uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getBlockName() {
        return name;
    }

    @Override
    public ExecutableBlockType getExecutableBlockType() {
        return type;
    }

    /**
     * put replaces any earlier value under the same key, so a repeated key keeps only the last
     * datum.
     */
    public void addMetaDatum(String key, Object metaDatum) {
        metaData.put(key, metaDatum);
    }

    public void addPlatformSpecific(String key, Object platformSpecific) {
        platformSpecifics.put(key, platformSpecific);
    }

    @Override
    public Object getPlatformSpecifics(String key) {
        // Returns null both when the key is absent and when null was stored under it.
        return platformSpecifics.get(key);
    }

    @Override
    public Object getMetaDatum(String elementName) {
        return metaData.get(elementName);
    }

    public void setSettings(Object settings) {
        this.settings = settings;
    }

    @Override
    public Object getSettings() {
        return settings;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(uid).toHashCode();
    }

    /**
     * Because of instanceof, an ExecutableBlockComponentImpl equals a plain ExecutableBlockImpl
     * with the same uid, whatever their names, settings or maps hold; two null uids also compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExecutableBlockImpl) {
            ExecutableBlockImpl other = (ExecutableBlockImpl) obj;
            return new EqualsBuilder().append(uid, other.uid).isEquals();
        } else {
            return false;
        }
    }

    /**
     * Copy of the map, so later addMetaDatum calls do not show up in a map already returned.
     */
    @Override
    public Map<String, Object> getMetaData() {
        return new HashMap<>(metaData);
    }

    @Override
    public Map<String, Object> getPlatformSpecifics() {
        return new HashMap<>(platformSpecifics);
    }

}
