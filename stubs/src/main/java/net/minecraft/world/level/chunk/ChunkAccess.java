// Stand-in for Minecraft 1.20.1's ChunkAccess: a chunk of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;

public interface ChunkAccess {
    ChunkPos m_7697_();

    LevelAccessor getLevel();
}
