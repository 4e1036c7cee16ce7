package de.cynolin.supplemental.cmdows.importer.internal.factory;

import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockComponentImpl;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockType;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one executable block per UID for the whole parse.
 */
public class ExecutableBlockFactory {

    private final Map<String, ExecutableBlockComponentImpl> blocks = new HashMap<>();

    /**
     * Returns the block of the UID, creating it with the given type; an existing block keeps its
     * type.
     */
    public ExecutableBlockComponentImpl getOrCreateExecutableBlockComponentImpl(String uid, ExecutableBlockType type) {
        return blocks.computeIfAbsent(uid, key -> new ExecutableBlockComponentImpl(key, type));
    }

    public boolean isExecBlockUIDExistent(String uid) {
        return blocks.containsKey(uid);
    }

    /**
     * @return the block of the UID, or null
     */
    public ExecutableBlock getExecutableBlock(String uid) {
        return blocks.get(uid);
    }

    public void clear() {
        blocks.clear();
    }
}
