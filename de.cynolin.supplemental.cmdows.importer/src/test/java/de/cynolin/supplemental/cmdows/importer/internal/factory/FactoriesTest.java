/*
 * Checks the lookup and caching rules of the importer's factories and parameter types. Parameter
 * types are found by their element name, and each factory returns one object per UID across
 * repeated calls until clear() empties it. A parameter can move from DEFAULT to one specific type,
 * after which its type is fixed. A block keeps the type it was first created with. A graph node
 * exists only once content has been given for it.
 */
package de.cynolin.supplemental.cmdows.importer.internal.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlock;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockType;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameterType;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaParameterImpl;

import org.junit.Test;

/**
 * The rules of the parser's factories and parameter types.
 */
public class FactoriesTest {

    @Test
    public void parameterTypesAreLookedUpByElementName() {
        // The lookup key is the element name in camelCase, not the enum constant's own name.
        assertEquals(SchemaDesignParameterType.COUPLING_COPY_VARIABLE, SchemaDesignParameterType.valueOfElementName("couplingCopyVariable"));
        // Round trip over the constants: for every type except DEFAULT, getName() must give a name
        // that valueOfElementName maps back to that same constant, so no two of these types may
        // share an element name.
        for (SchemaDesignParameterType type : SchemaDesignParameterType.values()) {
            if (type != SchemaDesignParameterType.DEFAULT) {
                assertSame(type, SchemaDesignParameterType.valueOfElementName(type.getName()));
            }
        }
        try {
            // "instance" is no type's element name, so the lookup must throw
            // IllegalArgumentException, and the message must keep the wording checked below.
            SchemaDesignParameterType.valueOfElementName("instance");
            fail("an unknown element name has no type");
        } catch (IllegalArgumentException e) {
            // the parser downgrades exactly this message to DEFAULT
            assertTrue(e.getMessage().contains("No enum constant"));
        }
    }

    @Test
    public void aParameterTakesASpecificTypeOnceAndKeepsIt() {
        SchemaParameterFactory factory = new SchemaParameterFactory();
        // The first call creates "/a" as DEFAULT. The second call with the same UID returns that
        // same object but raises its type to DESIGN_VARIABLE.
        SchemaParameterImpl parameter = factory.getOrCreateSchemaParameterImpl("/a", SchemaDesignParameterType.DEFAULT);
        assertSame(parameter, factory.getOrCreateSchemaParameterImpl("/a", SchemaDesignParameterType.DESIGN_VARIABLE));
        assertEquals(SchemaDesignParameterType.DESIGN_VARIABLE, parameter.getSchemaDesignParameterType());
        // Once a specific type is set, neither DEFAULT nor a different specific type such as
        // OBJECTIVE_VARIABLE replaces it, so the first specific type wins.
        factory.getOrCreateSchemaParameterImpl("/a", SchemaDesignParameterType.DEFAULT);
        factory.getOrCreateSchemaParameterImpl("/a", SchemaDesignParameterType.OBJECTIVE_VARIABLE);
        assertEquals(SchemaDesignParameterType.DESIGN_VARIABLE, parameter.getSchemaDesignParameterType());

        // The typed map lists the parameter under the type it ended with. It also has an entry for
        // a type with no parameters, so get() on COUPLING_COPY_VARIABLE gives an empty collection
        // here rather than null.
        assertTrue(factory.getTypedParamMap().get(SchemaDesignParameterType.DESIGN_VARIABLE).contains(parameter));
        assertTrue(factory.getTypedParamMap().get(SchemaDesignParameterType.COUPLING_COPY_VARIABLE).isEmpty());
        factory.clear();
        // After clear() the UID is no longer known.
        assertTrue(!factory.isParameterUIDExistent("/a"));
    }

    @Test
    public void graphNodesAreMadeOnlyWithContent() {
        SchemaGraphNodeFactory factory = new SchemaGraphNodeFactory();
        // Without an executable block no process node is made, and the result is null rather than
        // an empty node.
        assertNull(factory.getOrCreateProcessGraphNode("D1", null));
        ExecutableBlock block = new ExecutableBlockFactory().getOrCreateExecutableBlockComponentImpl("D1", ExecutableBlockType.DESIGN_COMPETENCE);
        assertNotNull(factory.getOrCreateProcessGraphNode("D1", block));
        // Once made, a lookup by the same UID with null content returns the cached node.
        assertSame(factory.getOrCreateProcessGraphNode("D1", block), factory.getOrCreateProcessGraphNode("D1", null));
        // Data nodes follow the same rule: no content gives no node.
        assertNull(factory.getOrCreateDataGraphNode("/x", null));
        factory.clear();
        // clear() drops the cached node, so a null-content lookup gives null again.
        assertNull(factory.getOrCreateProcessGraphNode("D1", null));
    }

    @Test
    public void aBlockKeepsItsFirstType() {
        ExecutableBlockFactory factory = new ExecutableBlockFactory();
        // The second call asks for DESIGN_COMPETENCE but gets the existing OPTIMIZER block
        // unchanged. Parameters differ here, since they can still be raised from DEFAULT.
        factory.getOrCreateExecutableBlockComponentImpl("B", ExecutableBlockType.OPTIMIZER);
        assertEquals(ExecutableBlockType.OPTIMIZER,
            factory.getOrCreateExecutableBlockComponentImpl("B", ExecutableBlockType.DESIGN_COMPETENCE).getExecutableBlockType());
        assertTrue(factory.isExecBlockUIDExistent("B"));
    }
}
