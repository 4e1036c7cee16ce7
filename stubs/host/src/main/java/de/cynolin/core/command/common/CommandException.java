/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.command.common;

import de.cynolin.core.command.spi.CommandContext;

/**
 * Error of a console command; the console prints its message as the command's error.
 */
public class CommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }

    public static CommandException unknownCommand(CommandContext context) {
        return new CommandException("Unknown command: " + context.getOriginalCommandString());
    }

    public static CommandException wrongNumberOfParameters(CommandContext context) {
        return new CommandException("Wrong number of parameters: " + context.getOriginalCommandString());
    }

    public static CommandException executionError(String message, CommandContext context) {
        return new CommandException(message);
    }
}
