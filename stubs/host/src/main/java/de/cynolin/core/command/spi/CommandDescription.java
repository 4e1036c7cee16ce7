/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.command.spi;

/**
 * Describes one console command for dispatching and for "help".
 */
public class CommandDescription {

    private final String staticPart;

    private final String dynamicPart;

    private final String usage;

    private final String[] helpLines;

    public CommandDescription(String staticPart, String dynamicPart, boolean developerCommand, String usage, String... helpLines) {
        this.staticPart = staticPart;
        this.dynamicPart = dynamicPart;
        this.usage = usage;
        this.helpLines = helpLines;
    }

    public String getStaticPart() {
        return staticPart;
    }

    public String getDynamicPart() {
        return dynamicPart;
    }

    public String getUsage() {
        return usage;
    }

    public String[] getHelpLines() {
        return helpLines;
    }
}
