package com.example.examplemod.render.fsr2;

import com.example.examplemod.config.FsrConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Reads from mainTarget through the fsr2 post chain and blits the result over the main
 * framebuffer. beginRender and endRender do nothing until init() has fully succeeded. Every
 * failure path calls close(), which returns the object to the uninitialized state, so init() can
 * be called again.
 */
public class Fsr2Upscaler implements ResourceManagerReloadListener, AutoCloseable {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final ResourceLocation FSR2_SHADER = ResourceLocation.fromNamespaceAndPath("ramchunks", "shaders/post/fsr2.json");
    private final Minecraft minecraft;
    private PostChain fsr2Chain;
    private RenderTarget mainTarget;
    private RenderTarget fsr2Target;
    private int width;
    private int height;
    private boolean initialized = false;
    private Fsr2Renderer fsr2Renderer;

    public Fsr2Upscaler() {
        // The window size is captured here so resize() has something to compare against before
        // init() runs. init() reads the size again anyway.
        this.minecraft = Minecraft.m_91087_();
        this.width = minecraft.m_91268_().m_85441_();
        this.height = minecraft.m_91268_().m_85442_();
    }
    
    /**
     * Imposta il renderer FSR 2.0 da utilizzare
     * @param renderer Il renderer FSR 2.0
     */
    public void setFsr2Renderer(Fsr2Renderer renderer) {
        this.fsr2Renderer = renderer;
    }
    
    /**
     * Initializes FSR 2.0 upscaling
     */
    public void init() {
        // A second init() is a no-op. setFsr2Renderer must come first, or init() only logs and
        // stays uninitialized.
        if (initialized) return;
        
        if (fsr2Renderer == null) {
            LOGGER.error("Cannot initialize Fsr2Upscaler: Fsr2Renderer not set");
            return;
        }

        try {
            // Get current window dimensions
            Window window = minecraft.m_91268_();
            width = window.m_85441_();
            height = window.m_85442_();
            LOGGER.info("Initializing FSR 2.0 for resolution: {}x{}", width, height);

            // Create main render target (full resolution)
            mainTarget = new RenderTarget(true) {};
            mainTarget.m_83931_(0.0F, 0.0F, 0.0F, 0.0f);
            mainTarget.m_83941_(width, height, true);

            // Create FSR 2.0 render target (based on scale factor)
            float scaleFactor = getScaleFactorForQuality();
            
            // For example, 1920x1080 at BALANCED (0.59) gives (int)1132.8 = 1132 and (int)637.2 =
            // 637. The max(…, 1) keeps at least one pixel, so a 1-pixel side at 0.33 becomes 1,
            // not 0.
            int fsrWidth = Math.max((int)(width * scaleFactor), 1);
            int fsrHeight = Math.max((int)(height * scaleFactor), 1);
            LOGGER.info("FSR 2.0 render resolution: {}x{} (scale factor: {})", fsrWidth, fsrHeight, scaleFactor);

            fsr2Target = new RenderTarget(true) {};
            fsr2Target.m_83931_(0.0F, 0.0F, 0.0F, 0.0f);
            fsr2Target.m_83941_(fsrWidth, fsrHeight, true);

            // Load FSR 2.0 shader
            fsr2Chain = new PostChain(
                    minecraft.m_91097_(),
                    minecraft.m_91098_(), // Resource manager from minecraft
                    mainTarget,
                    FSR2_SHADER
            );
            // The chain is sized to the full window, not to the scaled render size.
            fsr2Chain.m_110025_(width, height);
            updateFsr2Settings();

            // This is set only after every step above has succeeded. The catch below releases any
            // target that was already created.
            initialized = true;
            LOGGER.info("FSR 2.0 upscaler initialized successfully");
        } catch (Exception e) {
            LOGGER.error("Errore durante l'inizializzazione di FSR 2.0", e);
            close();
        }
    }
    
    /**
     * Ottiene il fattore di scala in base alla modalità di qualità selezionata
     * @return Il fattore di scala da applicare alla risoluzione
     */
    private float getScaleFactorForQuality() {
        // Without a renderer the scale is 0.59, the same as BALANCED.
        if (fsr2Renderer != null) {
            // Ottieni la modalità di qualità direttamente da Fsr2Renderer
            Fsr2Renderer.QualityMode quality = fsr2Renderer.getQualityMode();
            LOGGER.info("Qualit\u00e0 FSR 2.0 selezionata: {}", quality);
            
            // Any QualityMode constant that is not listed falls through to 0.59.
            switch (quality) {
                case ULTRA_QUALITY: return 0.77f;  // Circa 77% - Migliore qualità immagine
                case QUALITY: return 0.67f;        // 67% - Ottima qualità
                case BALANCED: return 0.59f;       // 59% - Bilanciata (default)
                case PERFORMANCE: return 0.5f;     // 50% - Prestazioni migliori
                case ULTRA_PERFORMANCE: return 0.33f; // 33% - Prestazioni massime
                case NATIVE: return 1.0f;         // 100% - Nessun downscaling
                default: return 0.59f;             // Default a BALANCED
            }
        } else {
            // Valore di default se fsr2Renderer non è disponibile
            return 0.59f; // Default Balanced
        }
    }

    /**
     * Ridimensiona i render target di FSR 2.0 in base 
     * alle nuove dimensioni della finestra
     * @param newWidth La nuova larghezza
     * @param newHeight La nuova altezza
     */
    public void resize(int newWidth, int newHeight) {
        // Returns early when the size is unchanged. Otherwise it records the new size even before
        // init(), and only then touches the targets that already exist.
        if (this.width == newWidth && this.height == newHeight) {
            return;
        }

        this.width = newWidth;
        this.height = newHeight;

        if (fsr2Chain != null) {
            fsr2Chain.m_110025_(width, height);
        }
        
        if (mainTarget != null) {
            mainTarget.m_83941_(width, height, true);
        }
        
        if (fsr2Target != null) {
            // This size comes from FsrConfig's scale. The next updateFsr2Settings() call resizes
            // the target again whenever the renderer-based size is different.
            fsr2Target.m_83941_(
                    (int)(width * FsrConfig.getQualityMode().getScale()),
                    (int)(height * FsrConfig.getQualityMode().getScale()),
                    true
            );
        }
    }

    /**
     * Begin rendering to the FSR frame buffer for upscaling
     */
    public void beginRender() {
        // Once a failed upscale has closed everything, every later frame returns here.
        if (!initialized || !isEnabled()) return;

        // Bind FSR 2.0 framebuffer for rendering
        mainTarget.m_83947_(true);
        
        // Clear the buffer
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
    }

    /**
     * End rendering and apply FSR 2.0 upscaling
     */
    public void endRender() {
        // The order matters: uniforms are refreshed first so they match the current window and
        // quality, then the chain runs, then the result is blitted.
        if (!initialized || !isEnabled()) return;

        // Aggiorna i parametri di FSR 2.0 per riflettere le impostazioni correnti
        updateFsr2Settings();
        
        // Apply FSR 2.0 upscaling
        applyFsr2Upscaling();
        
        // Copy final image to main framebuffer
        copyToMainFramebuffer();
    }

    /**
     * Esegue l'upscaling FSR 2.0 sul frame corrente
     */
    private void applyFsr2Upscaling() {
        if (fsr2Chain == null) return;
        
        try {
            // Applica lo shader di upscaling FSR 2.0
            fsr2Chain.m_110023_(Minecraft.m_91087_().m_91296_());
        } catch (Exception e) {
            LOGGER.error("Error applying FSR 2.0 upscaling", e);
            // After a failure all resources are released and initialized is cleared, so FSR stays
            // off until init() is called again.
            close();
        }
    }
    
    /**
     * Copies the upscaled image to the main framebuffer
     */
    private void copyToMainFramebuffer() {
        if (mainTarget == null) return;
        
        // The main framebuffer id is read before any binding changes.
        int mainFboId = minecraft.m_91385_().f_83920_;
        mainTarget.m_83956_();
        // The chain leaves its result in mainTarget, so the blit reads from its framebuffer.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainTarget.f_83920_);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, mainFboId);
        // The blit copies mainTarget's full size to the window size with linear filtering.
        GL30.glBlitFramebuffer(
                0, 0, mainTarget.f_83915_, mainTarget.f_83916_,
                0, 0, minecraft.m_91268_().m_85441_(), minecraft.m_91268_().m_85442_(),
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR
        );
        // Binding GL_FRAMEBUFFER sets both the read and draw targets to the main framebuffer, so
        // later rendering is not left reading from another framebuffer.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainFboId);
    }

    /**
     * Aggiorna i parametri dello shader FSR 2.0 in base alle impostazioni correnti
     */
    private void updateFsr2Settings() {
        // This runs every frame from endRender() and also right after each chain is built.
        if (fsr2Chain == null || minecraft == null) return;

        // Get current window dimensions
        Window window = minecraft.m_91268_();
        int windowWidth = window.m_85441_();
        int windowHeight = window.m_85442_();

        // Calculate render resolution based on quality mode
        float scaleFactor = getScaleFactorForQuality();
        int renderWidth = Math.max((int)(windowWidth * scaleFactor), 1);
        int renderHeight = Math.max((int)(windowHeight * scaleFactor), 1);

        // Update shader uniforms using Minecraft's post chain API
        try {
            // Access the passes list using reflection, by the field's name in the running game
            Field passesField = PostChain.class.getDeclaredField("f_110009_");
            passesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<PostPass> passes = (List<PostPass>) passesField.get(fsr2Chain);
            
            // Update each pass with current settings
            for (PostPass pass : passes) {
                // Every pass receives the same set of uniforms.
                pass.m_110074_().m_108960_("ViewSize").m_7971_(windowWidth, windowHeight);
                pass.m_110074_().m_108960_("RenderScale").m_5985_(scaleFactor);

                // The boolean setting becomes a 1.0 or 0.0 uniform. The strength is always 0.8.
                float sharpnessValue = FsrConfig.isSharpeningEnabled() ? 1.0f : 0.0f;

                float sharpening = 0.8f;
                pass.m_110074_().m_108960_("Sharpening").m_5985_(sharpnessValue);
                pass.m_110074_().m_108960_("SharpeningStrength").m_5985_(sharpening);
                pass.m_110074_().m_108960_("InputSize").m_7971_(renderWidth, renderHeight);
                pass.m_110074_().m_108960_("OutputSize").m_7971_(windowWidth, windowHeight);
            }
            
            LOGGER.debug("Updated FSR 2.0 settings - Input: {}x{}, Output: {}x{}, Scale: {}", 
                renderWidth, renderHeight, windowWidth, windowHeight, scaleFactor);
        } catch (Exception e) {
            LOGGER.error("Failed to update FSR 2.0 shader settings", e);
        }

        // Update render target size if needed
        if (fsr2Target != null && (fsr2Target.f_83915_ != renderWidth || fsr2Target.f_83916_ != renderHeight)) {
            fsr2Target.m_83941_(renderWidth, renderHeight, true);
            LOGGER.debug("Resized FSR 2.0 render target to {}x{}", renderWidth, renderHeight);
        }
    }

    /**
     * @return true if FSR 2.0 is enabled and initialized
     */
    public boolean isEnabled() {
        return initialized && fsr2Chain != null;
    }

    /**
     * Called when resources are reloaded
     */
    @Override
    public void m_6213_(ResourceManager resourceManager) {
        // The old chain is closed before the new one is built. Only an IOException tears
        // everything down; other exceptions propagate to the caller.
        if (fsr2Chain != null) {
            fsr2Chain.close();
            fsr2Chain = null;
        }

        try {
            fsr2Chain = new PostChain(
                    minecraft.m_91097_(),
                    resourceManager,
                    mainTarget,
                    FSR2_SHADER
            );
            fsr2Chain.m_110025_(width, height);
            updateFsr2Settings();
        } catch (IOException e) {
            LOGGER.error("Failed to reload FSR 2.0 shaders", e);
            close();
        }
    }

    /**
     * Clean up resources when done with FSR 2.0
     */
    @Override
    public void close() {
        // Each field is nulled after release, so a repeated call releases nothing twice.
        if (fsr2Chain != null) {
            fsr2Chain.close();
            fsr2Chain = null;
        }

        if (mainTarget != null) {
            mainTarget.m_83930_();
            mainTarget = null;
        }

        if (fsr2Target != null) {
            fsr2Target.m_83930_();
            fsr2Target = null;
        }

        initialized = false;
    }
}
