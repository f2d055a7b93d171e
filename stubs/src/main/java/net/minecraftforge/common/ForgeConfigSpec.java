// Stand-in for Forge 1.20.1, written for Privelio from its callers; the real library is not served here.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The values of one TOML config file, each with its default, range and comment. */
public class ForgeConfigSpec {
    private final List<DoubleValue> values;

    private ForgeConfigSpec(List<DoubleValue> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Reads the file, writing it with defaults and comments when it is missing; a value that is
     * missing or out of range goes back to its default and the file is rewritten.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).build()) {
            config.load();
            boolean corrected = false;
            for (DoubleValue v : values) {
                Object raw = config.get(v.path);
                double d = raw instanceof Number n ? n.doubleValue() : Double.NaN;
                if (!(d >= v.min && d <= v.max)) {
                    d = v.defaultValue;
                    config.set(v.path, d);
                    corrected = true;
                }
                if (v.comment != null) config.setComment(v.path, " " + v.comment + "\n Range: " + v.min + " ~ " + v.max);
                v.value = d;
            }
            if (corrected) config.save();
        }
    }

    public static class Builder {
        private final List<DoubleValue> values = new ArrayList<>();
        private String comment;

        /** The comment of the next value defined. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            DoubleValue v = new DoubleValue(path, defaultValue, min, max, comment);
            comment = null;
            values.add(v);
            return v;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class DoubleValue {
        private final String path;
        private final double defaultValue;
        private final double min;
        private final double max;
        private final String comment;
        private Double value;

        DoubleValue(String path, double defaultValue, double min, double max, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.comment = comment;
        }

        public double get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }
    }
}
