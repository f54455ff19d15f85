// Stand-in for Minecraft 1.20.1's Block (plain: a registry entry).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Block {
    private final BlockBehaviour.Properties properties;

    public Block(BlockBehaviour.Properties properties) {
        this.properties = properties;
    }
}
