/*
 * Starts one game with FSR 2.0 enabled in PERFORMANCE mode and a VRAM warning threshold of 1 MB.
 * The tests then check the renderer's setup log, its frame counter and render size, the resize
 * when a screen opens, shader reload, a separately built upscaler's targets, the VRAM overlay and
 * the colour left by the sharpen pass. The private fields frameIndex, fsr2Chain, fsr2Target and
 * mainTarget are read by reflection, so renaming any of them breaks these tests. All tests share
 * the one renderer singleton and run in order. Log checks look only at lines logged after a count
 * taken before each step.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import com.example.examplemod.config.FsrConfig;
import com.example.examplemod.render.fsr2.Fsr2Renderer;
import com.example.examplemod.render.fsr2.Fsr2Upscaler;
import com.mojang.blaze3d.pipeline.RenderTarget;

import launcher.Launcher;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** FSR 2.0 enabled at start, in PERFORMANCE mode: the renderer, its upscaler, and the VRAM monitor. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FsrRenderingTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() throws Exception {
        // Both config files are written before the game starts, so the renderer is built in
        // PERFORMANCE mode from its first frame.
        TestGame.start(gameDir,
                "ramchunks-client.toml", "[vram_optimization]\nenableFsr2 = true\nvramWarningThresholdMB = 1\n",
                "fsr2-client.toml", "[fsr]\nqualityMode = \"PERFORMANCE\"\n");
    }

    @AfterAll
    static void stopGame() {
        Launcher.stop();
    }

    @Test
    @Order(1)
    void clientSetupStartsTheRendererAndFramesAreDrawn() throws Exception {
        // Each captured line starts with its log4j level name, so INFO and ERROR prefixes can be
        // matched directly.
        assertTrue(TestGame.LOG.contains("INFO FSR 2.0 renderer initialized successfully with quality: Performance (2.0x)"));
        assertTrue(TestGame.LOG.contains("INFO FSR 2.0 upscaler initialized successfully"));
        Fsr2Renderer renderer = Fsr2Renderer.getInstance();
        assertEquals(Fsr2Renderer.QualityMode.PERFORMANCE, renderer.getQualityMode());

        int logged = TestGame.LOG.size();
        // frameIndex is private and read by reflection, and three ticks must add exactly three to
        // it.
        long frames = (long) field(renderer, "frameIndex");
        Launcher.handle("tick 3");
        // Only lines logged during these three ticks are searched for errors.
        assertEquals(List.of(), TestGame.logSince(logged).stream().filter(line -> line.startsWith("ERROR")).toList());
        assertEquals(frames + 3, (long) field(renderer, "frameIndex"));
        // glGetError returns 0, which is GL_NO_ERROR, when no error flag has been recorded.
        assertEquals(0, GL11.glGetError());
        // At 854x480 (wider than 1.7): 426x240, floored to 1280 x (int) (1280 / (854 / 480)).
        assertEquals(List.of(1280, 719), List.of(renderer.getRenderWidth(), renderer.getRenderHeight()));
    }

    @Test
    @Order(2)
    void openingAScreenResizesTheRendererForTheWindow() {
        int logged = TestGame.LOG.size();
        // The config command opens a screen. The log line that follows shows the renderer resized
        // for the 854x480 window, keeping the 1280x719 render size from the first test.
        Launcher.handle("config");
        assertTrue(TestGame.logSince(logged).contains("INFO FSR 2.0: Rendering at 1280x719 -> Upscaling to 854x480 "
                + "(Native: 854x480, Mode: Performance (2.0x))"), TestGame.logSince(logged).toString());
    }

    @Test
    @Order(3)
    void reloadRebuildsTheShaders() throws Exception {
        Fsr2Upscaler upscaler = Fsr2Renderer.getInstance().getUpscaler();
        // The old chain object is kept so the reload can be shown to build a new one instead of
        // keeping the old.
        Object chain = field(upscaler, "fsr2Chain");
        int logged = TestGame.LOG.size();
        Launcher.handle("reload");
        assertTrue(TestGame.logSince(logged).contains("INFO FSR 2.0 shaders reloaded successfully"), TestGame.logSince(logged).toString());
        assertEquals(List.of(), TestGame.logSince(logged).stream().filter(line -> line.startsWith("ERROR")).toList());
        assertNotNull(field(upscaler, "fsr2Chain"));
        assertNotSame(chain, field(upscaler, "fsr2Chain"));
    }

    @Test
    @Order(4)
    void upscalerTargetsFollowQualityAndResize() throws Exception {
        // This second upscaler is separate from the renderer's own, and it is closed in finally so
        // its GL targets are freed even if an assertion fails.
        Fsr2Upscaler upscaler = new Fsr2Upscaler();
        try {
            upscaler.setFsr2Renderer(Fsr2Renderer.getInstance());
            upscaler.init();
            assertTrue(upscaler.isEnabled());
            float scale = Fsr2Renderer.getInstance().getQualityMode().getScale();
            // fsr2Target is the window size times the mode's scale, truncated by the int cast,
            // while mainTarget stays at the window size.
            assertEquals(List.of((int) (854 * scale), (int) (480 * scale)), size(upscaler, "fsr2Target"));
            assertEquals(List.of(854, 480), size(upscaler, "mainTarget"));

            upscaler.resize(1000, 600);
            // After the resize, the scale comes from FsrConfig rather than from the renderer's
            // mode, and both targets follow the new 1000x600 size.
            scale = FsrConfig.getQualityMode().getScale();
            assertEquals(List.of(1000, 600), size(upscaler, "mainTarget"));
            assertEquals(List.of((int) (1000 * scale), (int) (600 * scale)), size(upscaler, "fsr2Target"));
        } finally {
            upscaler.close();
        }
    }

    @Test
    @Order(5)
    void vramMonitorShowsNoWarningBelowItsThreshold() {
        // Sets f_92063_ on f_91066_ of the client before two ticks. No [Overlay] line may then be
        // printed, with usage under the 1 MB threshold set at start.
        Minecraft.m_91087_().f_91066_.f_92063_ = true;
        List<String> printed = Launcher.handle("tick 2");
        assertEquals(List.of(), printed.stream().filter(line -> line.startsWith("[Overlay]")).toList());
    }

    @Test
    @Order(6)
    void theSharpenPassKeepsTheColoursOfTheFrame() {
        Fsr2Renderer renderer = Fsr2Renderer.getInstance();
        // The grey clear is issued between beginRender and endRender, so the pixel read afterwards
        // is whatever endRender's passes leave in the bound framebuffer.
        renderer.beginRender();
        GL11.glClearColor(0.25f, 0.25f, 0.25f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        renderer.endRender();
        ByteBuffer pixel = BufferUtils.createByteBuffer(4);
        // Reads the pixel at 427,240, the middle of the 854x480 window. A clear value of 0.25
        // times 255 is 63.75, so the red byte, masked to unsigned, is expected at 64 within 1.
        GL11.glReadPixels(427, 240, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
        assertEquals(64, pixel.get(0) & 0xFF, 1);
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class. An inherited field
     * gives NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Returns the width and height that m_83950_ stored in f_83915_ and f_83916_ of the named
     * target.
     */
    private static List<Integer> size(Fsr2Upscaler upscaler, String target) throws ReflectiveOperationException {
        RenderTarget renderTarget = (RenderTarget) field(upscaler, target);
        return List.of(renderTarget.f_83915_, renderTarget.f_83916_);
    }
}
