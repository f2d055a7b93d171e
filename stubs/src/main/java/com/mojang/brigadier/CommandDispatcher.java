// Stand-in for Brigadier (com.mojang.brigadier), written for Privelio from its callers; the real library is not served here.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One tree of literals and arguments. execute walks it word by word for a typed line; complete
 * lists what may follow a partly typed one.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Runs a line (without its leading slash) for the source and returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(input, input.length(), source, arguments);
        if (node == root || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** The completions offered for the last, partly typed word of the line. */
    public List<String> complete(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        List<String> result = new ArrayList<>();
        try {
            CommandNode<S> node = walk(input, Math.max(0, start - 1), source, arguments);
            String partial = input.substring(start).toLowerCase(Locale.ROOT);
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.requirement.test(source)) continue;
                if (child.type == null && child.name.toLowerCase(Locale.ROOT).startsWith(partial)) result.add(child.name);
                // An argument child without custom suggestions offers nothing in this stub;
                // Brigadier falls back to the argument type's own suggestions.
                if (child.type != null && child.suggestions != null)
                    result.addAll(child.suggestions.getSuggestions(new CommandContext<>(source, arguments),
                            new SuggestionsBuilder(input, start)).join().getList());
            }
        } catch (CommandSyntaxException e) {
            // Nothing is offered after a word that does not parse.
        }
        return result;
    }

    private CommandNode<S> walk(String input, int end, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int pos = 0;
        while (pos < end) {
            if (node != root) {
                if (input.charAt(pos) != ' ') throw new CommandSyntaxException("Expected whitespace at: " + input.substring(0, pos));
                pos++;
            }
            int wordEnd = input.indexOf(' ', pos);
            if (wordEnd < 0 || wordEnd > end) wordEnd = end;
            String word = input.substring(pos, wordEnd);
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.type == null && child.name.equals(word) && child.requirement.test(source)) next = child;
            }
            if (next == null) {
                // This stub keeps the first argument child whose type parses the word and never
                // backtracks if later words fail, whereas Brigadier parses every candidate child
                // and keeps the best result.
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.type == null || !child.requirement.test(source)) continue;
                    String text = child.type.greedy() ? input.substring(pos, end) : word;
                    try {
                        arguments.put(child.name, child.type.parse(text));
                        next = child;
                        wordEnd = pos + text.length();
                        break;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
            }
            if (next == null) {
                if (error != null) throw error;
                throw new CommandSyntaxException("Unknown or incomplete command: " + input.substring(0, wordEnd) + "<--[HERE]");
            }
            node = next;
            pos = wordEnd;
        }
        return node;
    }
}
