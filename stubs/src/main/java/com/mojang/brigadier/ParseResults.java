// Stand-in for Brigadier's ParseResults: a line parsed once (its command context), or the error that stopped the parse.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, CommandSyntaxException exception) {
        this.context = context;
        this.exception = exception;
    }

    public CommandContext<S> getContext() { return context; }

    /** Why the line did not parse, or null. */
    public CommandSyntaxException getException() { return exception; }
}
