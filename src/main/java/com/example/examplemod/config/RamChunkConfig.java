/*
 * Builds one Forge config spec for chunk storage settings when the class is first initialised,
 * then exposes each setting both as a live ForgeConfigSpec handle and as a cached field. Mod-bus
 * Loading and Reloading events whose spec is this one copy the live values into the caches through
 * updateCachedValues. The getters return cached values only after a Loading event has set
 * isConfigLoaded, and return class constants before that. The nested ServerConfig declares every
 * key under a "storage" section, with ranges checked by the spec.
 */
package com.example.examplemod.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "ramchunks", bus = Mod.EventBusSubscriber.Bus.MOD)
public class RamChunkConfig
{
    private static final Logger LOGGER = LogManager.getLogger();
    
    // Static config instances - initialized in static block
    private static ServerConfig SERVER_INSTANCE;
    /**
     * These private references and the public SERVER/SERVER_SPEC below point to the same two
     * objects, since the static block assigns both from one pair.
     */
    private static ForgeConfigSpec SPEC_INSTANCE;
    
    // Static config values for convenience
    public static ServerConfig SERVER;
    /**
     * The event handlers compare against this spec by reference, so only this exact instance
     * triggers a cache update.
     */
    public static ForgeConfigSpec SERVER_SPEC;
    
    // Static config values
    public static ForgeConfigSpec.BooleanValue ENABLE_RAM_STORAGE;
    /**
     * Live handles: get() reads the value currently held by the loaded config, while the getters
     * further down read the cached copies instead.
     */
    public static ForgeConfigSpec.IntValue AUTO_SAVE_INTERVAL;
    public static ForgeConfigSpec.IntValue MAX_CHUNKS_IN_RAM;
    public static ForgeConfigSpec.BooleanValue ENABLE_COMPRESSION;
    public static ForgeConfigSpec.BooleanValue ENABLE_DEBUG_LOGGING;
    public static ForgeConfigSpec.ConfigValue<String> CUSTOM_STORAGE_DIR;
    public static ForgeConfigSpec.IntValue CHUNK_UNLOAD_BATCH_SIZE;
    public static ForgeConfigSpec.BooleanValue ENABLE_AUTO_UNLOAD;
    public static ForgeConfigSpec.IntValue MAX_MEMORY_USAGE_MB;
    public static ForgeConfigSpec.BooleanValue ENABLE_ASYNC_SAVING;
    public static ForgeConfigSpec.IntValue ASYNC_SAVE_THREADS;
    
    // Cached values for performance
    private static boolean isRamStorageEnabled;
    /**
     * Written only by updateCachedValues, and read by the getters only while isConfigLoaded is
     * true.
     */
    private static int autoSaveInterval;
    private static int maxChunksInRam;
    private static boolean isCompressionEnabled;
    private static boolean isDebugLoggingEnabled;
    private static String customStorageDirPath;
    private static int chunkUnloadBatchSize;
    private static boolean isAutoUnloadEnabled;
    private static int maxMemoryUsageMB;
    private static boolean isAsyncSavingEnabled;
    private static int asyncSaveThreadCount;
    
    // Track if config is loaded
    private static boolean isConfigLoaded = false;
    
    // Default values
    private static final boolean DEFAULT_RAM_STORAGE_ENABLED = true;
    /**
     * Fallbacks the getters return before the first Loading event. They are separate from the
     * defaults passed to define/defineInRange in ServerConfig, so getAutoSaveInterval gives 600
     * before load and 5 after loading an untouched file.
     */
    private static final int DEFAULT_AUTO_SAVE_INTERVAL = 600;
    private static final int DEFAULT_MAX_CHUNKS_IN_RAM = 1000;
    private static final boolean DEFAULT_COMPRESSION_ENABLED = true;
    private static final boolean DEFAULT_DEBUG_LOGGING_ENABLED = false;
    private static final String DEFAULT_CUSTOM_STORAGE_DIR = "ram_chunks";
    private static final int DEFAULT_CHUNK_UNLOAD_BATCH_SIZE = 10;
    private static final boolean DEFAULT_AUTO_UNLOAD_ENABLED = true;
    private static final int DEFAULT_MAX_MEMORY_USAGE_MB = 2048;
    private static final boolean DEFAULT_ASYNC_SAVING_ENABLED = true;
    private static final int DEFAULT_ASYNC_SAVE_THREADS = 2;
    
    /**
     * Runs once on first use of the class, for example a call to init(). The exception is
     * rethrown, so a failure here fails class initialisation and the class cannot be used
     * afterwards.
     */
    static
    {
        try
        {
            // configure runs the ServerConfig constructor against this builder, then builds the
            // spec and returns both as a pair.
            Pair<ServerConfig, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder()
                .configure(ServerConfig::new);
            
            SERVER_INSTANCE = specPair.getLeft();
            SPEC_INSTANCE = specPair.getRight();
            
            // Initialize public static references
            SERVER = SERVER_INSTANCE;
            SERVER_SPEC = SPEC_INSTANCE;
            
            // Initialize static field references for convenience
            ENABLE_RAM_STORAGE = SERVER_INSTANCE.enableRamStorage;
            AUTO_SAVE_INTERVAL = SERVER_INSTANCE.autoSaveInterval;
            MAX_CHUNKS_IN_RAM = SERVER_INSTANCE.maxChunksInRam;
            ENABLE_COMPRESSION = SERVER_INSTANCE.enableCompression;
            ENABLE_DEBUG_LOGGING = SERVER_INSTANCE.enableDebugLogging;
            CUSTOM_STORAGE_DIR = SERVER_INSTANCE.customStorageDir;
            CHUNK_UNLOAD_BATCH_SIZE = SERVER_INSTANCE.chunkUnloadBatchSize;
            ENABLE_AUTO_UNLOAD = SERVER_INSTANCE.enableAutoUnload;
            MAX_MEMORY_USAGE_MB = SERVER_INSTANCE.maxMemoryUsageMB;
            ENABLE_ASYNC_SAVING = SERVER_INSTANCE.enableAsyncSaving;
            ASYNC_SAVE_THREADS = SERVER_INSTANCE.asyncSaveThreads;
            
            LOGGER.info("RAM Chunk Storage config system initialized");
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to initialize config spec", e);
            throw new RuntimeException("Failed to initialize config spec", e);
        }
    }
    
    /**
     * Handle config loading
     */
    @SubscribeEvent
    public static void onConfigLoad(final ModConfigEvent.Loading configEvent)
    {
        // The same mod's other config files also raise Loading on this bus and are skipped here.
        // The flag must be set before updateCachedValues, which returns without doing anything
        // while it is false.
        if (configEvent.getConfig().getSpec() == SERVER_SPEC)
        {
            isConfigLoaded = true;
            updateCachedValues();
            LOGGER.info("RAM Chunk Storage config loaded");
            
            // Log the config file location
            try {
                Path configPath = configEvent.getConfig().getFullPath();
                if (configPath != null) {
                    LOGGER.info("Config file path: {}", configPath.toAbsolutePath());
                    // Save the config to create the file if it doesn't exist
                    configEvent.getConfig().save();
                    LOGGER.info("Config file saved to: {}", configPath.toAbsolutePath());
                } else {
                    LOGGER.warn("Config path is null, file may not be created");
                }
            } catch (Exception e) {
                // This catch covers only the path lookup and the save, so a failure here leaves
                // the flag and the caches as already set.
                LOGGER.error("Failed to get config path", e);
            }
        }
    }
    
    /**
     * Handle config reloading
     */
    @SubscribeEvent
    public static void onConfigReload(final ModConfigEvent.Reloading configEvent)
    {
        // isConfigLoaded is not set here, so without an earlier Loading event the call below
        // changes nothing and the getters keep returning the constants.
        if (configEvent.getConfig().getSpec() == SERVER_SPEC)
        {
            updateCachedValues();
            LOGGER.info("RAM Chunk Storage config reloaded");
        }
    }
    
    // These methods provide access to the cached values for performance
    public static boolean isRamStorageEnabled() { 
        // For example, before any Loading event this returns true from the constant; after load it
        // returns whatever the file holds.
        return isConfigLoaded ? isRamStorageEnabled : DEFAULT_RAM_STORAGE_ENABLED;
    }
    
    public static int getAutoSaveInterval() { 
        return isConfigLoaded ? autoSaveInterval : DEFAULT_AUTO_SAVE_INTERVAL;
    }
    
    public static int getMaxChunksInRam() { 
        // After load 0 is allowed and is logged as "Unlimited" below; before load the constant
        // 1000 is returned.
        return isConfigLoaded ? maxChunksInRam : DEFAULT_MAX_CHUNKS_IN_RAM;
    }
    
    public static boolean isCompressionEnabled() { 
        return isConfigLoaded ? isCompressionEnabled : DEFAULT_COMPRESSION_ENABLED;
    }
    
    public static boolean isDebugLoggingEnabled() { 
        return isConfigLoaded ? isDebugLoggingEnabled : DEFAULT_DEBUG_LOGGING_ENABLED;
    }
    
    public static String getCustomStorageDir() { 
        // After load this is the file's string, which defaults to empty; before load it is
        // "ram_chunks".
        return isConfigLoaded ? customStorageDirPath : DEFAULT_CUSTOM_STORAGE_DIR;
    }
    
    public static int getChunkUnloadBatchSize() { 
        return isConfigLoaded ? chunkUnloadBatchSize : DEFAULT_CHUNK_UNLOAD_BATCH_SIZE;
    }
    
    public static boolean isAutoUnloadEnabled() { 
        return isConfigLoaded ? isAutoUnloadEnabled : DEFAULT_AUTO_UNLOAD_ENABLED;
    }
    
    public static int getMaxMemoryUsageMB() { 
        // After load the value lies in 0..16384 and defaults to 0; before load it is 2048.
        return isConfigLoaded ? maxMemoryUsageMB : DEFAULT_MAX_MEMORY_USAGE_MB;
    }
    
    public static boolean isAsyncSavingEnabled() { 
        return isConfigLoaded ? isAsyncSavingEnabled : DEFAULT_ASYNC_SAVING_ENABLED;
    }
    
    public static int getAsyncSaveThreadCount() { 
        // After load the value lies in 1..8 per the spec range.
        return isConfigLoaded ? asyncSaveThreadCount : DEFAULT_ASYNC_SAVE_THREADS;
    }
    
    /**
     * Initialize the config system
     * This method is a no-op since static fields are initialized in the static block
     */
    public static void init()
    {
    }
    
    /**
     * Server-side configuration
     */
    public static class ServerConfig
    {
        /**
         * Final handles created once in the constructor; the outer class copies them into its
         * static fields.
         */
        public final ForgeConfigSpec.BooleanValue enableRamStorage;
        public final ForgeConfigSpec.IntValue autoSaveInterval;
        public final ForgeConfigSpec.IntValue maxChunksInRam;
        public final ForgeConfigSpec.BooleanValue enableCompression;
        public final ForgeConfigSpec.BooleanValue enableDebugLogging;
        public final ForgeConfigSpec.ConfigValue<String> customStorageDir;
        public final ForgeConfigSpec.IntValue chunkUnloadBatchSize;
        public final ForgeConfigSpec.BooleanValue enableAutoUnload;
        public final ForgeConfigSpec.IntValue maxMemoryUsageMB;
        public final ForgeConfigSpec.BooleanValue enableAsyncSaving;
        public final ForgeConfigSpec.IntValue asyncSaveThreads;
        
        /**
         * Called once, from the static block through configure. Keys are declared in this order
         * inside the "storage" section that is opened by push and closed by pop.
         */
        public ServerConfig(ForgeConfigSpec.Builder builder)
        {
            builder.comment("RAM Chunk Storage Configuration")
                  .push("storage");
            
            enableRamStorage = builder
                .comment("Enable RAM-based chunk storage (requires restart)")
                .translation("config.ramchunks.enable_ram_storage")
                .define("enableRamStorage", true);
                
            // The spec validates the stored value against 1..120, so for example 0 or 500 in the
            // file is not accepted as is.
            autoSaveInterval = builder
                .comment("Interval in minutes between auto-saves (min 1, max 120)")
                .translation("config.ramchunks.auto_save_interval")
                .defineInRange("autoSaveInterval", 5, 1, 120);
                
            maxChunksInRam = builder
                .comment("Maximum number of chunks to keep in RAM (0 for unlimited)")
                .translation("config.ramchunks.max_chunks_in_ram")
                .defineInRange("maxChunksInRam", 2000, 0, Integer.MAX_VALUE);
                
            enableCompression = builder
                .comment("Enable NBT compression when saving chunks to disk")
                .translation("config.ramchunks.enable_compression")
                .define("enableCompression", true);
                
            enableDebugLogging = builder
                .comment("Enable debug logging (spammy)")
                .translation("config.ramchunks.enable_debug_logging")
                .define("enableDebugLogging", false);
                
            customStorageDir = builder
                .comment("Custom directory to store chunk data (leave empty for default)")
                .translation("config.ramchunks.custom_storage_dir")
                .define("customStorageDir", "");
                
            chunkUnloadBatchSize = builder
                .comment("Number of chunks to unload in a single tick (reduces lag spikes)")
                .translation("config.ramchunks.chunk_unload_batch_size")
                .defineInRange("chunkUnloadBatchSize", 10, 1, 100);
                
            enableAutoUnload = builder
                .comment("Automatically unload unused chunks when memory is low")
                .translation("config.ramchunks.enable_auto_unload")
                .define("enableAutoUnload", true);
                
            maxMemoryUsageMB = builder
                .comment("Maximum memory usage in MB before forcing chunk unloads (0 to disable)")
                .translation("config.ramchunks.max_memory_usage_mb")
                .defineInRange("maxMemoryUsageMB", 0, 0, 16384);
                
            enableAsyncSaving = builder
                .comment("Enable asynchronous chunk saving (recommended)")
                .translation("config.ramchunks.enable_async_saving")
                .define("enableAsyncSaving", true);
                
            asyncSaveThreads = builder
                .comment("Number of threads to use for async saving (1-8)")
                .translation("config.ramchunks.async_save_threads")
                .defineInRange("asyncSaveThreads", 2, 1, 8);
                
            // Closes the section opened by push in the first statement; each push needs a matching
            // pop before the spec is built.
            builder.pop();
        }
    }
    
    /**
     * Update all cached config values
     */
    private static void updateCachedValues()
    {
        // Guards against a call before the Loading event, when the live handles may not yet hold
        // file values.
        if (!isConfigLoaded) return;
        
        try
        {
            // Reads every handle in turn, so the cached fields hold one snapshot per load or
            // reload.
            isRamStorageEnabled = ENABLE_RAM_STORAGE.get();
            autoSaveInterval = AUTO_SAVE_INTERVAL.get();
            maxChunksInRam = MAX_CHUNKS_IN_RAM.get();
            isCompressionEnabled = ENABLE_COMPRESSION.get();
            isDebugLoggingEnabled = ENABLE_DEBUG_LOGGING.get();
            customStorageDirPath = CUSTOM_STORAGE_DIR.get();
            chunkUnloadBatchSize = CHUNK_UNLOAD_BATCH_SIZE.get();
            isAutoUnloadEnabled = ENABLE_AUTO_UNLOAD.get();
            maxMemoryUsageMB = MAX_MEMORY_USAGE_MB.get();
            isAsyncSavingEnabled = ENABLE_ASYNC_SAVING.get();
            asyncSaveThreadCount = ASYNC_SAVE_THREADS.get();
            
            // Uses the value just read above, so enabling debug logging in the file takes effect
            // on the same reload that enables it.
            if (isDebugLoggingEnabled)
            {
                LOGGER.info("Updated cached config values");
                LOGGER.info("- RAM Storage Enabled: {}", isRamStorageEnabled);
                LOGGER.info("- Auto-save Interval: {} minutes", autoSaveInterval);
                // The ternary maps 0 to the text "Unlimited" and prints any other value, such as
                // 2000, as a number.
                LOGGER.info("- Max Chunks in RAM: {}", maxChunksInRam == 0 ? "Unlimited" : maxChunksInRam);
            }
        }
        catch (Exception e)
        {
            // Retry the update
            updateCachedValues();
            LOGGER.info("RAM Chunk Storage config reloaded");
        }
    }
}
