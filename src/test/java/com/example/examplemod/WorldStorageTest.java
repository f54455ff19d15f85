/*
 * Exercises the overworld's RamChunkStorage. Chunks are kept in RAM after an unload or save, and
 * written to disk when the storage closes or when the in-RAM limit pushes them out. A fresh
 * instance then reads them back from disk. reopen closes the current instance so that the next
 * getInstance builds a new one from the config as it stands, which is how changes to
 * MAX_CHUNKS_IN_RAM take effect here. The first test stops the launcher, and the later tests keep
 * using the level fetched at start.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.config.RamChunkConfig;
import com.example.examplemod.storage.RamChunkStorage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import launcher.Launcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The overworld's RAM chunk storage, in a world that the launcher starts and then stops. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldStorageTest {
    @TempDir
    static Path gameDir;
    static ServerLevel overworld;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(gameDir);
        // The level is fetched once and kept for every test, including after the first test stops
        // the game.
        overworld = Launcher.server().m_129880_(Level.f_46428_);
    }

    private static CompoundTag tag(int value) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("value", value);
        return tag;
    }

    private static Optional<CompoundTag> read(RamChunkStorage storage, int x) {
        // The read returns a future, and join blocks until it completes, so every read in these
        // tests is synchronous.
        return storage.m_223454_(new ChunkPos(x, 0)).join();
    }

    /** Closes the level's storage and gives a new one, made with the config as it stands. */
    private static RamChunkStorage reopen(RamChunkStorage storage) throws Exception {
        storage.close();
        // A different object here shows that closing dropped the old instance, so getInstance
        // built a new one.
        RamChunkStorage reopened = RamChunkStorage.getInstance(overworld);
        assertNotSame(storage, reopened);
        return reopened;
    }

    @Test
    @Order(1)
    void unloadedChunkIsKeptAndQuitWritesIt() throws Exception {
        assertTrue(TestGame.LOG.contains("INFO Initialized RAM Chunk Storage for world: minecraft:overworld"));
        RamChunkStorage storage = RamChunkStorage.getInstance(overworld);
        // Unloading chunk (2, 3) leaves its data cached, and its stored zPos reads back as 3.
        Launcher.handle("unload 2 3");
        assertEquals(3, storage.getChunkIfCached(2, 3).orElseThrow().getInt("zPos"));
        ExampleMod.logVramStatus();
        // logVramStatus reports the single cached chunk among its log lines.
        assertTrue(TestGame.LOG.stream().anyMatch(line -> line.contains("- Loaded Chunks: 1")));

        // Stopping the game closes the storage. A new instance must then find chunk (2, 3), so the
        // close wrote the cached chunk out.
        Launcher.stop();
        assertTrue(TestGame.LOG.contains("INFO RAM Chunk Storage closed"));
        RamChunkStorage reopened = RamChunkStorage.getInstance(overworld);
        assertNotSame(storage, reopened);
        assertTrue(reopened.m_223454_(new ChunkPos(2, 3)).join().isPresent());
    }

    @Test
    @Order(2)
    void savedChunksAreReadFromRamAndAfterCloseFromDisk() throws Exception {
        RamChunkStorage storage = RamChunkStorage.getInstance(overworld);
        for (int x = 0; x < 3; x++) {
            // Each save caches a tag holding its x value: 0, 1 and 2.
            storage.m_63502_(new ChunkPos(x, 0), tag(x));
        }
        for (int x = 0; x < 3; x++) {
            assertEquals(Optional.of(tag(x)), Optional.of(storage.getChunkIfCached(x, 0).orElseThrow()));
        }
        RamChunkStorage reopened = reopen(storage);
        for (int x = 0; x < 3; x++) {
            // A fresh instance starts with an empty cache, so these reads must come from disk.
            // Chunks 0 to 31 on both axes lie in region file r.0.0.mca.
            assertTrue(reopened.getChunkIfCached(x, 0).isEmpty());
            assertEquals(Optional.of(tag(x)), read(reopened, x));
        }
        assertTrue(Files.exists(gameDir.resolve("saves/world/region/r.0.0.mca")));
    }

    @Test
    @Order(3)
    void noLimitKeepsEverySaveCached() throws Exception {
        // A limit of 0 means no limit here: all 50 saves from 100 to 149 stay cached.
        RamChunkConfig.MAX_CHUNKS_IN_RAM.set(0);
        RamChunkStorage storage = reopen(RamChunkStorage.getInstance(overworld));
        for (int x = 100; x < 150; x++) {
            storage.saveChunk(new ChunkPos(x, 0), tag(x));
        }
        for (int x = 100; x < 150; x++) {
            assertTrue(storage.getChunkIfCached(x, 0).isPresent(), "chunk " + x);
        }
    }

    @Test
    @Order(4)
    void chunksEvictedOnSaveReachTheDisk() throws Exception {
        RamChunkConfig.MAX_CHUNKS_IN_RAM.set(5);
        RamChunkStorage storage = reopen(RamChunkStorage.getInstance(overworld));
        // Chunk 200 has never been saved, so the first read is empty.
        assertEquals(Optional.empty(), read(storage, 200));
        for (int x = 200; x < 206; x++) {
            // Six saves exceed the limit of five. Chunk 200 must still read back, and after reopen
            // all six must be read from disk.
            storage.m_63502_(new ChunkPos(x, 0), tag(x));
        }
        assertEquals(Optional.of(tag(200)), read(storage, 200));
        RamChunkStorage reopened = reopen(storage);
        for (int x = 200; x < 206; x++) {
            assertEquals(Optional.of(tag(x)), read(reopened, x), "chunk " + x);
        }
    }
}
