// Stand-in for Minecraft 1.20.1's Registries: the registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class Registries {
    public static final ResourceKey<Registry<Block>> BLOCK = key("block");
    public static final ResourceKey<Registry<Item>> ITEM = key("item");
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        ResourceLocation root = ResourceLocation.fromNamespaceAndPath("minecraft", "root");
        // Unlike the game, which interns keys, this builds a fresh instance per call.
        return new ResourceKey<>(root, ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}
