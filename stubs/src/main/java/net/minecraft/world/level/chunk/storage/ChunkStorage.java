// Stand-in for Minecraft 1.20.1's ChunkStorage: reads and writes chunk tags through its own RegionFileStorage.
package net.minecraft.world.level.chunk.storage;

import com.mojang.datafixers.DataFixer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class ChunkStorage implements AutoCloseable {
    private final RegionFileStorage worker;

    public ChunkStorage(Path regionFolder, DataFixer fixer, boolean sync) {
        this.worker = new RegionFileStorage(regionFolder, sync);
    }

    /** Reads the chunk's tag; empty when absent. */
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) {
        try {
            return CompletableFuture.completedFuture(Optional.ofNullable(worker.read(pos)));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** Writes the chunk's tag; null removes it. */
    public void m_63502_(ChunkPos pos, CompoundTag tag) {
        try {
            worker.write(pos, tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void flush() throws IOException {
        worker.flush();
    }

    @Override
    public void close() throws IOException {
        worker.close();
    }
}
