/*
 * Reads RamChunkConfig's getters once before the game starts, when they give fallback values, and
 * again after the game has loaded a ramchunks-server.toml. That file sets autoSaveInterval to 500,
 * which is out of range, and maxChunksInRam to 0. The getters are read in @BeforeAll before
 * TestGame.start, and moving those lines after it would test the file instead of the fallbacks.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.config.RamChunkConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerConfigTest {
    @TempDir
    static Path gameDir;
    /**
     * These hold the getter values captured before any config file is loaded.
     */
    static int intervalBeforeLoading;
    static int maxChunksBeforeLoading;

    @BeforeAll
    static void start() throws Exception {
        intervalBeforeLoading = RamChunkConfig.getAutoSaveInterval();
        maxChunksBeforeLoading = RamChunkConfig.getMaxChunksInRam();
        TestGame.start(gameDir, "ramchunks-server.toml", "[storage]\nautoSaveInterval = 500\nmaxChunksInRam = 0\n");
    }

    @AfterAll
    static void stop() {
        Launcher.stop();
    }

    @Test
    @Order(1)
    void gettersGiveTheirFallbacksBeforeLoadingAndTheFileAfter() {
        // The fallback interval of 600 differs from the default of 5 that the loaded file ends up
        // with.
        assertEquals(600, intervalBeforeLoading);
        assertEquals(1000, maxChunksBeforeLoading);
        // A value of 0 for maxChunksInRam is kept as written, unlike the out-of-range interval.
        assertEquals(0, RamChunkConfig.getMaxChunksInRam());
        assertTrue(RamChunkConfig.isRamStorageEnabled());
    }

    @Test
    @Order(2)
    void outOfRangeValueIsSetBackToItsDefault() throws Exception {
        // 500 is out of range, so both the getter and the rewritten file give the default of 5.
        assertEquals(5, RamChunkConfig.getAutoSaveInterval());
        assertTrue(Files.readString(gameDir.resolve("config/ramchunks-server.toml")).contains("autoSaveInterval = 5"));
    }

    @Test
    @Order(3)
    void editWhileRunningIsReloaded() throws Exception {
        // The file edit is picked up on the next tick, and the getter then returns the new value
        // of 300.
        TestGame.edit(gameDir.resolve("config/ramchunks-server.toml"), "maxChunksInRam = 0", "maxChunksInRam = 300");
        Launcher.handle("tick");
        assertEquals(300, RamChunkConfig.getMaxChunksInRam());
    }
}
