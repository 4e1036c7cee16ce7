/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.command.spi;

import de.cynolin.core.command.common.CommandException;

import java.util.Collection;

/**
 * A console command contribution, registered as an OSGi service.
 */
public interface CommandPlugin {

    void execute(CommandContext commandContext) throws CommandException;

    Collection<CommandDescription> getCommandDescriptions();
}
