// Stand-in for Forge's ForgeRegistries: the block and item registries.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    /**
     * Forge has the registries themselves here, not their keys.
     */
    public static final ResourceKey<Registry<Block>> BLOCKS = Registries.BLOCK;
    public static final ResourceKey<Registry<Item>> ITEMS = Registries.ITEM;
}
