package de.cynolin.supplemental.cmdows.importer.model.executableblock;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * The kinds of executable blocks, each with the expected types of its additional fields and the block interface it maps to.
 * 
 *
 */
public enum ExecutableBlockType {

    /**
     * These two kinds get an empty type map, so getKeys is empty and getAdditionalFieldType
     * returns null for every key.
     */
    DESIGN_COMPETENCE(ExecutableBlockComponent.class), MATHEMATICAL_FUNCTION(ExecutableBlockComponent.class), DOE(new HashMap<String, Class<?>>() {

        /**
         * Generated uid.
         */
        private static final long serialVersionUID = 620807853070193140L;

        {
            // DOE is the only kind whose settings are expected as a Map; the others with a
            // settings entry expect a String.
            put(SETTINGS, Map.class);
        }
    }, ExecutableBlockComponent.class), COORDINATOR(new HashMap<String, Class<?>>() {

        /**
         * Generated uid.
         */
        private static final long serialVersionUID = 811503377176858367L;

        {
            put(SETTINGS, String.class);
        }
    }, ExecutableBlock.class), CONVERGER(new HashMap<String, Class<?>>() {

        /**
         * Generated uid.
         */
        private static final long serialVersionUID = 6630538181122494496L;

        {
            put(SETTINGS, String.class);
        }
    }, ExecutableBlock.class), OPTIMIZER(new HashMap<String, Class<?>>() {

        /**
         * Generated uid.
         */
        private static final long serialVersionUID = -4036089595277456178L;

        {
            put(SETTINGS, String.class);
        }
    }, ExecutableBlockComponent.class), CONSITENCY_CONSTRAINT_FUNCTION(new HashMap<String, Class<?>>() {

        /**
         * Generated UID.
         */
        private static final long serialVersionUID = -8836696198059334273L;

        {
            put(SETTINGS, String.class);
        }
    }, ExecutableBlock.class);

    private final Map<String, Class<?>> typeMap;

    private final Class<? extends ExecutableBlock> type;

    /**
     * Using SETTINGS in the constant initialisers above works only because it is a compile-time
     * constant. A non-constant value would still be null there, since enum constants are built
     * before other static fields.
     */
    private static final String SETTINGS = "settings";

    ExecutableBlockType(Class<? extends ExecutableBlock> type) {
        // Each constant gets its own map, so no two kinds share an entry.
        this(new HashMap<>(), type);
    }

    ExecutableBlockType(Map<String, Class<?>> typeMap, Class<? extends ExecutableBlock> type) {
        this.typeMap = typeMap;
        this.type = type;
    }

    /**
     * 
     * @return the keys from the hashmap which can be used to query the platform-specifics.
     */
    public Set<String> getKeys() {
        // This is the live key set of a map shared by every user of the constant; removing from it
        // changes the enum for the whole program.
        return typeMap.keySet();
    }

    /**
     * 
     * @param key a value from getKeys(), if in the hashmap, otherwise = null.
     * @return the objecttype which is expected for the key, null if no entry exists for a given key.
     */
    public Class<?> getAdditionalFieldType(String key) {

        return typeMap.get(key);
    }

    /**
     * 
     * @return the type class.
     */
    public Class<? extends ExecutableBlock> getType() {
        return type;
    }

}
