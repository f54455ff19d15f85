// Stand-in for Minecraft 1.20.1's Level: a dimension of the world.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(
            ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }
}
