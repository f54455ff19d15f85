// Stand-in for Minecraft 1.20.1's ResourceKey: an entry's id within a registry.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
