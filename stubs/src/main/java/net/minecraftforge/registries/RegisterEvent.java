// Stand-in for Forge's RegisterEvent: one registry takes its entries.
package net.minecraftforge.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Map<ResourceKey<?>, Object> entries;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Map<ResourceKey<?>, Object> entries) {
        this.registryKey = registryKey;
        this.entries = entries;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /**
     * Stores every entry; Forge keeps one only if its registry matches the event's.
     */
    public void register(ResourceKey<?> key, Object value) {
        entries.put(key, value);
    }
}
