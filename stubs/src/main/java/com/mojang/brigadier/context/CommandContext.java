// Stand-in for Brigadier's CommandContext: the source, the parsed arguments and, after a redirect, the child context.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private Command<S> command;
    private RedirectModifier<S> redirectModifier;
    private CommandContext<S> child;

    public CommandContext(S source, String input) {
        this(source, input, new HashMap<>());
    }

    private CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }
    public CommandContext<S> getChild() { return child; }
    public RedirectModifier<S> getRedirectModifier() { return redirectModifier; }
    public Map<String, Object> getArguments() { return arguments; }

    public void setCommand(Command<S> command) { this.command = command; }
    public void setChild(CommandContext<S> child, RedirectModifier<S> modifier) {
        this.child = child;
        this.redirectModifier = modifier;
    }
    public void putArgument(String name, Object value) { arguments.put(name, value); }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (clazz.isPrimitive()) {
            @SuppressWarnings("unchecked") V boxed = (V) value;
            return boxed;
        }
        // A value of the wrong type throws ClassCastException here, where Brigadier throws
        // IllegalArgumentException.
        return clazz.cast(value);
    }

    /** The same parsed arguments for another source (what a redirect hands on). */
    public CommandContext<S> copyFor(S source) {
        // Brigadier returns this context itself when the source is the same object; this stub
        // always builds a new one.
        CommandContext<S> copy = new CommandContext<>(source, input, arguments);
        copy.command = command;
        copy.redirectModifier = redirectModifier;
        copy.child = child;
        return copy;
    }
}
