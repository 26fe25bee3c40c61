// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses a line against them, runs it, suggests.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses the line (without '/') and runs its command for the source (or the sources a redirect gives). */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Parses the line (without '/') for the source, so it can be run later, and again. */
    public ParseResults<S> parse(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source, input);
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        if (parse(root, new StringReader(input), context, error)) return new ParseResults<>(context, null);
        return new ParseResults<>(context, error[0] != null ? error[0] : new CommandSyntaxException("Unknown or incomplete command: " + input));
    }

    /** Runs a parsed line's command for its source (or the sources a redirect gives). */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        CommandContext<S> context = parse.getContext();
        List<S> sources = List.of(context.getSource());
        int result = 0;
        for (CommandContext<S> c = context; c != null; c = c.getChild()) {
            if (c.getChild() == null) {
                // Adds up the result of each run; Brigadier instead returns the count of
                // successful runs when a forking redirect has split the sources.
                for (S s : sources) result += c.getCommand().run(c.copyFor(s));
            } else if (c.getRedirectModifier() != null) {
                List<S> next = new ArrayList<>();
                for (S s : sources) next.addAll(c.getRedirectModifier().apply(c.copyFor(s)));
                sources = next;
            }
        }
        return result;
    }

    /** Tries the node's children on the rest of the line; true once a node with a command ends the line. */
    private boolean parse(CommandNode<S> node, StringReader reader, CommandContext<S> context, CommandSyntaxException[] error) {
        int start = reader.getCursor();
        // Keeps the first child, in registration order, that parses to a command, while Brigadier
        // parses every relevant child and keeps the best-ranked result.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            var saved = new HashMap<>(context.getArguments());
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument", reader);
                }
                if (!reader.canRead()) {
                    if (child.getCommand() != null) {
                        context.setCommand(child.getCommand());
                        return true;
                    }
                } else {
                    reader.skip();
                    if (child.getRedirect() != null) {
                        CommandContext<S> sub = new CommandContext<>(context.getSource(), reader.getString());
                        context.setChild(sub, child.getRedirectModifier());
                        if (parse(child.getRedirect(), reader, sub, error)) return true;
                        context.setChild(null, null);
                    } else if (parse(child, reader, context, error)) {
                        return true;
                    }
                }
            } catch (CommandSyntaxException e) {
                // Errors from literal children are dropped here, while Brigadier records an error
                // for every node it tried.
                if (!(child instanceof LiteralCommandNode)) error[0] = e; // a word that is not this literal says nothing
            }
            reader.setCursor(start);
            context.getArguments().clear();
            context.getArguments().putAll(saved);
        }
        return false;
    }

    /** Suggestions for the last (unfinished) word of the line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier's version takes a ParseResults, and optionally a cursor, rather than a raw
        // line and source.
        List<Suggestion> out = new ArrayList<>();
        suggest(root, new StringReader(input), new CommandContext<>(source, input), out);
        return CompletableFuture.completedFuture(new Suggestions(out));
    }

    private void suggest(CommandNode<S> node, StringReader reader, CommandContext<S> context, List<Suggestion> out) {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            reader.setCursor(start);
            boolean wordDone;
            try {
                child.parse(reader, context);
                wordDone = reader.canRead() && reader.peek() == ' ';
            } catch (CommandSyntaxException e) {
                wordDone = false;
            }
            if (!wordDone) {
                try {
                    out.addAll(child.listSuggestions(context, new SuggestionsBuilder(reader.getString(), start)).join().getList());
                } catch (CommandSyntaxException e) {
                    // no suggestions from this node
                }
            } else {
                reader.skip();
                suggest(child.getRedirect() != null ? child.getRedirect() : child, reader, context, out);
            }
        }
        reader.setCursor(start);
    }
}
