// Stand-in for Brigadier's ArgumentType: reads one argument from the front of the remaining input.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** How many characters of the input the argument takes, or 0 if it takes none. */
    int length(String remaining);

    T parse(String text);
}
