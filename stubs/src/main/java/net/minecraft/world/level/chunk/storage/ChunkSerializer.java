// Stand-in for Minecraft 1.20.1's ChunkSerializer: a loaded chunk as the tag that is stored for it.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkSerializer {
    /** The chunk's position and status; the stand-in's chunks hold nothing else. */
    public static CompoundTag m_63454_(ServerLevel level, ChunkAccess chunk) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunk.m_7697_().f_45578_);
        tag.putInt("zPos", chunk.m_7697_().f_45579_);
        tag.putString("Status", "minecraft:full");
        return tag;
    }
}
