package de.cynolin.supplemental.cmdows.importer.api;

import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.supplemental.cmdows.importer.model.WorkflowSchemaModel;

/**
 * Turns a parsed WorkflowSchemaModel into a WorkflowDescription. outputDestination and options are
 * passed through with the model, and failures are reported as SchemaParsingException.
 */
public interface WorkflowDescriptionTranslatorService {

    /**
     * Parse a {@link WorkflowSchemaModel} into a {@link WorkflowDescription}.
     * 
     * @param model Model to translate.
     * @return {@link WorkflowDescription} with all parsed nodes. 
     * @throws SchemaParsingException 
     */
    WorkflowDescription parseSchemaModelToWorkflowDescription(WorkflowSchemaModel model, String outputDestination, String[] options) throws SchemaParsingException;
    
}
