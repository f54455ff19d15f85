// Stand-in for Minecraft 1.20.1's LevelChunk: a loaded chunk and its unsaved flag.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class LevelChunk implements ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public ChunkPos m_7697_() {
        return pos;
    }

    @Override
    public LevelAccessor getLevel() {
        return level;
    }

    /**
     * Only stored; unlike the game's chunk, nothing here reads the flag back.
     */
    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }
}
