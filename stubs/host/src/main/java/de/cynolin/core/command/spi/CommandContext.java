/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.command.spi;

import de.cynolin.core.command.common.CommandException;

import java.util.LinkedList;
import java.util.List;

/**
 * The tokens of one console command line, consumed from the front.
 */
public class CommandContext {

    private final List<String> originalTokens;

    private final LinkedList<String> remainingTokens;

    public CommandContext(List<String> tokens) {
        this.originalTokens = tokens;
        this.remainingTokens = new LinkedList<>(tokens);
    }

    public String getOriginalCommandString() {
        return String.join(" ", originalTokens);
    }

    /**
     * @return the next token, or null if none is left
     */
    public String consumeNextToken() {
        return remainingTokens.poll();
    }

    public boolean consumeNextTokenIfEquals(String expected) {
        if (expected.equals(remainingTokens.peek())) {
            remainingTokens.poll();
            return true;
        }
        return false;
    }

    public void consumeExpectedToken(String expected) throws CommandException {
        if (!consumeNextTokenIfEquals(expected)) {
            throw CommandException.unknownCommand(this);
        }
    }

    public boolean hasRemainingTokens() {
        return !remainingTokens.isEmpty();
    }
}
