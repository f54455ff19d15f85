/*
 * Caches four FSR settings in static fields. They are loaded from ModConfig.CLIENT by init and
 * loaded again when Forge reloads the client spec. Each setter updates its cached field, writes
 * the matching config value and saves the spec, so the getters and the file stay in step.
 * FsrQualityMode gives every mode a render scale, a serialized name and display text that the
 * settings screen and the log use.
 */
package com.example.examplemod.config;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.util.StringRepresentable;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configuration class for FSR 2.0 settings
 */
public class FsrConfig {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Until this runs, the getters return the field defaults declared below.
     */
    public static void init() {
        loadConfig();
    }

    // Default values
    private static FsrQualityMode qualityMode = FsrQualityMode.BALANCED;
    /**
     * These defaults match those in ModConfig.ClientConfig and last only until init or a reload
     * overwrites them.
     */
    private static boolean enableSharpening = true;
    private static double sharpeningStrength = 0.8;
    private static boolean autoOptimize = true;

    /**
     * Possible FSR quality modes
     */
    public enum FsrQualityMode implements StringRepresentable {
        /**
         * The upscale factor in each display name is roughly 1 / scale, e.g. 1 / 0.59 ≈ 1.7 and 1
         * / 0.77 ≈ 1.3.
         */
        NATIVE(1.0f, "native", "Native (1.0x - No upscaling)", "Renders at native resolution without upscaling"),
        ULTRA_QUALITY(0.77f, "ultra_quality", "Ultra Quality (1.3x upscale)", "Best quality, minimal performance boost"),
        QUALITY(0.67f, "quality", "Quality (1.5x upscale)", "Great quality, good performance"),
        BALANCED(0.59f, "balanced", "Balanced (1.7x upscale)", "Good balance of quality and performance"),
        PERFORMANCE(0.5f, "performance", "Performance (2.0x upscale)", "Better performance, reduced quality"),
        ULTRA_PERFORMANCE(0.33f, "ultra_performance", "Ultra Performance (3.0x upscale)",
                "Maximum performance, lowest quality");

        /**
         * Keyed by serialized name. Collectors.toMap throws on a duplicate key, so every
         * serialized name must stay distinct.
         */
        private static final Map<String, FsrQualityMode> BY_NAME = Arrays.stream(values())
                .collect(Collectors.toMap(FsrQualityMode::m_7912_, mode -> mode));

        private final float scale;
        private final String serializedName;
        private final String displayName;
        private final String description;

        FsrQualityMode(float scale, String serializedName, String displayName, String description) {
            this.scale = scale;
            this.serializedName = serializedName;
            this.displayName = displayName;
            this.description = description;
        }

        public float getScale() {
            return scale;
        }

        /**
         * The serialized name is used as the key in BY_NAME and as the string form in
         * FsrConfigScreen's codec.
         */
        @Override
        public String m_7912_() {
            return this.serializedName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns null for an unknown name, whereas the screen's codec falls back to BALANCED.
         */
        public static FsrQualityMode byName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Because of this override, log output such as loadConfig's shows the display text, not
         * the constant name.
         */
        @Override
        public String toString() {
            return displayName;
        }
    }

    /**
     * Load configuration from file
     */
    private static void loadConfig() {
        // Load values from config file
        qualityMode = ModConfig.CLIENT.qualityMode.get();
        // Shared by init and the reload handler; it overwrites all four cached fields from the
        // spec values.
        enableSharpening = ModConfig.CLIENT.enableSharpening.get();
        sharpeningStrength = ModConfig.CLIENT.sharpeningStrength.get();
        autoOptimize = ModConfig.CLIENT.autoOptimize.get();

        LOGGER.info("FSR 2.0 Config Loaded - Quality: {}, Sharpening: {}, Sharpening Strength: {}",
                qualityMode, enableSharpening, sharpeningStrength);
    }

    /**
     * Get the current FSR quality mode
     */
    public static FsrQualityMode getQualityMode() {
        // Falls back to QUALITY only when the field is null; the usual default is BALANCED.
        return qualityMode != null ? qualityMode : FsrQualityMode.QUALITY;
    }

    /**
     * Set the FSR quality mode
     */
    public static void setQualityMode(FsrQualityMode mode) {
        // The order is cache, then config value, then save to disk, so getters see the new mode
        // even before the file is written.
        qualityMode = mode;
        ModConfig.CLIENT.qualityMode.set(mode);
        ModConfig.CLIENT_SPEC.save();
    }

    /**
     * Check if sharpening is enabled
     */
    public static boolean isSharpeningEnabled() {
        return enableSharpening;
    }

    /**
     * Set whether sharpening is enabled
     */
    public static void setSharpeningEnabled(boolean enabled) {
        enableSharpening = enabled;
        ModConfig.CLIENT.enableSharpening.set(enabled);
        ModConfig.CLIENT_SPEC.save();
    }

    /**
     * Get the sharpening strength (0.0 to 1.0)
     */
    public static double getSharpeningStrength() {
        return sharpeningStrength;
    }

    /**
     * Set the sharpening strength (0.0 to 1.0)
     */
    public static void setSharpeningStrength(double strength) {
        // Clamped before storing, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0, so the value always
        // fits the 0.0–1.0 range defined in ModConfig.
        sharpeningStrength = Math.max(0.0, Math.min(1.0, strength));
        ModConfig.CLIENT.sharpeningStrength.set(sharpeningStrength);
        ModConfig.CLIENT_SPEC.save();
    }

    /**
     * Check if auto-optimization is enabled
     */
    public static boolean isAutoOptimizeEnabled() {
        return autoOptimize;
    }

    /**
     * Set whether auto-optimization is enabled
     */
    public static void setAutoOptimize(boolean optimize) {
        // Like the other setters, it saves the whole client spec on every call.
        autoOptimize = optimize;
        ModConfig.CLIENT.autoOptimize.set(optimize);
        ModConfig.CLIENT_SPEC.save();
    }

    /**
     * Event handlers for config changes
     */
    @Mod.EventBusSubscriber(modid = "ramchunks", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ConfigEvents {
        @SubscribeEvent
        public static void onConfigReloading(ModConfigEvent.Reloading configEvent) {
            // Compares by identity so that reloads of other configs leave the cached values as
            // they are.
            if (configEvent.getConfig().getSpec() == ModConfig.CLIENT_SPEC) {
                loadConfig();
                LOGGER.info("FSR 2.0 config reloaded");
            }
        }
    }
}
