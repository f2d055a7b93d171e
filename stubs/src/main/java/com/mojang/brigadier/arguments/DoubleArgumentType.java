// Stand-in for Brigadier (com.mojang.brigadier), written for Privelio from its callers; the real library is not served here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;

    private DoubleArgumentType(double minimum) {
        this.minimum = minimum;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String text) throws CommandSyntaxException {
        if (!text.matches("-?[0-9]*\\.?[0-9]+|-?[0-9]+\\.")) throw new CommandSyntaxException("Expected double, found '" + text + "'");
        double value = Double.parseDouble(text);
        // Brigadier also rejects values above Double.MAX_VALUE, such as overlong digit strings;
        // this stub has no upper check.
        if (value < minimum) throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + value);
        return value;
    }
}
