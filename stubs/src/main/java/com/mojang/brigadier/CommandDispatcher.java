// Stand-in for Brigadier's CommandDispatcher: parses a typed line against the registered tree,
// runs the command it reaches and lists the completions for a partial line.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Whether the line's first word names a registered command. */
    public boolean knows(String input) {
        return root.getChild(input.split(" ", 2)[0]) != null;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, input, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The completions for the last, unfinished word of the input. */
    public List<String> complete(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = start == 0 ? root : parse(root, input.substring(0, start - 1), arguments);
        List<String> completions = new ArrayList<>();
        if (node == null) {
            return completions;
        }
        String partial = input.substring(start);
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().startsWith(partial)) {
                completions.add(child.getName());
            } else if (!child.isLiteral() && child.getSuggestions() != null) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                completions.addAll(child.getSuggestions().getSuggestions(new CommandContext<>(source, arguments), builder).join().getList());
            }
        }
        return completions;
    }

    /** The node the whole input leads to, literals tried before arguments; null if none does. */
    private CommandNode<S> parse(CommandNode<S> node, String input, Map<String, Object> arguments) {
        if (input.isEmpty()) {
            return node;
        }
        // Here a literal that matches but leads nowhere falls back to argument nodes, and the
        // first full parse wins; Brigadier tries only the matching literal once one matches the
        // next word, and ranks the parses it finds.
        for (boolean literals : new boolean[] {true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() != literals) {
                    continue;
                }
                int length = literals
                        ? (input.equals(child.getName()) || input.startsWith(child.getName() + " ") ? child.getName().length() : 0)
                        : child.getType().length(input);
                if (length == 0) {
                    continue;
                }
                String rest = input.substring(length);
                if (!rest.isEmpty() && !rest.startsWith(" ")) {
                    continue;
                }
                if (!literals) {
                    arguments.put(child.getName(), child.getType().parse(input.substring(0, length)));
                }
                CommandNode<S> found = parse(child, rest.isEmpty() ? rest : rest.substring(1), arguments);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
