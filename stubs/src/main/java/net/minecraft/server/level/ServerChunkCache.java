// Stand-in for Minecraft 1.20.1's ServerChunkCache: the loaded chunks of a server level.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** The loaded chunk at x, z; when absent, a new one if load is set, else null. */
    public LevelChunk m_62227_(int x, int z, boolean load) {
        ChunkPos pos = new ChunkPos(x, z);
        return load ? chunks.computeIfAbsent(pos, p -> new LevelChunk(level, p)) : chunks.get(pos);
    }

    /** The loaded chunk at x, z, or null; never loads one. */
    public LevelChunk m_7131_(int x, int z) {
        return chunks.get(new ChunkPos(x, z));
    }

    public void unload(ChunkPos pos) {
        chunks.remove(pos);
    }
}
