/*
 * Declares a single setting, startingBalance, defaulting to 1000.0 and bounded from 0.0 to
 * Double.MAX_VALUE, and builds it into SPEC.
 */
package com.privelio.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class EconomyConfig {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.DoubleValue STARTING_BALANCE;

    public static final ForgeConfigSpec SPEC;

    static {
        BUILDER.comment("Economy settings for Privelio");

        STARTING_BALANCE = BUILDER
                .comment("Starting balance given to players on their very first login.")
                .defineInRange("startingBalance", 1000.0, 0.0, Double.MAX_VALUE);

        // Built last, after the define call, so SPEC includes STARTING_BALANCE.
        SPEC = BUILDER.build();
    }
}
