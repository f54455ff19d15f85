package com.example.examplemod.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configuration for VRAM optimization features.
 */
@Mod.EventBusSubscriber(modid = "ramchunks", bus = Mod.EventBusSubscriber.Bus.MOD)
public class VramConfig {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Keep this declared above the static block. Static initializers run in textual order, and the
     * block uses this builder.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    
    // FSR 2.0 Quality Modes
    public enum FsrQualityMode {
        /**
         * The second argument is the scale returned by getScale. The first is the label returned
         * by toString, which shows up in log output.
         */
        ULTRA_QUALITY("Ultra Quality", 0.77f),
        QUALITY("Quality", 0.67f),
        BALANCED("Balanced", 0.59f),
        PERFORMANCE("Performance", 0.5f);
        
        private final String displayName;
        private final float scale;
        
        FsrQualityMode(String displayName, float scale) {
            this.displayName = displayName;
            this.scale = scale;
        }
        
        public float getScale() { return scale; }
        @Override public String toString() { return displayName; }
    }
    
    // Configuration values
    public static final ForgeConfigSpec SPEC;
    
    // VRAM Optimization
    public static final ForgeConfigSpec.IntValue MAX_VERTEX_BUFFERS;
    public static final ForgeConfigSpec.IntValue CHUNK_VERTEX_COUNT_THRESHOLD;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MESH_POOLING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_VRAM_MONITORING;
    public static final ForgeConfigSpec.IntValue VRAM_WARNING_THRESHOLD_MB;
    
    // FSR 2.0 Settings
    public static final ForgeConfigSpec.BooleanValue ENABLE_FSR2;
    public static final ForgeConfigSpec.EnumValue<FsrQualityMode> FSR2_QUALITY;
    public static final ForgeConfigSpec.BooleanValue FSR2_SHARPENING;
    public static final ForgeConfigSpec.DoubleValue FSR2_SHARPENING_STRENGTH;
    
    // Cached values
    private static int maxVertexBuffers;
    private static int chunkVertexCountThreshold;
    private static boolean enableMeshPooling;
    private static boolean enableVramMonitoring;
    private static int vramWarningThresholdMB;
    
    // FSR 2.0 Cached values
    private static boolean enableFsr2;
    private static FsrQualityMode fsr2Quality;
    private static boolean fsr2Sharpening;
    private static double fsr2SharpeningStrength;
    
    static {
        // The FSR settings are defined before the pop, so they also sit in the "vram_optimization"
        // section.
        BUILDER.comment("VRAM Optimization Settings").push("vram_optimization");
        
        MAX_VERTEX_BUFFERS = BUILDER
            .comment("Maximum number of vertex buffers to cache (higher = more VRAM usage but potentially better performance)")
            .defineInRange("maxVertexBuffers", 1000, 100, 10000);
            
        CHUNK_VERTEX_COUNT_THRESHOLD = BUILDER
            .comment("Maximum number of vertices per chunk before warning (helps identify chunks that need optimization)")
            .defineInRange("chunkVertexCountThreshold", 10000, 1000, 100000);
            
        ENABLE_MESH_POOLING = BUILDER
            .comment("Enable mesh pooling to reuse vertex buffers (reduces VRAM fragmentation)")
            .define("enableMeshPooling", true);
            
        ENABLE_VRAM_MONITORING = BUILDER
            .comment("Enable VRAM usage monitoring (may have small performance impact)")
            .define("enableVramMonitoring", true);
            
        VRAM_WARNING_THRESHOLD_MB = BUILDER
            .comment("VRAM usage threshold in MB before warning is shown (0 to disable)")
            .defineInRange("vramWarningThresholdMB", 0, 0, 16384);
            
        // FSR 2.0 Settings
        ENABLE_FSR2 = BUILDER
            .comment("Enable FSR 2.0 upscaling (requires restart)")
            .define("enableFsr2", false);
            
        FSR2_QUALITY = BUILDER
            .comment("FSR 2.0 quality preset")
            .defineEnum("fsr2Quality", FsrQualityMode.QUALITY);
            
        FSR2_SHARPENING = BUILDER
            .comment("Enable FSR 2.0 sharpening")
            .define("fsr2Sharpening", true);
            
        FSR2_SHARPENING_STRENGTH = BUILDER
            .comment("FSR 2.0 sharpening strength (0.0 - 2.0)")
            .defineInRange("fsr2SharpeningStrength", 0.8, 0.0, 2.0);
            
        BUILDER.pop();
        // Build only after all the defines and the pop. Any entry defined afterwards would not be
        // part of SPEC.
        SPEC = BUILDER.build();
    }
    
    /**
     * Called when the config is loaded.
     */
    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) {
        // RamChunkConfig shares this mod id and bus, so its events arrive here too. Only this spec
        // passes the check.
        if (event.getConfig().getSpec() == SPEC) {
            updateCachedValues();
            LOGGER.info("VRAM config loaded");
        }
    }
    
    /**
     * Called when the config is reloaded.
     */
    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            updateCachedValues();
            LOGGER.info("VRAM config reloaded");
        }
    }
    
    /**
     * Update cached values from the config.
     */
    private static void updateCachedValues() {
        // init calls this right after registration, before any Loading event; the values are
        // read once the config has loaded.
        if (!SPEC.isLoaded()) {
            return;
        }
        maxVertexBuffers = MAX_VERTEX_BUFFERS.get();
        chunkVertexCountThreshold = CHUNK_VERTEX_COUNT_THRESHOLD.get();
        enableMeshPooling = ENABLE_MESH_POOLING.get();
        enableVramMonitoring = ENABLE_VRAM_MONITORING.get();
        vramWarningThresholdMB = VRAM_WARNING_THRESHOLD_MB.get();
        
        // FSR 2.0 Cached values
        enableFsr2 = ENABLE_FSR2.get();
        fsr2Quality = FSR2_QUALITY.get();
        fsr2Sharpening = FSR2_SHARPENING.get();
        fsr2SharpeningStrength = FSR2_SHARPENING_STRENGTH.get();
        
        LOGGER.debug("VRAM Config - Max Vertex Buffers: {}", maxVertexBuffers);
        LOGGER.debug("VRAM Config - Chunk Vertex Threshold: {}", chunkVertexCountThreshold);
        LOGGER.debug("VRAM Config - Mesh Pooling: {}", enableMeshPooling);
        LOGGER.debug("VRAM Config - VRAM Monitoring: {}", enableVramMonitoring);
        LOGGER.debug("VRAM Config - Warning Threshold: {}MB", vramWarningThresholdMB);
        LOGGER.debug("FSR 2.0 - Enabled: {}, Quality: {}, Sharpening: {}, Strength: {}", 
            enableFsr2, fsr2Quality, fsr2Sharpening, fsr2SharpeningStrength);
    }
    
    /**
     * Get the maximum number of vertex buffers to cache.
     */
    public static int getMaxVertexBuffers() {
        if (MAX_VERTEX_BUFFERS == null) {
            return 1000; // Default value
        }
        // Returns the cached field, which holds 0 until updateCachedValues first runs.
        return maxVertexBuffers;
    }
    
    /**
     * Get the vertex count threshold for chunks.
     */
    public static int getChunkVertexCountThreshold() {
        if (CHUNK_VERTEX_COUNT_THRESHOLD == null) {
            return 10000; // Default value
        }
        return chunkVertexCountThreshold;
    }
    
    /**
     * Check if mesh pooling is enabled.
     */
    public static boolean isMeshPoolingEnabled() {
        if (ENABLE_MESH_POOLING == null) {
            return true; // Default value
        }
        return enableMeshPooling;
    }
    
    /**
     * Check if VRAM monitoring is enabled.
     */
    public static boolean isVramMonitoringEnabled() {
        if (ENABLE_VRAM_MONITORING == null) {
            return true; // Default value
        }
        return enableVramMonitoring;
    }
    
    /**
     * Get the VRAM usage warning threshold in MB.
     */
    public static int getVramWarningThresholdMB() {
        if (VRAM_WARNING_THRESHOLD_MB == null) {
            return 0; // Default: no warning threshold
        }
        return vramWarningThresholdMB;
    }
    
    /**
     * Check if FSR 2.0 is enabled.
     */
    public static boolean isFsr2Enabled() {
        // This is false until the first update, because the cached flag starts out false.
        return ENABLE_FSR2 != null && enableFsr2;
    }
    
    /**
     * Get the FSR 2.0 quality preset.
     */
    public static FsrQualityMode getFsr2Quality() {
        // The fallback depends on the cached value being null, which stays true until the first
        // update.
        return fsr2Quality != null ? fsr2Quality : FsrQualityMode.QUALITY;
    }
    
    /**
     * Check if FSR 2.0 sharpening is enabled.
     */
    public static boolean isFsr2SharpeningEnabled() {
        return FSR2_SHARPENING != null && fsr2Sharpening;
    }
    
    /**
     * Get the FSR 2.0 sharpening strength.
     */
    public static double getFsr2SharpeningStrength() {
        // If read before the first update, this returns the cached 0.0, not 0.8. The spec field is
        // already set during class initialization.
        return FSR2_SHARPENING_STRENGTH != null ? fsr2SharpeningStrength : 0.8;
    }
    
    /**
     * Initialize and register the configuration.
     */
    public static void init() {
        // Register the config with the mod's context
        ModLoadingContext.get().registerConfig(
            net.minecraftforge.fml.config.ModConfig.Type.CLIENT,
            SPEC,
            "ramchunks-client.toml"
        );
        
        // Initialize cached values
        updateCachedValues();
        
        // init registers SPEC as a CLIENT config named ramchunks-client.toml; the cache is filled
        // once the config has loaded.
        LOGGER.info("VRAM config registered");
        
        // Reads the cache, which holds the loaded values only if the config had loaded by now.
        if (isFsr2Enabled()) {
            LOGGER.info("FSR 2.0 is enabled with quality preset: {}", getFsr2Quality());
        }
    }
}
