// Stand-in for Brigadier's CommandNode: a literal word or an argument, its children and its command.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public final class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private SuggestionProvider<S> suggestions;

    /** A null type makes a literal node. */
    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String childName) {
        return children.get(childName);
    }

    public void addChild(CommandNode<S> child) {
        // A child with a name already taken replaces the old one here, while Brigadier merges the
        // new child's command and children into the existing node.
        children.put(child.getName(), child);
    }

    public Command<S> getCommand() {
        return command;
    }

    public void setCommand(Command<S> command) {
        this.command = command;
    }

    public SuggestionProvider<S> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(SuggestionProvider<S> suggestions) {
        this.suggestions = suggestions;
    }
}
