// Stand-in for Minecraft 1.20.1's ChunkPos: a chunk's x and z, compared by value.
package net.minecraft.world.level;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos p && p.f_45578_ == f_45578_ && p.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        return 31 * f_45578_ + f_45579_;
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
