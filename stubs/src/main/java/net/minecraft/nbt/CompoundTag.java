// Stand-in for Minecraft 1.20.1's CompoundTag: named values (String, Integer, Long, Double, Boolean, CompoundTag) compared by content.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag() {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public int getInt(String key) {
        return values.get(key) instanceof Integer i ? i : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Long l ? l : 0L;
    }

    public double getDouble(String key) {
        return values.get(key) instanceof Double d ? d : 0.0;
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    /** The raw value under key, or null. */
    public Object get(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
