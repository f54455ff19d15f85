// Stand-in for Forge's RegistryObject: a registered entry, present once its registry has fired.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {
    private final ResourceKey<T> key;
    private T value;

    RegistryObject(ResourceKey<T> key) {
        this.key = key;
    }

    void bind(Object value) {
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        this.value = typed;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + key.m_135782_());
        }
        return value;
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    public ResourceLocation getId() {
        return key.m_135782_();
    }
}
