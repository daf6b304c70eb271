// Stand-in for Brigadier's ArgumentBuilder: builds a command node in place.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final CommandNode<S> node;

    protected ArgumentBuilder(CommandNode<S> node) {
        this.node = node;
    }

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        node.addChild(child.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        node.setCommand(command);
        return getThis();
    }

    /**
     * Gives the same node on every call; Brigadier's build makes a fresh node each time.
     */
    public CommandNode<S> build() {
        return node;
    }
}
