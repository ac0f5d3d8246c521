// Stand-in for Forge 1.20.1's ForgeConfigSpec: only what Bee Workforce calls, plus the correction the loader needs.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /**
     * Rebuilds config in the spec's order with the spec's comments, keeping each valid value, putting a number out of its
     * range at the nearest bound and the default in place of each missing or wrong-typed one (keys the spec lacks are
     * dropped). onCorrected hears the dotted key and the value it replaced (null when missing). Returns how many were corrected.
     */
    public int correct(CommentedConfig config, BiConsumer<String, Object> onCorrected) {
        List<Object> raws = values.stream().map(value -> rawValue(config, value.path)).toList();
        config.clear();
        int corrected = 0;
        for (int i = 0; i < values.size(); i++) {
            ConfigValue<?> value = values.get(i);
            Object raw = raws.get(i);
            if (value.accepts(raw)) {
                config.set(value.path, raw);
            } else {
                config.set(value.path, value.correct(raw));
                onCorrected.accept(String.join(".", value.path), raw);
                corrected++;
            }
            config.setComment(value.path, value.comment);
        }
        return corrected;
    }

    /** Takes config, already corrected, as the source of every value; from now on isLoaded() is true. */
    public void acceptConfig(CommentedConfig config) {
        this.config = config;
    }

    // The value at path, or null where the path is missing or runs through something other than a section.
    private static Object rawValue(Config config, List<String> path) {
        Object node = config;
        for (String key : path) {
            if (!(node instanceof Config section)) {
                return null;
            }
            node = section.get(List.of(key));
        }
        return node;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        private boolean worldRestart;

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more sections than were pushed");
            }
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment.add(comment);
            return this;
        }

        public Builder worldRestart() {
            worldRestart = true;
            return this;
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + key + " is outside " + min + " ~ " + max);
            }
            return add(new IntValue(pathOf(key), defaultValue, takeComment("Range: " + min + " ~ " + max), worldRestart, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            String allowed = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name)
                    .collect(Collectors.joining(", "));
            return add(new EnumValue<>(pathOf(key), defaultValue, takeComment("Allowed Values: " + allowed), worldRestart));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(pathOf(key), defaultValue, takeComment(null), worldRestart));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Sections left open: " + path);
            }
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private List<String> pathOf(String key) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            return List.copyOf(full);
        }

        // The pending comment lines plus the value's own note, one comment line each.
        private String takeComment(String note) {
            List<String> lines = new ArrayList<>(comment);
            if (note != null) {
                lines.add(note);
            }
            return lines.isEmpty() ? null : String.join("\n", lines);
        }

        // Adds the value and clears the pending comment and restart mark for the next one.
        private <V extends ConfigValue<?>> V add(V value) {
            List<String> key = ((ConfigValue<?>) value).path;
            if (values.stream().anyMatch(other -> other.path.equals(key))) {
                throw new IllegalArgumentException("Config key defined twice: " + String.join(".", key));
            }
            values.add(value);
            comment.clear();
            worldRestart = false;
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final boolean worldRestart;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, boolean worldRestart) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.worldRestart = worldRestart;
        }

        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value " + String.join(".", path) + " before the config is loaded");
            }
            return read(spec.config.get(path));
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Whether raw, as the file holds it, is a valid value. */
        abstract boolean accepts(Object raw);

        /** The value as the file holds it, from raw that accepts() took. */
        abstract T read(Object raw);

        /** What the file gets in place of raw, which accepts() refused: the default, unless a range says otherwise. */
        Object correct(Object raw) {
            return storedDefault();
        }

        /** The default in the form written to the file. */
        Object storedDefault() {
            return defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, String comment, boolean worldRestart, int min, int max) {
            super(path, defaultValue, comment, worldRestart);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Integer i && i >= min && i <= max;
        }

        /** A number outside the range goes to the nearest bound. */
        @Override
        Object correct(Object raw) {
            return raw instanceof Integer i ? Math.max(min, Math.min(max, i)) : storedDefault();
        }

        @Override
        Integer read(Object raw) {
            return (Integer) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment, boolean worldRestart) {
            super(path, defaultValue, comment, worldRestart);
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Boolean;
        }

        @Override
        Boolean read(Object raw) {
            return (Boolean) raw;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, E defaultValue, String comment, boolean worldRestart) {
            super(path, defaultValue, comment, worldRestart);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof String name
                    && Arrays.stream(type.getEnumConstants()).anyMatch(constant -> constant.name().equals(name));
        }

        @Override
        E read(Object raw) {
            return Enum.valueOf(type, (String) raw);
        }

        @Override
        Object storedDefault() {
            return getDefault().name();
        }
    }
}
