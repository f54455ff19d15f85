/*
 * Tracks GPU meshes, each a vertex array and buffer pair keyed by ResourceLocation, together with
 * the chunks that reference them, and frees the GL objects when no chunk needs them or the buffer
 * count passes its limit. meshCache holds the data, chunkMeshMap maps a packed chunk key to its
 * mesh ids, and each MeshData keeps the reverse set of chunk keys, while lruQueue orders ids for
 * eviction, head first. Client events drive the lifecycle: chunk and world unloads release by
 * reference, the render stage moves the player's chunk meshes to the tail, and a tick every 30
 * seconds evicts from the head while over maxBuffers. Queue edits and counter updates run under
 * cacheLock.
 */
package com.example.examplemod.vram;

import com.example.examplemod.config.VramConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.GL30;

@Mod.EventBusSubscriber(modid = "ramchunks", value = Dist.CLIENT)
public class VramOptimizationSystem implements ResourceManagerReloadListener {
    private static final Map<ResourceLocation, MeshData> meshCache = new ConcurrentHashMap<>();
    private static final Map<Long, Set<ResourceLocation>> chunkMeshMap = new ConcurrentHashMap<>();
    /**
     * LinkedList is not thread-safe, so every access here is made while holding cacheLock;
     * remove(id) scans the whole list.
     */
    private static final Queue<ResourceLocation> lruQueue = new LinkedList<>();
    private static final Object cacheLock = new Object();
    
    private static final AtomicInteger currentBufferCount = new AtomicInteger(0);
    private static final AtomicLong totalVramUsage = new AtomicLong(0);
    /**
     * Read without the lock; set by init from config and by setMaxBuffers, which raises it to at
     * least 100.
     */
    private static int maxBuffers = 1000;
    /**
     * Starts at 0, so the first END tick runs a cleanup.
     */
    private static long lastCleanupTime = 0;
    private static final long CLEANUP_INTERVAL = 30000; // 30 seconds between cleanups
    
    public static class MeshData {
        public final int vaoId;
        public final int vboId;
        public final int vertexCount;
        public final long sizeInBytes;
        /**
         * Chunk keys, in getChunkKey's packed form, that use this mesh; when cleanupChunkMeshes
         * empties the set, the mesh is deleted.
         */
        public final Set<Long> chunkReferences = ConcurrentHashMap.newKeySet();
        public long lastUsedTime;
        
        public MeshData(int vaoId, int vboId, int vertexCount, int vertexFormatSize) {
            this.vaoId = vaoId;
            this.vboId = vboId;
            this.vertexCount = vertexCount;
            // Widened before multiplying: 100,000,000 vertices at 32 bytes is 3,200,000,000, which
            // would overflow int.
            this.sizeInBytes = (long) vertexCount * vertexFormatSize;
            this.lastUsedTime = System.currentTimeMillis();
        }
        
        public void updateLastUsed() {
            this.lastUsedTime = System.currentTimeMillis();
        }
    }
    
    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        // Runs only when the level's m_5776_() is true; the chunk is cast to LevelChunk to build
        // its key.
        if (event.getLevel().m_5776_()) {
            long chunkKey = getChunkKey((LevelChunk) event.getChunk());
            cleanupChunkMeshes(chunkKey);
        }
    }
    
    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            // Clean up all meshes when a world is unloaded
            List<Long> chunkKeys = new ArrayList<>(chunkMeshMap.keySet());
            // Iterates a snapshot of the keys, because each cleanupChunkMeshes call removes its
            // key from chunkMeshMap.
            for (long chunkKey : chunkKeys) {
                cleanupChunkMeshes(chunkKey);
            }
        }
    }
    
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastCleanupTime > CLEANUP_INTERVAL) {
                cleanupUnusedMeshes();
                lastCleanupTime = currentTime;
            }
        }
    }
    
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // Update used timestamps for meshes in view
            if (Minecraft.m_91087_().f_91073_ != null && Minecraft.m_91087_().f_91075_ != null) {
                // Get player's chunk position
                int chunkX = (int)Math.floor(Minecraft.m_91087_().f_91075_.m_20185_()) >> 4;
                // Each coordinate is floored and then shifted right by 4, dividing by 16 rounding
                // down: x = -0.5 gives -1 and chunk -1, while x = 17.2 gives chunk 1.
                int chunkZ = (int)Math.floor(Minecraft.m_91087_().f_91075_.m_20189_()) >> 4;
                long chunkKey = getChunkKey(chunkX, chunkZ);
                
                // Update timestamps for meshes in this chunk
                updateChunkMeshUsage(chunkKey);
            }
        }
    }
    
    /**
     * Called through the ResourceManagerReloadListener interface; the count returned by
     * clearMeshCache is discarded.
     */
    @Override
    public void m_6213_(ResourceManager resourceManager) {
        // Clear mesh cache on resource reload
        clearMeshCache();
    }
    
    /**
     * Takes the configured limit as is, without the floor of 100 that setMaxBuffers applies, and
     * trims nothing until the next cleanup.
     */
    public static void init() {
        // Load configuration
        maxBuffers = VramConfig.MAX_VERTEX_BUFFERS.get();
    }
    
    /**
     * Deletes the GL objects directly rather than through deleteMesh, since the counters are
     * zeroed afterwards; the effect matches clearMeshCache without the count.
     */
    public static void onShutdown() {
        // Clean up all resources
        synchronized (cacheLock) {
            for (MeshData mesh : meshCache.values()) {
                // Cleanup OpenGL resources
                GL30.glDeleteBuffers(mesh.vboId);
                GL30.glDeleteVertexArrays(mesh.vaoId);
            }
            meshCache.clear();
            chunkMeshMap.clear();
            lruQueue.clear();
            currentBufferCount.set(0);
            totalVramUsage.set(0);
        }
    }
    
    public static String getVramInfo() {
        synchronized (cacheLock) {
            // Integer division truncates: 3,200,000 bytes reports as 3MB.
            long usedVramMb = totalVramUsage.get() / (1024 * 1024);
            return String.format("VRAM Usage: %dMB, Buffers: %d/%d, Cached Meshes: %d",
                usedVramMb,
                currentBufferCount.get(),
                maxBuffers,
                meshCache.size());
        }
    }
    
    /**
     * Returns how many meshes had their GL objects deleted, which is the cache size just before
     * clearing.
     */
    public static int clearMeshCache() {
        int count = 0;
        synchronized (cacheLock) {
            for (MeshData mesh : meshCache.values()) {
                // Cleanup OpenGL resources
                GL30.glDeleteBuffers(mesh.vboId);
                GL30.glDeleteVertexArrays(mesh.vaoId);
                count++;
            }
            meshCache.clear();
            chunkMeshMap.clear();
            lruQueue.clear();
            currentBufferCount.set(0);
            totalVramUsage.set(0);
        }
        return count;
    }
    
    public static void setMaxBuffers(int max) {
        // Values below 100 are raised to it, e.g. 50 becomes 100; the cleanup that follows trims
        // from the queue head at once if the count exceeds the new limit.
        maxBuffers = Math.max(100, max);
        cleanupUnusedMeshes();
    }
    
    private static void cleanupChunkMeshes(long chunkKey) {
        // Removes the chunk's entry, then drops this chunk key from each mesh it listed. A mesh
        // left with no references is taken out of the LRU queue and the cache, and deleted.
        Set<ResourceLocation> meshIds = chunkMeshMap.remove(chunkKey);
        // chunkMeshMap.remove runs before the lock is taken, so only one caller obtains a given
        // chunk's set.
        if (meshIds != null) {
            synchronized (cacheLock) {
                for (ResourceLocation meshId : meshIds) {
                    MeshData mesh = meshCache.get(meshId);
                    if (mesh != null) {
                        // A mesh shared by chunks A and B only loses A here and stays cached until
                        // B is released too.
                        mesh.chunkReferences.remove(chunkKey);
                        // No chunk references the mesh anymore, drop it from the LRU queue
                        if (mesh.chunkReferences.isEmpty()) {
                            lruQueue.remove(meshId);
                            meshCache.remove(meshId);
                            deleteMesh(mesh);
                        }
                    }
                }
            }
        }
    }
    
    private static void updateChunkMeshUsage(long chunkKey) {
        // Uses get, not remove: the chunk keeps its meshes, and only their order and timestamps
        // change.
        Set<ResourceLocation> meshIds = chunkMeshMap.get(chunkKey);
        if (meshIds != null) {
            synchronized (cacheLock) {
                for (ResourceLocation meshId : meshIds) {
                    MeshData mesh = meshCache.get(meshId);
                    if (mesh != null) {
                        mesh.updateLastUsed();
                        // Move to end of LRU queue
                        lruQueue.remove(meshId);
                        // Moving to the tail keeps the head as the least recently touched id,
                        // which cleanupUnusedMeshes polls first.
                        lruQueue.add(meshId);
                    }
                }
            }
        }
    }
    
    private static void cleanupUnusedMeshes() {
        synchronized (cacheLock) {
            // Remove least recently used meshes if we're over the limit
            while (currentBufferCount.get() > maxBuffers && !lruQueue.isEmpty()) {
                // The limit test is strict: with 1002 buffers and maxBuffers 1000, two ids leave
                // the head, stopping early if the queue empties.
                ResourceLocation meshId = lruQueue.poll();
                if (meshId != null) {
                    MeshData mesh = meshCache.remove(meshId);
                    // An id whose mesh is no longer cached is just dropped, without changing the
                    // count.
                    if (mesh != null) {
                        // Cleanup OpenGL resources
                        deleteMesh(mesh);
                        
                        // Update chunk mesh map
                        for (long chunkKey : mesh.chunkReferences) {
                            // Unlinks the evicted id from each referencing chunk and removes a
                            // chunk entry left empty, so a later unload of that chunk finds
                            // nothing to release.
                            Set<ResourceLocation> chunkMeshes = chunkMeshMap.get(chunkKey);
                            if (chunkMeshes != null) {
                                chunkMeshes.remove(meshId);
                                if (chunkMeshes.isEmpty()) {
                                    chunkMeshMap.remove(chunkKey);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Deletes a mesh's GL buffer and vertex array and takes it off the counts; the caller has
     * already removed it from meshCache.
     */
    private static void deleteMesh(MeshData mesh) {
        GL30.glDeleteBuffers(mesh.vboId);
        GL30.glDeleteVertexArrays(mesh.vaoId);
        currentBufferCount.decrementAndGet();
        // sizeInBytes is the constructor's vertexCount × vertexFormatSize product, so a
        // 100,000-vertex mesh at 32 bytes lowers the total by 3,200,000.
        totalVramUsage.addAndGet(-mesh.sizeInBytes);
    }
    
    private static long getChunkKey(LevelChunk chunk) {
        // Packs the two fields of m_7697_() through the same layout the render handler uses for
        // the player's coordinates, so both paths yield matching keys.
        return getChunkKey(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
    }
    
    private static long getChunkKey(int x, int z) {
        // Puts x in the high 32 bits and z, masked against sign extension, in the low 32 bits:
        // x=1, z=-1 gives 0x00000001FFFFFFFF, whereas an unmasked -1 would set all 64 bits and
        // wipe out x.
        return ((long)x) << 32 | (z & 0xFFFFFFFFL);
    }
}
