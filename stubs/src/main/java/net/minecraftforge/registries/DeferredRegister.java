// Stand-in for Forge's DeferredRegister: entries made by their suppliers when their registry fires.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final List<RegistryObject<T>> entries = new ArrayList<>();
    private final List<Supplier<? extends T>> suppliers = new ArrayList<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new DeferredRegister<>(registryKey, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modid, name);
        RegistryObject<I> object = new RegistryObject<>(new ResourceKey<>(registryKey.m_135782_(), id));
        @SuppressWarnings("unchecked")
        RegistryObject<T> entry = (RegistryObject<T>) object;
        // A name registered twice is accepted here, so both suppliers run and the later value
        // replaces the earlier in the event's map, while Forge throws IllegalArgumentException for
        // a duplicate name.
        entries.add(entry);
        suppliers.add(supplier);
        return object;
    }

    public void register(IEventBus bus) {
        bus.register(this);
    }

    @SubscribeEvent
    public void onRegister(RegisterEvent event) {
        if (event.getRegistryKey() != registryKey) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            T value = suppliers.get(i).get();
            entries.get(i).bind(value);
            event.register(entries.get(i).getKey(), value);
        }
    }
}
