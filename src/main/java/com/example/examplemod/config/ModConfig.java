/*
 * Builds one Forge client config spec holding four FSR values grouped in an "fsr" section. The
 * static initializer creates the ClientConfig holder and the spec together, and register gives the
 * spec to Forge under the file name fsr2-client.toml. FsrConfig reads and writes the values
 * through CLIENT and saves through CLIENT_SPEC.
 */
package com.example.examplemod.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Handles mod configuration
 */
public class ModConfig {
    public static final ClientConfig CLIENT;
    public static final ForgeConfigSpec CLIENT_SPEC;

    static {
        // configure calls the ClientConfig constructor with the builder and returns the holder
        // together with the finished spec, so the value handles in CLIENT belong to CLIENT_SPEC.
        final Pair<ClientConfig, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder()
                .configure(ClientConfig::new);
        CLIENT_SPEC = specPair.getRight();
        CLIENT = specPair.getLeft();
    }

    public static void register(ModLoadingContext modLoadingContext) {
        // The Forge config type is written in full because this class is also called ModConfig.
        modLoadingContext.registerConfig(net.minecraftforge.fml.config.ModConfig.Type.CLIENT, CLIENT_SPEC,
                "fsr2-client.toml");
    }

    public static class ClientConfig {
        // FSR settings
        public final ForgeConfigSpec.EnumValue<FsrConfig.FsrQualityMode> qualityMode;
        public final ForgeConfigSpec.BooleanValue enableSharpening;
        public final ForgeConfigSpec.DoubleValue sharpeningStrength;
        public final ForgeConfigSpec.BooleanValue autoOptimize;

        public ClientConfig(ForgeConfigSpec.Builder builder) {
            // push opens the "fsr" section, and every value defined before the pop at the end goes
            // inside it.
            builder.comment("FSR 2.0 Configuration")
                    .push("fsr");

            // Quality mode setting
            qualityMode = builder
                    .comment("FSR 2.0 Quality Mode")
                    .defineEnum("qualityMode", FsrConfig.FsrQualityMode.BALANCED);

            // Sharpening settings
            enableSharpening = builder
                    .comment("Enable FSR 2.0 Sharpening")
                    .define("enableSharpening", true);

            // Forge keeps this value between 0.0 and 1.0 with a default of 0.8, the same bounds
            // FsrConfig.setSharpeningStrength clamps to.
            sharpeningStrength = builder
                    .comment("FSR 2.0 Sharpening Strength (0.0 - 1.0)")
                    .defineInRange("sharpeningStrength", 0.8, 0.0, 1.0);

            // Auto-optimization
            autoOptimize = builder
                    .comment("Automatically optimize FSR settings based on system performance")
                    .define("autoOptimize", true);

            builder.pop();
        }
    }
}
