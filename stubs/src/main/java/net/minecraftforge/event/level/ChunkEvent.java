// Stand-in for Forge's ChunkEvent: a chunk of a level loads or unloads.
package net.minecraftforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk) {
        super(chunk.getLevel());
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk) {
            super(chunk);
        }
    }

    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk) {
            super(chunk);
        }
    }
}
