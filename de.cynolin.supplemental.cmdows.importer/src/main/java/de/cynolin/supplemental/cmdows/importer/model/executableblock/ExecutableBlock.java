package de.cynolin.supplemental.cmdows.importer.model.executableblock;

import java.util.Map;

/**
 * 
 * This interface represents a raw executableblock as a javatype. This interface does not contain checks if the entries are really wellformed.
 * 
 *
 */
public interface ExecutableBlock {

    /**
     * 
     * getter for the unique ID in the initial XML document.
     * 
     * @return the UID.
     */
    String getUID();

    /**
     * 
     * Getter for the name in the initial XML document.
     * 
     * @return block's name
     */
    String getBlockName();

    /**
     * 
     * Internal type specifier.
     * 
     * @return the type.
     */
    ExecutableBlockType getExecutableBlockType();

    /**
     * 
     * Contains the business logic for specific datum. Subject to MetaDataSpecifics.
     * 
     * @param elementName an element.
     * @return the objecttype of a Meta-element which is actually used.
     */
    Object getMetaDatum(String elementName);

    /**
     * 
     * @return an empty HashMap or a Map which contains meta-data.
     */
    Map<String, Object> getMetaData();

    /**
     * 
     * Representation of the settings tag, which is actually a string - or: in the case of a cmdows workflow, it is a
     * CmdowsParameterConfiguration as the schema forces choice tag definitions to be unboundet.
     * 
     * @return the {optional} settings as string.
     */
    Object getSettings();

    /**
     * 
     * Contains the business logic for specific datum. Subject to PlatformSpecifics.
     * 
     * @param elementName an element.
     * @return the objecttype of a platform-specific element which is actually used.
     */
    Object getPlatformSpecifics(String elementName);

    /**
     * 
     * @return an empty HashMap or a Map which contains platform specific data.
     */
    Map<String, Object> getPlatformSpecifics();
}
