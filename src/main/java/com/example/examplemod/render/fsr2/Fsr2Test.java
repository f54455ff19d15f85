package com.example.examplemod.render.fsr2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Test class for FSR 2.0 initialization and verification.
 * Runs once, the first time the chat overlay is rendered while a player is present.
 */
@Mod.EventBusSubscriber(Dist.CLIENT)
public class Fsr2Test {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Static state is shared by all event calls for the life of the class.
     */
    private static boolean testPerformed = false;
    private static boolean nativeLibraryLoaded = false;

    /**
     * Event subscriber that runs when a GUI overlay is rendered.
     * We use this to ensure the game has fully loaded before running our test.
     */
    @SubscribeEvent
    public static void onRenderOverlay(final RenderGuiOverlayEvent.Post event) {
        // Only run once, on the chat panel overlay
        if (testPerformed || event.getOverlay() != VanillaGuiOverlay.CHAT_PANEL.type()) {
            // Only the CHAT_PANEL overlay passes, so the check below runs at most once per frame.
            return;
        }
        
        final Minecraft mc = Minecraft.m_91087_();
        // testPerformed stays false here, so the check repeats on later renders.
        if (mc.f_91074_ == null) {
            return; // Wait until the player has joined the world
        }
        
        // Set before any work, so a failure is never retried.
        testPerformed = true;
        
        try {
            // Load the native library
            nativeLibraryLoaded = Fsr2Native.loadLibrary();
            
            // init only proceeds with the renderer when this library reports loaded.
            if (nativeLibraryLoaded) {
                String successMsg = "✅ FSR 2.0 native library loaded successfully!";
                mc.f_91074_.m_5661_(Component.m_237113_(successMsg), false);
                
                // Initialize the FSR 2.0 renderer
                try {
                    Fsr2Renderer fsrRenderer = Fsr2Renderer.getInstance();
                    fsrRenderer.init(mc);
                    
                    String rendererMsg = "✅ FSR 2.0 renderer initialized successfully!";
                    mc.f_91074_.m_5661_(Component.m_237113_(rendererMsg), false);
                    
                    // Log completion after a delay on a separate thread
                    new Thread(() -> {
                        try {
                            Thread.sleep(5000);
                            LOGGER.info("FSR 2.0 test completed");
                        } catch (Exception e) {
                            LOGGER.error("Error during FSR 2.0 test", e);
                        }
                    }).start();
                    
                } catch (Exception e) {
                    LOGGER.error("Failed to initialize FSR 2.0 renderer", e);
                    String errorMsg = "❌ Failed to initialize FSR 2.0 renderer: " + e.getMessage();
                    mc.f_91074_.m_5661_(Component.m_237113_(errorMsg), false);
                }
                
            } else {
                String errorMsg = "❌ Failed to load FSR 2.0 native library";
                mc.f_91074_.m_5661_(Component.m_237113_(errorMsg), false);
            }
            
        } catch (Exception e) {
            LOGGER.error("Error during FSR 2.0 test", e);
            // The field is read again here.
            if (mc.f_91074_ != null) {
                String errorMsg = "❌ Error during FSR 2.0 test: " + e.getMessage();
                mc.f_91074_.m_5661_(Component.m_237113_(errorMsg), false);
            }
        }
    }
    
    /**
     * Gets the current status of the native library.
     * @return true if the native library is loaded, false otherwise
     */
    public static boolean isNativeLibraryLoaded() {
        // False until the test has run and loading succeeded.
        return nativeLibraryLoaded;
    }
}
