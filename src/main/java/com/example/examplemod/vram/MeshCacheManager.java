package com.example.examplemod.vram;

import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@OnlyIn(Dist.CLIENT)
public class MeshCacheManager {
    private static final Logger LOGGER = LogManager.getLogger("MeshCacheManager");
    private static final int MAX_VERTEX_BUFFERS = 1000;
    private static final int CHUNK_VERTEX_COUNT_THRESHOLD = 10000; // Warning threshold for high vertex count per chunk
    
    private final Map<ChunkPos, CachedMesh> meshCache = new ConcurrentHashMap<>();
    /**
     * ArrayDeque is not thread-safe, so it is only touched while holding lock.
     */
    private final Queue<ChunkPos> lruQueue = new ArrayDeque<>();
    private final Object lock = new Object();
    /**
     * Counts the entries in meshCache and must change together with every put and remove, because
     * eviction is decided from this counter.
     */
    private final AtomicInteger totalVertexBuffers = new AtomicInteger(0);
    /**
     * Feeds only the VRAM estimate and is independent of meshCache.
     */
    private final Map<ChunkPos, Integer> chunkVertexCounts = new ConcurrentHashMap<>();
    
    private static final MeshCacheManager INSTANCE = new MeshCacheManager();
    
    public static MeshCacheManager getInstance() {
        return INSTANCE;
    }
    
    private MeshCacheManager() {}

    /**
     * Gets or creates a mesh for the given chunk.
     * @param chunk The chunk to get/create a mesh for
     * @param meshBuilder A function that builds the mesh data
     * @return The vertex buffer for the chunk
     */
    public VertexBuffer getOrCreateMesh(LevelChunk chunk, Consumer<VertexBuffer> meshBuilder) {
        ChunkPos pos = chunk.m_7697_();
        CachedMesh cached = meshCache.get(pos);
        
        if (cached != null) {
            // Mesh already exists in cache
            updateLRU(pos);
            return cached.vertexBuffer;
        }
        
        // Create new mesh
        VertexBuffer vertexBuffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        // The builder fills the buffer before it is put in the cache, so a later lookup never
        // returns an unfilled buffer.
        meshBuilder.accept(vertexBuffer);
        
        // Cache the new mesh
        return cacheMesh(pos, vertexBuffer);
    }
    
    private VertexBuffer cacheMesh(ChunkPos pos, VertexBuffer vertexBuffer) {
        synchronized (lock) {
            // Another thread may have cached this chunk while the builder ran; its mesh is kept.
            CachedMesh existing = meshCache.get(pos);
            if (existing != null) {
                vertexBuffer.close();
                return existing.vertexBuffer;
            }
            
            // Check if we need to evict old entries
            while (totalVertexBuffers.get() >= MAX_VERTEX_BUFFERS && !lruQueue.isEmpty()) {
                ChunkPos oldestPos = lruQueue.poll();
                if (oldestPos != null) {
                    CachedMesh oldest = meshCache.remove(oldestPos);
                    // A position no longer in meshCache is skipped and leaves the counter
                    // unchanged.
                    if (oldest != null) {
                        oldest.vertexBuffer.close();
                        totalVertexBuffers.decrementAndGet();
                        chunkVertexCounts.remove(oldestPos);
                    }
                }
            }
            
            // Add the new mesh to cache
            meshCache.put(pos, new CachedMesh(vertexBuffer, System.currentTimeMillis()));
            lruQueue.offer(pos);
            totalVertexBuffers.incrementAndGet();
            
            // Log cache stats periodically
            if (totalVertexBuffers.get() % 10 == 0) {
                LOGGER.debug("Mesh cache size: {}/{}", totalVertexBuffers.get(), MAX_VERTEX_BUFFERS);
            }
            return vertexBuffer;
        }
    }
    
    private void updateLRU(ChunkPos pos) {
        synchronized (lock) {
            // Moves pos to the tail of the queue. This remove scans the whole queue.
            lruQueue.remove(pos);
            lruQueue.offer(pos);
            CachedMesh cached = meshCache.get(pos);
            if (cached != null) {
                cached.lastAccessTime = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Removes a mesh from the cache.
     * @param pos The chunk position to remove
     */
    public void removeMesh(ChunkPos pos) {
        synchronized (lock) {
            CachedMesh removed = meshCache.remove(pos);
            // Only a present entry changes state, so removing an unknown or already-removed
            // position does nothing.
            if (removed != null) {
                removed.vertexBuffer.close();
                lruQueue.remove(pos);
                totalVertexBuffers.decrementAndGet();
                chunkVertexCounts.remove(pos);
            }
        }
    }
    
    /**
     * Clears all cached meshes.
     */
    public void clear() {
        synchronized (lock) {
            // Buffers are closed before the map is cleared, since afterwards nothing refers to
            // them.
            meshCache.values().forEach(mesh -> mesh.vertexBuffer.close());
            meshCache.clear();
            lruQueue.clear();
            totalVertexBuffers.set(0);
            chunkVertexCounts.clear();
        }
    }
    
    public void onShutdown() {
        clear();
    }
    
    private static class CachedMesh {
        final VertexBuffer vertexBuffer;
        long lastAccessTime;
        
        CachedMesh(VertexBuffer vertexBuffer, long lastAccessTime) {
            this.vertexBuffer = vertexBuffer;
            this.lastAccessTime = lastAccessTime;
        }
    }

    /**
     * Estimates VRAM usage for a given number of vertices.
     * @param vertexCount Number of vertices
     * @return Estimated VRAM usage in bytes
     */
    private int estimateVramUsage(int vertexCount) {
        // Assuming average of 32 bytes per vertex
        return vertexCount * 32;
    }

    /**
     * Updates the vertex count for a chunk.
     * @param pos The chunk position
     * @param vertexCount The number of vertices in the chunk
     */
    public void updateChunkVertexCount(ChunkPos pos, int vertexCount) {
        // A count is dropped only when a cached mesh at the same position is evicted or removed,
        // or on clear.
        chunkVertexCounts.put(pos, vertexCount);

        if (vertexCount > CHUNK_VERTEX_COUNT_THRESHOLD) {
            LOGGER.warn("Chunk at {} has high vertex count: {} (consider optimizing)",
                    pos, vertexCount);
        }
    }

    /**
     * Gets the current VRAM usage estimate in bytes.
     */
    public long getCurrentVramUsage() {
        // Two chunks of 1000 vertices each sum to 64000 bytes.
        return chunkVertexCounts.values().stream()
                .mapToLong(count -> estimateVramUsage(count))
                .sum();
    }

    /**
     * Gets the current number of cached meshes.
     */
    public int getCacheSize() {
        return meshCache.size();
    }
}
