/*
 * Handles the "cmdows import" console command. execute checks the root word and passes the
 * "import" subcommand to importCMDOWSFile. That method reads a schema path and the optional
 * -output, -name and -cpacs values in any order, then passes them with the translator service to
 * the parsing service. Both services sit in static fields that the bind and unbind methods set and
 * clear, so both must be bound before an import runs. getCommandDescriptions publishes the usage
 * text.
 */
package de.cynolin.supplemental.cmdows.importer;

import de.cynolin.core.command.common.CommandException;
import de.cynolin.core.command.spi.CommandContext;
import de.cynolin.core.command.spi.CommandDescription;
import de.cynolin.core.command.spi.CommandPlugin;
import de.cynolin.supplemental.cmdows.importer.api.SchemaParsingException;
import de.cynolin.supplemental.cmdows.importer.api.SchemaToWorkflowDescriptionParsingService;
import de.cynolin.supplemental.cmdows.importer.api.WorkflowDescriptionTranslatorService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * {@link CommandPlugin} for parsing a CMDOWS data model into a rce workflow.
 *
 */
public class CMDOWSParsingCommandPlugin implements CommandPlugin {

    private static final String ROOT_COMMAND = "cmdows";

    private static final String IMPORT = "import";

    /**
     * Static, so every instance of the plugin shares the service that was bound last.
     */
    private static SchemaToWorkflowDescriptionParsingService parsingService;

    private static WorkflowDescriptionTranslatorService translatorService;


    @Override
    public void execute(final CommandContext commandContext) throws CommandException {
        commandContext.consumeExpectedToken(ROOT_COMMAND);
        final String subCommand = commandContext.consumeNextToken();
        // A null token means nothing follows the root word, as in a bare "cmdows".
        if (subCommand == null) {
            throw CommandException.wrongNumberOfParameters(commandContext);
        }
        // "import" is the only known subcommand; any other word is reported as an unknown command.
        switch (subCommand) {
        case IMPORT:
            importCMDOWSFile(commandContext);
            break;
        default:
            throw CommandException.unknownCommand(commandContext);
        }
    }

    @Override
    public Collection<CommandDescription> getCommandDescriptions() {
        final Collection<CommandDescription> contributions = new ArrayList<CommandDescription>();
        // The usage string lists one required path and three optional flags, matching what
        // importCMDOWSFile parses.
        contributions.add(new CommandDescription(ROOT_COMMAND, IMPORT, false, "<path> [-output <output path>] [-name <filename>] [-cpacs <path to file>]",
            new String[] { "imports a CMDOWS-file and parses it to a rce workflow.",
                "-output <output path> (optional): Defines the path were the result workflow will be saved. Default: path of the CMDOWS-file",
                "-name <filename> (optional): The name for the result workflow file. Default: problem name from CMDOWS-file",
                "-cpacs <path to file> (optional): Path to a CPACS file to be used as input. Default: Choose CPACS-file at workflow start" }));

        return contributions;
    }

    private void importCMDOWSFile(final CommandContext context) throws CommandException {
        final String path = context.consumeNextToken();
        // Empty strings are passed on unchanged when an option is absent, so "cmdows import a.xml"
        // hands three empty strings to the parsing service.
        String destinationPath = "";
        String fileName = "";
        String cpacsFilePath = "";
        // No path token, as in "cmdows import" alone.
        if (path == null) {
            throw CommandException.wrongNumberOfParameters(context);
        }

        // read the following optional tokens in any order
        while (context.hasRemainingTokens()) {
            // A flag token is consumed only when it matches, and repeating a flag overwrites its
            // earlier value: "-name a -name b" yields "b".
            if (context.consumeNextTokenIfEquals("-output")) {
                destinationPath = context.consumeNextToken();
            } else if (context.consumeNextTokenIfEquals("-name")) {
                fileName = context.consumeNextToken();
            } else if (context.consumeNextTokenIfEquals("-cpacs")) {
                cpacsFilePath = context.consumeNextToken();
            } else {
                // an unknown token would never be consumed
                throw CommandException.wrongNumberOfParameters(context);
            }
        }
        // an option given last, without its value
        if ((destinationPath == null) || (fileName == null) || (cpacsFilePath == null)) {
            // In "cmdows import a.xml -name", the loop consumes "-name" and then gets null as its
            // value. The loop then stops because no tokens remain, so the missing value is caught
            // here.
            throw CommandException.wrongNumberOfParameters(context);
        }

        try {
            // The path is wrapped in a File without any check here, and reading it is left to the
            // parsing service.
            parsingService.parseSchemaToWorkflowFile(new File(path), translatorService, destinationPath, fileName, cpacsFilePath);
        } catch (SchemaParsingException e) {
            // Only SchemaParsingException is converted; its message is appended to a fixed prefix
            // in the reported execution error.
            throw CommandException.executionError("Failed to create CMDOWS data model. " + e.getMessage(), context);
        }
    }

    protected void bindWorkflowDescriptionTranslatorService(final WorkflowDescriptionTranslatorService newInstance) {
        translatorService = newInstance;
    }

    protected void unbindWorkflowDescriptionTranslatorService(final WorkflowDescriptionTranslatorService oldInstance) {
        // The passed instance is ignored, and the field is cleared whatever it currently holds.
        translatorService = null;
    }

    protected void bindCMDOWSParsingService(final SchemaToWorkflowDescriptionParsingService newInstance) {
        parsingService = newInstance;
    }

    protected void unbindCMDOWSParsingService(final SchemaToWorkflowDescriptionParsingService oldInstance) {
        parsingService = null;
    }

}
