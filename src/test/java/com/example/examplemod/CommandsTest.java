/*
 * Drives the mod's chat commands through the launcher, which takes a command or a tick request as
 * text and returns the printed lines, each tagged such as [Command], [Command error] or [Chat].
 * One game runs for the whole class, started with a vertex-buffer limit of 2500. The tests must
 * run in the given order: the first one needs the state before any tick, and the second expects
 * the limit still at 2500.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.example.examplemod.vram.VramOptimizationSystem;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import launcher.Launcher;
import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The /vram and /fsrtest commands, and the FSR self-test of the first frame. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() throws Exception {
        // The TOML sets maxVertexBuffers to 2500, which is the limit the first /vram info reports
        // as Buffers: 0/2500.
        TestGame.start(gameDir, "ramchunks-client.toml", "[vram_optimization]\nmaxVertexBuffers = 2500\n");
    }

    @AfterAll
    static void stopGame() {
        Launcher.stop();
    }

    @Test
    @Order(1)
    void fsrTestAnswersTheSelfTestOfTheFirstFrame() {
        // Before the first tick, /fsrtest answers with a failure. It reports success only after a
        // tick has posted the two success lines to chat.
        assertEquals(List.of("[Command failed] ❌ FSR 2.0 native library failed to load. Check the logs for details."),
                Launcher.handle("/fsrtest"));
        assertEquals(List.of("[Chat] ✅ FSR 2.0 native library loaded successfully!",
                "[Chat] ✅ FSR 2.0 renderer initialized successfully!"), chat(Launcher.handle("tick")));
        // The next three ticks post nothing more to chat, so the self-test messages do not repeat.
        assertEquals(List.of(), chat(Launcher.handle("tick 3")));
        assertEquals(List.of("[Command] ✅ FSR 2.0 is working correctly!"), Launcher.handle("/fsrtest"));
    }

    @Test
    @Order(2)
    void vramInfoSetAndClear() {
        assertEquals(List.of("[Command] VRAM Usage: 0MB, Buffers: 0/2500, Cached Meshes: 0"), Launcher.handle("/vram info"));
        // The new limit takes effect at once, as the following info line shows 0/500.
        assertEquals(List.of("[Command] Set maximum buffers to 500"), Launcher.handle("/vram set 500"));
        assertTrue(Launcher.handle("/vram info").get(0).contains("Buffers: 0/500,"));
        // A limit of 50 is refused with a single error line, and the limit stays at 500.
        List<String> refused = Launcher.handle("/vram set 50");
        assertEquals(1, refused.size());
        assertTrue(refused.get(0).startsWith("[Command error] "), refused.get(0));
        assertTrue(Launcher.handle("/vram info").get(0).contains("Buffers: 0/500,"));
        // Nothing was ever cached in this game, so clear reports 0 meshes.
        assertEquals(List.of("[Command] Cleared 0 meshes from VRAM cache"), Launcher.handle("/vram clear"));
    }

    @Test
    @Order(3)
    void vramNeedsPermissionLevelTwoAndFsrTestNone() {
        // This uses the Brigadier dispatcher directly with a chosen permission level. Level 1
        // makes vram info fail with a syntax exception, level 2 runs it, and fsrtest runs even at
        // level 0.
        assertThrows(CommandSyntaxException.class,
                () -> Launcher.dispatcher().execute("vram info", new CommandSourceStack(1)));
        assertDoesNotThrow(() -> Launcher.dispatcher().execute("vram info", new CommandSourceStack(2)));
        assertDoesNotThrow(() -> Launcher.dispatcher().execute("fsrtest", new CommandSourceStack(0)));
    }

    @Test
    @Order(4)
    void maxBuffersAreRaisedToAtLeastOneHundred() {
        // Setting 40 through the Java method, below the command's bound, is still reported as a
        // limit of 100 by the next /vram info.
        VramOptimizationSystem.setMaxBuffers(40);
        assertTrue(Launcher.handle("/vram info").get(0).contains("Buffers: 0/100,"));
    }

    /**
     * Keeps only the lines that went to chat, dropping command and log output produced by the same
     * call.
     */
    private static List<String> chat(List<String> lines) {
        return lines.stream().filter(line -> line.startsWith("[Chat]")).toList();
    }
}
