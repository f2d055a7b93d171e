// Stand-in for Brigadier (com.mojang.brigadier), written for Privelio from its callers; the real library is not served here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads one word, or the rest of the line when greedy() is true. */
    T parse(String text) throws CommandSyntaxException;

    default boolean greedy() {
        return false;
    }
}
