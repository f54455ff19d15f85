/*
 * Checks that both client config files are read at setup, and that an edit of fsr2-client.toml
 * made while the game runs is picked up on the next tick. It also checks that FsrConfig's setters
 * write the file back, and that the screen opened by the config command cycles quality and toggles
 * sharpening. The tests share one game and one file and must run in order. The edit in test 3
 * looks for the QUALITY text written at start, and test 5 resets the values that test 4 leaves as
 * NATIVE with sharpening off.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.example.examplemod.config.FsrConfig;
import com.example.examplemod.config.FsrConfig.FsrQualityMode;
import com.example.examplemod.config.VramConfig;

import launcher.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The client configs (fsr2-client.toml, ramchunks-client.toml) and the FSR settings screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FsrSettingsTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() throws Exception {
        // ramchunks-client.toml carries its own fsr2Quality, BALANCED, different from QUALITY in
        // fsr2-client.toml, so a value read from the wrong file would fail the checks.
        TestGame.start(gameDir,
                "fsr2-client.toml", "[fsr]\nqualityMode = \"QUALITY\"\nsharpeningStrength = 0.5\n",
                "ramchunks-client.toml", "[vram_optimization]\nmaxVertexBuffers = 2000\nfsr2Quality = \"BALANCED\"\nenableFsr2 = false\n");
    }

    @AfterAll
    static void stopGame() {
        Launcher.stop();
    }

    @Test
    @Order(1)
    void fsrConfigIsReadFromItsFileAtSetup() {
        assertEquals(FsrQualityMode.QUALITY, FsrConfig.getQualityMode());
        assertEquals(0.5, FsrConfig.getSharpeningStrength());
    }

    @Test
    @Order(2)
    void vramConfigIsReadFromItsFileAtSetup() {
        assertEquals(2000, VramConfig.getMaxVertexBuffers());
        assertEquals(VramConfig.FsrQualityMode.BALANCED, VramConfig.getFsr2Quality());
        assertFalse(VramConfig.isFsr2Enabled());
    }

    @Test
    @Order(3)
    void anEditOfTheFileReachesFsrConfig() throws Exception {
        int logged = TestGame.LOG.size();
        // TestGame.edit also sets the file's modified time two seconds ahead of now. The new mode
        // and the reload log line appear after the following tick.
        TestGame.edit(fsrFile(), "qualityMode = \"QUALITY\"", "qualityMode = \"ULTRA_PERFORMANCE\"");
        Launcher.handle("tick");
        assertEquals(FsrQualityMode.ULTRA_PERFORMANCE, FsrConfig.getQualityMode());
        assertTrue(TestGame.logSince(logged).contains("INFO FSR 2.0 config reloaded"), TestGame.logSince(logged).toString());
    }

    @Test
    @Order(4)
    void settersWriteTheFileAndStrengthIsClamped() throws Exception {
        // Each setter writes its value straight to fsr2-client.toml, as the file reads after each
        // call show.
        FsrConfig.setQualityMode(FsrQualityMode.NATIVE);
        assertTrue(Files.readString(fsrFile()).contains("qualityMode = \"NATIVE\""));
        FsrConfig.setSharpeningEnabled(false);
        assertTrue(Files.readString(fsrFile()).contains("enableSharpening = false"));
        FsrConfig.setAutoOptimize(false);
        assertTrue(Files.readString(fsrFile()).contains("autoOptimize = false"));
        // 1.4 is above the allowed range, so it is clamped to 1.0 both in memory and in the
        // written file.
        FsrConfig.setSharpeningStrength(1.4);
        assertEquals(1.0, FsrConfig.getSharpeningStrength());
        assertTrue(Files.readString(fsrFile()).contains("sharpeningStrength = 1.0"));
    }

    @Test
    @Order(5)
    void settingsScreenFromTheModsList() throws Exception {
        // These set known starting values, so the screen's first lines are fixed regardless of
        // what the earlier tests left.
        FsrConfig.setQualityMode(FsrQualityMode.QUALITY);
        FsrConfig.setSharpeningEnabled(true);
        assertEquals(List.of("[Screen] FSR 2.0 Settings", "[0] FSR Quality: Quality (1.5x upscale)",
                "[1] FSR Sharpening: ON", "[2] Done"), Launcher.handle("config"));

        // Clicking button 0 steps the quality from Quality (1.5x) to Balanced (1.7x) and writes it
        // to the file at once.
        assertTrue(Launcher.handle("click 0").contains("[0] FSR Quality: Balanced (1.7x upscale)"));
        assertTrue(Files.readString(fsrFile()).contains("qualityMode = \"BALANCED\""));
        assertTrue(Launcher.handle("click 1").contains("[1] FSR Sharpening: OFF"));
        assertTrue(Files.readString(fsrFile()).contains("enableSharpening = false"));
        // Done closes the screen and prints that play returns to the game.
        assertEquals(List.of("[Screen] none: back to the game"), Launcher.handle("click 2"));
    }

    @Test
    @Order(6)
    void theSettingsScreenDrawsItsListOnceUnderTheTitle() {
        Launcher.handle("config");
        GuiGraphics graphics = new GuiGraphics();
        // Calls m_88315_ on f_91080_ after the config command has opened the screen, using a fresh
        // GuiGraphics that records each text it draws.
        Minecraft.m_91087_().f_91080_.m_88315_(graphics, 0, 0, 0);
        // The expected order has the two list entries drawn before the title, with each entry
        // drawn only once.
        assertEquals(List.of("FSR Quality: Balanced (1.7x upscale)", "FSR Sharpening: OFF", "FSR 2.0 Settings", "Done"),
                graphics.getDrawnText());
    }

    /**
     * The path is resolved against the temporary game directory of this class.
     */
    private static Path fsrFile() {
        return gameDir.resolve("config/fsr2-client.toml");
    }
}
