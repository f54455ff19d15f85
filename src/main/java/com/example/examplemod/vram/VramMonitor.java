/*
 * Raises on-screen warnings when measured GPU memory use passes a configured threshold. On the END
 * phase of client ticks, once more than five seconds have passed since the last check,
 * checkVramUsage reads the used amount through the NVX memory-info extension and compares it with
 * the configured megabyte limit. A breach queues a text line through addWarning, which enforces a
 * one-minute cooldown and keeps the five newest lines. The overlay handler draws those lines while
 * f_92063_ on the client's f_91066_ is true, and clearWarnings empties them. All state is static
 * and shared between the tick and render handlers.
 */
package com.example.examplemod.vram;

import com.example.examplemod.config.VramConfig;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.NVXGPUMemoryInfo;

@Mod.EventBusSubscriber(modid = "ramchunks")
public class VramMonitor {
    /**
     * A concurrent queue, so the overlay handler's iteration does not fail if a line is added or
     * polled meanwhile; addWarning caps it at five entries.
     */
    private static final Queue<String> messages = new ConcurrentLinkedQueue<>();
    /**
     * Starts at 0, so the first breach after launch is reported at once; the 60,000 ms cooldown is
     * measured from the last accepted warning.
     */
    private static final AtomicLong lastWarningTime = new AtomicLong(0);
    private static final long WARNING_COOLDOWN_MS = 60000; // 1 minute between warnings
    private static long lastVramCheck = 0;
    private static final long VRAM_CHECK_INTERVAL = 5000; // Check VRAM every 5 seconds
    
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater than: after a check at t=0 the next runs on the first END
        // tick past t=5000 ms, and lastVramCheck starting at 0 makes the very first END tick
        // check.
        if (currentTime - lastVramCheck > VRAM_CHECK_INTERVAL) {
            lastVramCheck = currentTime;
            checkVramUsage();
        }
    }
    
    @SubscribeEvent
    public static void onRenderGameOverlay(RenderGuiOverlayEvent.Post event) {
        if (messages.isEmpty() || !Minecraft.m_91087_().f_91066_.f_92063_) {
            return;
        }
        
        GuiGraphics guiGraphics = event.getGuiGraphics();
        Font font = Minecraft.m_91087_().f_91062_;
        int y = 10;
        
        // Draw VRAM warning messages
        guiGraphics.m_280488_(font, "VRAM Warnings:", 10, y, 0xFFFFFF);
        // Lines are 10 px apart: the header sits at y=10, and with the five-message cap the last
        // line lands at y=60.
        y += 10;
        
        for (String msg : messages) {
            guiGraphics.m_280488_(font, msg, 10, y, 0xFFFFFF);
            y += 10;
        }
    }
    
    private static boolean isConfigLoaded() {
        try {
            return VramConfig.ENABLE_VRAM_MONITORING != null;
        } catch (Exception e) {
            return false;
        }
    }
    
    private static void checkVramUsage() {
        // Skip if VRAM monitoring is disabled in config
        if (!VramConfig.isVramMonitoringEnabled()) {
            return;
        }
        
        try {
            // Requires OpenGL 3.3 capabilities
            if (GL.getCapabilities() == null || !GL.getCapabilities().OpenGL33) {
                return;
            }
            
            // The long literals keep the product in long arithmetic, e.g. 4096 MB becomes
            // 4,294,967,296 bytes, past the int range.
            long vramThreshold = VramConfig.getVramWarningThresholdMB() * 1024L * 1024L; // Convert MB to bytes
            if (vramThreshold <= 0) return; // Disabled
            
            // Reads 0 when the extension is missing or the query throws, so such systems never
            // exceed a positive threshold.
            long currentUsage = getCurrentVramUsage();
            
            if (currentUsage > vramThreshold) {
                long now = System.currentTimeMillis();
                if (now - lastWarningTime.get() > WARNING_COOLDOWN_MS) {
                    // addWarning updates lastWarningTime itself
                    String warning = String.format("High VRAM usage: %dMB (threshold: %dMB)", 
                        currentUsage / (1024 * 1024),
                        vramThreshold / (1024 * 1024));
                    addWarning(warning);
                }
            }
        } catch (Exception e) {
            // Log error but don't crash the game
            System.err.println("Error checking VRAM usage: " + e.getMessage());
        }
    }
    
    private static long getCurrentVramUsage() {
        try {
            // Try to get VRAM usage using OpenGL extensions
            // Without this extension, usage reads as 0.
            if (!GL.getCapabilities().GL_NVX_gpu_memory_info) {
                return 0; // Not supported or no NVIDIA GPU
            }
            
            // NVIDIA specific VRAM info
            int[] totalMemKb = new int[1];
            int[] availableMemKb = new int[1];
            
            // Get total and available memory in KB
            GL11.glGetIntegerv(NVXGPUMemoryInfo.GL_GPU_MEMORY_INFO_TOTAL_AVAILABLE_MEMORY_NVX, totalMemKb);
            GL11.glGetIntegerv(NVXGPUMemoryInfo.GL_GPU_MEMORY_INFO_CURRENT_AVAILABLE_VIDMEM_NVX, availableMemKb);
            
            // Calculate used VRAM in bytes
            if (totalMemKb[0] > 0) {
                // The difference is taken in KB and then widened: total 8,388,608 KB with
                // 2,097,152 KB available gives 6,291,456 KB, i.e. 6,442,450,944 bytes, which
                // checkVramUsage prints as 6144MB.
                return (totalMemKb[0] - availableMemKb[0]) * 1024L; // Convert KB to bytes
            }
        } catch (Exception e) {
            System.err.println("Could not query VRAM usage: " + e.getMessage());
        }
        
        return 0;
    }
    
    private static void addWarning(String message) {
        long currentTime = System.currentTimeMillis();
        // The cooldown is tested again here, so any caller is held to one message per minute.
        if (currentTime - lastWarningTime.get() > WARNING_COOLDOWN_MS) {
            messages.offer(message);
            
            // Keep only the most recent messages
            while (messages.size() > 5) {
                // Polling the head drops the oldest line; a sixth message pushes out the first.
                messages.poll();
            }
            
            lastWarningTime.set(currentTime);
        }
    }
    
    public static void clearWarnings() {
        // lastWarningTime is left as is, so a new warning still waits out the current cooldown.
        messages.clear();
    }
}
