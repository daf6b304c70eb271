// Stand-in for Brigadier's StringArgumentType: a single word, or the whole rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public int length(String remaining) {
        int space = remaining.indexOf(' ');
        // Words end at the first space here; Brigadier's word stops at any character but letters,
        // digits and _-.+
        return greedy || space < 0 ? remaining.length() : space;
    }

    @Override
    public String parse(String text) {
        return text;
    }
}
