// Stand-in for Forge's ForgeConfigSpec: typed values kept in a NightConfig TOML file.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgeConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeConfigSpec.class);
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedFileConfig config;
    private Runnable saveListener = () -> {};

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
        values.forEach(value -> value.spec = this);
    }

    public boolean isLoaded() {
        return config != null;
    }

    /**
     * Takes the file's values: each missing, mistyped or out-of-range value goes back to its
     * default, and the file is rewritten when one did.
     */
    public void setConfig(CommentedFileConfig config, Runnable saveListener) {
        this.config = config;
        this.saveListener = saveListener;
        boolean changed = false;
        // Only defined values are checked, so keys in the file that no value defines stay in it,
        // while Forge's correction removes them.
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            if (!value.validator.test(raw)) {
                if (raw != null) {
                    LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}.",
                            String.join(".", value.path), raw, value.defaultValue);
                }
                config.set(value.path, value.stored(value.defaultValue));
                changed = true;
            }
        }
        comments.forEach((path, comment) -> config.setComment(path, comment));
        if (changed) {
            save();
        }
    }

    public void save() {
        config.save();
        saveListener.run();
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        /**
         * The key is ignored in this stub, while Forge keeps it as the translation key of the next
         * value or section.
         */
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            takeComment(List.copyOf(currentPath));
            return this;
        }

        public Builder pop() {
            // With no open section this throws IndexOutOfBoundsException, while Forge checks the
            // count first and throws IllegalArgumentException.
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, defaultValue.getClass()::isInstance));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T object = consumer.apply(this);
            return Pair.of(object, build());
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(comments));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            takeComment(path);
            return List.copyOf(path);
        }

        private void takeComment(List<String> path) {
            if (comment != null) {
                comments.put(path, comment);
                comment = null;
            }
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        @Override
        public T get() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value before spec is built");
            }
            return spec.config == null ? defaultValue : convert(spec.config.get(path));
        }

        public void set(T value) {
            spec.config.set(path, stored(value));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        Object stored(Object value) {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class::isInstance);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Integer || raw instanceof Long
                    ? ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max : false);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Number number
                    && number.doubleValue() >= min && number.doubleValue() <= max);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue, raw -> raw instanceof String name
                    && find(defaultValue.getDeclaringClass(), name) != null);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        T convert(Object raw) {
            return raw instanceof String name ? find(type, name) : type.cast(raw);
        }

        @Override
        Object stored(Object value) {
            return ((Enum<?>) value).name();
        }

        private static <T extends Enum<T>> T find(Class<T> type, String name) {
            for (T constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(name)) {
                    return constant;
                }
            }
            return null;
        }
    }
}
