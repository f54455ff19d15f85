/*
 * Owns one client-side Fsr2Renderer through a static RenderManager instance: init builds and
 * configures it, onResize rebuilds it, and cleanup closes it. Each frame, at the AFTER_ENTITIES
 * stage, onRenderLevelStage calls beginRender then endRender on it, provided VramConfig enables
 * FSR 2 and the instance is initialized. The initialized flag is set only at the end of a
 * successful initialize and is cleared by close.
 */
package com.example.examplemod.render;

import com.example.examplemod.config.FsrConfig;
import com.example.examplemod.config.VramConfig;
import com.example.examplemod.render.fsr2.Fsr2Renderer;
import com.example.examplemod.render.fsr2.Fsr2Upscaler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages rendering effects and upscaling for the mod.
 * Uses FSR 2.0 for high-quality upscaling.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "ramchunks", value = Dist.CLIENT)
public class RenderManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static RenderManager instance;
    
    private Fsr2Renderer fsr2Renderer;
    
    private boolean initialized = false;
    
    private RenderManager() {
        // 使用单例模式，确保只有一个实例
    }
    
    /**
     * Initializes the render manager.
     */
    public static void init() {
        if (instance == null) {
            instance = new RenderManager();
            // instance is assigned before initialize, so if initialize fails the instance stays
            // non-null with initialized false. Later init calls then do nothing and onResize skips
            // it, so calling cleanup and then init is the way to retry.
            instance.initialize();
        }
    }
    
    /**
     * Cleans up the render manager and its resources.
     */
    public static void cleanup() {
        if (instance != null) {
            instance.close();
            // Nulling the instance lets a later init build a fresh manager.
            instance = null;
        }
    }
    
    /**
     * Called when the game is resized.
     * Reinitializes the renderer for the new resolution.
     */
    public static void onResize() {
        if (instance != null && instance.initialized) {
            // 重新初始化渲染器以匹配新的分辨率
            instance.fsr2Renderer = null;
            // Clearing the flag is required, since initialize returns at once while it is true.
            instance.initialized = false;
            instance.initialize();
        }
    }
    
    private void initialize() {
        if (this.initialized) return;
        
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) {
                LOGGER.error("Minecraft instance is not available");
                // Returns with no renderer and initialized false, so the render hook stays
                // inactive.
                return;
            }
                
            // Initialize FSR 2.0
            this.fsr2Renderer = Fsr2Renderer.getInstance();
            this.fsr2Renderer.init(mc);
            
            Fsr2Upscaler upscaler = fsr2Renderer.getUpscaler();
            // Without an upscaler the quality mode is still applied and the manager is still
            // marked initialized.
            if (upscaler != null) {
                // 设置 FSR 2.0 实例
                upscaler.setFsr2Renderer(fsr2Renderer);
                
                // 初始化 FSR 2.0
                upscaler.init();
            }
            
            // 设置质量模式
            // The quality chosen on the FSR settings screen. valueOf throws
            // IllegalArgumentException if the two enums' constant names ever differ. The catch
            // below then tears the renderer down.
            FsrConfig.FsrQualityMode fsrQuality = FsrConfig.getQualityMode();
            Fsr2Renderer.QualityMode qualityMode = Fsr2Renderer.QualityMode.valueOf(fsrQuality.name());
            fsr2Renderer.setQualityMode(qualityMode);
            
            // Set last so any exception above leaves the manager uninitialized.
            this.initialized = true;
            LOGGER.info("FSR 2.0 renderer initialized successfully with quality: {}", qualityMode);
        } catch (Exception e) {
            LOGGER.error("Failed to initialize FSR 2.0 renderer", e);
            // 清理任何部分初始化的资源
            close();
        }
    }
    
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;
            
        // Checked every frame, so turning the option off skips upscaling without releasing the
        // renderer.
        if (!VramConfig.isFsr2Enabled())
            return;
            
        // 如果实例未初始化，直接返回
        if (instance == null || !instance.initialized)
            return;
            
        Minecraft mc = Minecraft.m_91087_();
        // Skips frames where the client or its f_91073_ field is null.
        if (mc == null || mc.f_91073_ == null)
            return;
            
        // 应用 FSR 2.0 升采样
        instance.applyFsr2Upscaling(mc);
    }
    
    private void applyFsr2Upscaling(Minecraft mc) {
        // 检查渲染器是否初始化
        if (!initialized || fsr2Renderer == null)
            return;
        
        try {
            // 开始渲染
            fsr2Renderer.beginRender();
            
            // 结束渲染并应用升采样
            fsr2Renderer.endRender();
        } catch (Exception e) {
            // Errors are logged each frame and not rethrown; the manager stays initialized, so the
            // next frame tries again.
            LOGGER.error("Error applying FSR 2.0 upscaling", e);
        }
    }
    
    /**
     * 清理所有资源
     */
    private void close() {
        if (fsr2Renderer != null) {
            try {
                fsr2Renderer.close();
            } catch (Exception e) {
                LOGGER.error("Error closing FSR 2.0 renderer", e);
            }
            // Cleared even if close threw, so the renderer is not reused after a failed close.
            fsr2Renderer = null;
        }
        
        initialized = false;
        LOGGER.info("FSR 2.0 renderer cleaned up");
    }
}
