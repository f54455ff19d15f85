package com.example.examplemod.storage;

import com.example.examplemod.config.RamChunkConfig;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A storage system that reduces disk I/O by keeping chunks in RAM
 * and periodically syncing them to disk in a background thread.
 */
public class RamChunkStorage extends ChunkStorage {
    /**
     * Reads are served from chunkCache when possible. Saves only update the cache. Disk writes
     * happen in flush(), saveAllChunks(), tick() eviction, and null-tag removal; they and the
     * cache-miss reads go, one at a time, through this class's own RegionFileStorage on the
     * region directory.
     */
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * An entry can drop out once its level is no longer strongly referenced. close() also removes
     * its own entry.
     */
    private static final Map<ServerLevel, RamChunkStorage> INSTANCES = new WeakHashMap<>();
    
    // Chunk data cache
    private final Map<ChunkPos, ChunkData> chunkCache = new ConcurrentHashMap<>();
    private final ServerLevel level;
    private final Path chunkPath;
    private final RegionFileStorage regionStorage;
    private final ExecutorService ioExecutor;
    private final ScheduledExecutorService scheduler;
    private final boolean enabled;
    private final int autoSaveInterval;
    private final int maxChunksInRam;
    private final boolean debugLogging;
    private volatile boolean isShuttingDown = false;

    public static RamChunkStorage getInstance(ServerLevel level) {
        return INSTANCES.computeIfAbsent(level, RamChunkStorage::new);
    }

    public static boolean isEnabled(ServerLevel level) {
        // The result depends only on the config; the level argument is not consulted.
        return RamChunkConfig.ENABLE_RAM_STORAGE.get();
    }

    /**
     * The level's region folder in the world folder: region for the overworld, DIM-1/region for
     * the nether, DIM1/region for the end
     */
    public static Path regionFolder(ServerLevel level) {
        return DimensionType.m_196975_(level.m_46472_(), level.m_7654_().m_129843_(LevelResource.f_78182_))
            .resolve("region");
    }

    public RamChunkStorage(ServerLevel level) {
        super(
            regionFolder(level), 
            level.m_7654_().m_129933_(), 
            false // No need for DSync
        );
        
        this.level = level;
        this.enabled = RamChunkConfig.ENABLE_RAM_STORAGE.get();
        // Minutes become milliseconds, for example 5 becomes 300000. Any value of 35792 or more
        // overflows int, because 35792 × 60000 is greater than 2147483647.
        this.autoSaveInterval = RamChunkConfig.AUTO_SAVE_INTERVAL.get() * 60 * 1000; // Convert to milliseconds
        this.maxChunksInRam = RamChunkConfig.MAX_CHUNKS_IN_RAM.get();
        this.debugLogging = RamChunkConfig.ENABLE_DEBUG_LOGGING.get();
        
        // Initialize storage
        this.chunkPath = regionFolder(level);
        
        // Ensure parent directories exist
        chunkPath.toFile().mkdirs();
        
        // Use reflection to access RegionFileStorage constructor
        try {
            // If the constructor lookup fails, construction aborts with a RuntimeException.
            Constructor<RegionFileStorage> constructor = RegionFileStorage.class.getDeclaredConstructor(Path.class, boolean.class);
            constructor.setAccessible(true);
            this.regionStorage = constructor.newInstance(chunkPath, false);
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize RegionFileStorage", e);
        }
        // Cache-miss reads run one at a time on this single thread. Daemon threads do not keep the
        // JVM alive.
        this.ioExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "RamChunkStorage-IO");
            t.setDaemon(true);
            return t;
        });
        
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "RamChunkStorage-Scheduler");
            t.setDaemon(true);
            return t;
        });
        
        // An interval of zero or less disables periodic flushing. Otherwise the first flush runs
        // one full interval after construction, on the scheduler thread.
        if (autoSaveInterval > 0) {
            scheduler.scheduleAtFixedRate(() -> flush(false), 
                autoSaveInterval, autoSaveInterval, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) {
        // Check cache first
        ChunkData data = chunkCache.get(pos);
        // A cache hit completes at once. getNbt() refreshes the access time, and that also marks
        // the entry dirty for the next flush.
        if (data != null) {
            if (debugLogging) {
                LOGGER.debug("Reading chunk {} from RAM cache", pos);
            }
            return CompletableFuture.completedFuture(Optional.of(data.getNbt()));
        }
        
        // If not in cache, read from disk
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Read through the same region storage that the writes go to
                Method readMethod = RegionFileStorage.class.getDeclaredMethod("read", ChunkPos.class);
                readMethod.setAccessible(true);
                Optional<CompoundTag> result;
                synchronized (this) {
                    result = Optional.ofNullable((CompoundTag) readMethod.invoke(regionStorage, pos));
                }
                if (result.isPresent()) {
                    // Cache the result
                    chunkCache.put(pos, new ChunkData(result.get()));
                    if (debugLogging) {
                        LOGGER.debug("Read chunk {} from disk and cached", pos);
                    }
                } else if (debugLogging) {
                    LOGGER.debug("Chunk {} not found on disk", pos);
                }
                return result;
            } catch (Exception e) {
                LOGGER.error("Failed to read chunk " + pos, e);
                throw new CompletionException(e);
            }
        }, ioExecutor);
    }

    /**
     * Saves chunk data to the cache, or removes it from cache and disk when the data is null
     */
    public synchronized void m_63502_(ChunkPos pos, @Nullable CompoundTag nbt) {
        // When disabled, saves are dropped: nothing reaches the cache or the disk.
        if (!enabled) return;
        
        // A null tag removes the cached entry and writes null for that position through the region
        // storage.
        if (nbt == null) {
            // If NBT is null, remove the chunk from cache and disk
            chunkCache.remove(pos);
            try {
                writeToRegion(pos, null);
            } catch (Exception e) {
                LOGGER.error("Failed to remove chunk data from disk", e);
            }
            return;
        }
        
        // Update cache
        chunkCache.put(pos, new ChunkData(nbt));
        
        // Remove old entries if needed; a limit of 0 means unlimited
        if (maxChunksInRam > 0 && chunkCache.size() > maxChunksInRam) {
            chunkCache.entrySet().stream()
                .sorted(Comparator.comparingLong(e -> e.getValue().getLastAccessTime()))
                .limit(chunkCache.size() - maxChunksInRam + 100) // Remove a bit more to avoid frequent cleanups
                .collect(Collectors.toList())
                .forEach(entry -> {
                    // As in tick(), a dirty entry is written before it is evicted, and kept if the
                    // write fails.
                    try {
                        if (entry.getValue().isDirty()) {
                            writeToRegion(entry.getKey(), entry.getValue().getNbt());
                        }
                        chunkCache.remove(entry.getKey());
                    } catch (Exception e) {
                        LOGGER.error("Failed to save chunk before eviction: " + entry.getKey(), e);
                    }
                });
        }
    }

    /**
     * Flushes all dirty chunks to disk
     * @param sync Currently unused; the flush always runs on the calling thread
     */
    public synchronized void flush(boolean sync) {
        if (!enabled) return;
        
        if (debugLogging) {
            LOGGER.debug("Flushing chunk data to disk...");
        }
        
        // Get the write method using reflection
        try {
            Method writeMethod = RegionFileStorage.class.getDeclaredMethod("write", ChunkPos.class, CompoundTag.class);
            writeMethod.setAccessible(true);
            
            // Save all dirty chunks
            for (Map.Entry<ChunkPos, ChunkData> entry : chunkCache.entrySet()) {
                // The save time is updated only after a successful write, so a failed write stays
                // dirty and is retried on the next pass.
                if (entry.getValue().isDirty()) {
                    try {
                        writeMethod.invoke(regionStorage, entry.getKey(), entry.getValue().getNbt());
                        entry.getValue().updateSaveTime();
                    } catch (Exception e) {
                        LOGGER.error("Failed to save chunk during flush: " + entry.getKey(), e);
                    }
                }
            }
            
            // Force flush the region file using reflection
            try {
                Method flushMethod = RegionFileStorage.class.getDeclaredMethod("flush");
                flushMethod.setAccessible(true);
                flushMethod.invoke(regionStorage);
            } catch (Exception e) {
                LOGGER.error("Failed to flush region storage", e);
            }
            
            if (debugLogging) {
                LOGGER.debug("Successfully flushed chunk data");
            }
        } catch (Exception e) {
            LOGGER.error("Error during flush", e);
        }
    }

    @Override
    public void close() throws IOException {
        // The volatile flag makes the shutdown sequence run once; later calls return immediately.
        if (isShuttingDown) return;
        isShuttingDown = true;
        
        try {
            // Flush all pending writes
            flush(false);
            
            // Shutdown executors gracefully
            ioExecutor.shutdown();
            scheduler.shutdown();
            
            try {
                // Each executor gets up to 10 seconds. On interrupt the thread's interrupt flag is
                // restored and shutdown continues.
                if (!ioExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                    LOGGER.warn("Timed out waiting for IO executor to terminate");
                }
                if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                    LOGGER.warn("Timed out waiting for scheduler to terminate");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LOGGER.error("Interrupted during executor shutdown", e);
            }
            
            // Final save of all chunks
            saveAllChunks();
            
            // Close the region storage if it's not null
            if (regionStorage != null) {
                regionStorage.close();
            }
            super.close();
            
            // Clear the cache
            chunkCache.clear();
            // The next getInstance() for this level builds a new storage.
            INSTANCES.remove(level);
            
            LOGGER.info("RamChunkStorage closed for level {}", level.m_46472_().m_135782_());
        } catch (Exception e) {
            LOGGER.error("Error shutting down RamChunkStorage", e);
        }
    }

    /**
     * Saves all dirty chunks to disk
     */
    public synchronized void saveAllChunks() {
        // Returns without writing anything once close() has started.
        if (isShuttingDown) return;
        
        try {
            if (debugLogging) {
                LOGGER.debug("Saving all dirty chunks...");
            }
            
            for (Map.Entry<ChunkPos, ChunkData> entry : chunkCache.entrySet()) {
                if (entry.getValue().isDirty()) {
                    try {
                        // Use reflection to directly write to the region file
                        writeToRegion(entry.getKey(), entry.getValue().getNbt());
                        entry.getValue().updateSaveTime();
                        
                        if (debugLogging) {
                            LOGGER.debug("Saved chunk {}", entry.getKey());
                        }
                    } catch (Exception e) {
                        LOGGER.error("Failed to save chunk " + entry.getKey(), e);
                    }
                }
            }
            
            // Force flush the region file via reflection
            try {
                Method flushMethod = RegionFileStorage.class.getDeclaredMethod("flush");
                flushMethod.setAccessible(true);
                flushMethod.invoke(regionStorage);
                
                if (debugLogging) {
                    LOGGER.debug("Flushed all region files");
                }
            } catch (Exception e) {
                LOGGER.error("Failed to flush region files", e);
            }
            
            if (debugLogging) {
                LOGGER.debug("Finished saving all chunks");
            }
        } catch (Exception e) {
            LOGGER.error("Error saving all chunks", e);
        }
    }
    
    /**
     * Writes one chunk's tag, or null to remove it, through the region storage's own write
     */
    private void writeToRegion(ChunkPos pos, @Nullable CompoundTag nbt) throws ReflectiveOperationException {
        Method writeMethod = RegionFileStorage.class.getDeclaredMethod("write", ChunkPos.class, CompoundTag.class);
        writeMethod.setAccessible(true);
        writeMethod.invoke(regionStorage, pos, nbt);
    }
    
    /**
     * Gets statistics about the current state of the storage
     */
    public String getStats() {
        int loadedChunks = chunkCache.size();
        long dirtyChunks = chunkCache.values().stream().filter(ChunkData::isDirty).count();
        // With an empty cache the min falls back to now, so the reported age is 0.
        long lastAccess = chunkCache.values().stream()
            .mapToLong(ChunkData::getLastAccessTime)
            .min()
            .orElse(System.currentTimeMillis());
            
        return String.format(
            "RAM Chunk Storage Stats:%n" +
            "- Loaded Chunks: %d%n" +
            "- Dirty Chunks: %d%n" +
            "- Max Chunks in RAM: %d%n" +
            "- Oldest Chunk Age: %d minutes%n" +
            "- Auto-save Interval: %d minutes",
            loadedChunks,
            dirtyChunks,
            maxChunksInRam,
            (System.currentTimeMillis() - lastAccess) / 60000,
            autoSaveInterval / 60000
        );
    }
    
    /**
     * Called when the world is unloaded
     */
    public void onWorldUnload() {
        try {
            flush(true);
        } catch (Exception e) {
            LOGGER.error("Error during world unload", e);
        }
    }
    
    /**
     * Handles maintenance tasks such as evicting stale chunks from the cache
     */
    public synchronized void tick() {
        // Clean up chunks not accessed for five minutes when the cache is over its limit (0: none)
        if (maxChunksInRam > 0 && chunkCache.size() > maxChunksInRam) {
            // Eviction runs only while the cache is over its limit, and removes only entries idle
            // for more than 300000 ms. The cache can therefore stay above the limit.
            long now = System.currentTimeMillis();
            chunkCache.entrySet().removeIf(entry -> {
                if (now - entry.getValue().getLastAccessTime() > TimeUnit.MINUTES.toMillis(5)) {
                    // Force save before removing
                    try {
                        // Dirty entries are written before removal. If the write fails, the entry
                        // is kept.
                        if (entry.getValue().isDirty()) {
                            writeToRegion(entry.getKey(), entry.getValue().getNbt());
                        }
                        return true;
                    } catch (Exception e) {
                        LOGGER.error("Failed to save chunk before eviction: " + entry.getKey(), e);
                        return false;
                    }
                }
                return false;
            });
        }
    }
    
    /**
     * Gets chunk data from the cache, or from disk if it is not cached
     * @param pos The chunk position
     * @return The chunk data, or empty if it does not exist
     */
    public CompletableFuture<Optional<CompoundTag>> getChunkData(ChunkPos pos) {
        return m_223454_(pos);
    }
    
    /**
     * Saves a chunk's data to the storage
     * @param pos The chunk position
     * @param tag The chunk's NBT data
     */
    public void saveChunk(ChunkPos pos, CompoundTag tag) {
        // Use the existing m_63502_ method to save the chunk
        m_63502_(pos, tag);
    }
    
    /**
     * Gets chunk data if it's in the cache, otherwise returns empty
     * @param chunkX The chunk X coordinate
     * @param chunkZ The chunk Z coordinate
     * @return The chunk data if cached, otherwise empty
     */
    public Optional<CompoundTag> getChunkIfCached(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        ChunkData data = chunkCache.get(pos);
        return data != null ? Optional.of(data.getNbt()) : Optional.empty();
    }

    /**
     * Represents chunk data in the cache
     */
    private static class ChunkData {
        /**
         * The tag reference never changes; a new save replaces the whole ChunkData in the map. The
         * lock guards only the two timestamps.
         */
        private final CompoundTag nbt;
        private long lastAccessed;
        private long lastSaved;
        private final ReentrantLock lock = new ReentrantLock();

        public ChunkData(CompoundTag nbt) {
            this.nbt = nbt;
            this.lastAccessed = System.currentTimeMillis();
            // A new entry starts dirty, so the next flush writes it to disk.
            this.lastSaved = 0;
        }

        public CompoundTag getNbt() {
            lock.lock();
            try {
                lastAccessed = System.currentTimeMillis();
                return nbt;
            } finally {
                lock.unlock();
            }
        }

        public void updateSaveTime() {
            lock.lock();
            try {
                lastSaved = System.currentTimeMillis();
            } finally {
                lock.unlock();
            }
        }

        public boolean isDirty() {
            lock.lock();
            try {
                // Consider chunk dirty if it was accessed after the last save
                return lastSaved < lastAccessed;
            } finally {
                lock.unlock();
            }
        }
        
        public long getLastAccessTime() {
            lock.lock();
            try {
                return lastAccessed;
            } finally {
                lock.unlock();
            }
        }
    }
}
