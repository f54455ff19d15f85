/*
 * Starts the game with no config files written, so every file under config/ is created with its
 * defaults. It then checks the mod's registry entries, three default values in the written files,
 * and the contents of the creative tab. Both tests only read the state left by startup, so they
 * need no order.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import launcher.Launcher;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(gameDir);
    }

    @AfterAll
    static void stop() {
        Launcher.stop();
    }

    @Test
    void registersItsBlockItemAndTabAndWritesItsConfigs() throws Exception {
        // Each registry key is turned to text through m_135782_ and toString, so it can be
        // compared as a namespace:path string.
        Set<String> ids = Launcher.registry().keySet().stream()
                .map(key -> key.m_135782_().toString()).collect(Collectors.toSet());
        assertTrue(ids.containsAll(Set.of("ramchunks:example_block", "ramchunks:example_item", "ramchunks:example_tab")), ids::toString);

        Path config = gameDir.resolve("config");
        // With no files given at start, these values are the defaults the mod wrote during
        // startup.
        assertTrue(Files.readString(config.resolve("ramchunks-server.toml")).contains("autoSaveInterval = 5"));
        assertTrue(Files.readString(config.resolve("fsr2-client.toml")).contains("qualityMode = \"BALANCED\""));
        assertTrue(Files.readString(config.resolve("ramchunks-client.toml")).contains("maxVertexBuffers = 1000"));
    }

    @Test
    void creativeTabHoldsTheItemAndTheBlockItem() {
        List<Item> entries = List.copyOf(ExampleMod.EXAMPLE_TAB.get().getEntries());
        // The tab holds the item before the block item, and the launcher's printout lists them in
        // the same order.
        assertEquals(List.of(ExampleMod.EXAMPLE_ITEM.get(), ExampleMod.EXAMPLE_BLOCK_ITEM.get()), entries);
        assertTrue(Launcher.output().contains("[Creative tab ramchunks:example_tab] ramchunks:example_item, ramchunks:example_block"));
    }
}
