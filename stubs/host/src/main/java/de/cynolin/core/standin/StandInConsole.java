/* Stand-in for the host workflow environment: the console. It runs one command line on the registered command plug-ins. */
package de.cynolin.core.standin;

import de.cynolin.core.command.common.CommandException;
import de.cynolin.core.command.spi.CommandContext;
import de.cynolin.core.command.spi.CommandDescription;
import de.cynolin.core.command.spi.CommandPlugin;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Takes the tokens of one command line and returns the exit status: 0 on success, 1 when the
 * command failed. Registered with a JDK type so that the launcher outside the framework can call it.
 */
public class StandInConsole implements Function<String[], Integer> {

    private final List<CommandPlugin> plugins = new CopyOnWriteArrayList<>();

    protected void addCommandPlugin(CommandPlugin plugin) {
        plugins.add(plugin);
    }

    protected void removeCommandPlugin(CommandPlugin plugin) {
        plugins.remove(plugin);
    }

    @Override
    public Integer apply(String[] tokens) {
        List<String> tokenList = Arrays.asList(tokens);
        if (tokenList.isEmpty() || "help".equals(tokens[0])) {
            printHelp();
            return 0;
        }
        CommandContext context = new CommandContext(tokenList);
        try {
            for (CommandPlugin plugin : plugins) {
                for (CommandDescription description : plugin.getCommandDescriptions()) {
                    if (description.getStaticPart().equals(tokens[0])) {
                        plugin.execute(context);
                        System.out.println("Command finished: " + context.getOriginalCommandString());
                        return 0;
                    }
                }
            }
            throw CommandException.unknownCommand(context);
        } catch (CommandException e) {
            System.out.println("Error: " + e.getMessage());
            return 1;
        }
    }

    private void printHelp() {
        System.out.println("Commands:");
        for (CommandPlugin plugin : plugins) {
            for (CommandDescription description : plugin.getCommandDescriptions()) {
                System.out.println("  " + description.getStaticPart() + " " + description.getDynamicPart() + " " + description.getUsage());
                for (String line : description.getHelpLines()) {
                    System.out.println("      " + line);
                }
            }
        }
        System.out.println("  help");
        System.out.println("      lists the commands");
    }
}
