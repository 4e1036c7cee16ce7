package de.cynolin.supplemental.cmdows.importer.api;

import java.io.File;

/**
 * The command plugin uses the first method and passes empty strings for path, filename and cpacs
 * when those options are not given. The second method also takes parser options. Both report
 * failure as SchemaParsingException.
 */
public interface SchemaToWorkflowDescriptionParsingService {

    /**
     * Parse a schema XML-file into a {@link WorkflowDescription}.
     * 
     * @param schema SchemaToWorkflowFile to parse from.
     * @param translatorService Service to translate the CMDOWSModel into a {@link WorkflowDescription}. 
     * @throws SchemaParsingException 
     */
    void parseSchemaToWorkflowFile(File schema, WorkflowDescriptionTranslatorService translatorService, final String path, final String filename, final String cpacs) throws SchemaParsingException;
    
    /**
     * Parse a schema XML-file into a {@link WorkflowDescription}.
     * 
     * @param schema SchemaToWorkflowFile to parse from.
     * @param translatorService Service to translate the CMDOWSModel into a {@link WorkflowDescription}. 
     * @param options Options to configure the parser. 
     * @throws SchemaParsingException 
     */
    void parseSchemaToWorkflowFile(File schema, WorkflowDescriptionTranslatorService translatorService, final String path, final String filename, final String cpacs, final String[] options) throws SchemaParsingException;

}
