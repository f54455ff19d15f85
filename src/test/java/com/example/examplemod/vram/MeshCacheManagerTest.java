/*
 * Tests the MeshCacheManager singleton. A mesh is built once per chunk and then reused, and
 * concurrent builds of one chunk end with a single shared buffer. Removal and clearing close
 * buffers, the least recently used mesh is evicted past 1000 entries, and usage is estimated at 32
 * bytes a vertex. Every test uses the same instance, so the clear after each test keeps one test's
 * meshes out of the next.
 */
package com.example.examplemod.vram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MeshCacheManagerTest {
    private final MeshCacheManager cache = MeshCacheManager.getInstance();
    /**
     * Counts how many times the build callback runs.
     */
    private final AtomicInteger builds = new AtomicInteger();

    @AfterEach
    void clear() {
        cache.clear();
    }

    private VertexBuffer mesh(int x) {
        // The chunk has no level, only a position, and the callback counts each build.
        return cache.getOrCreateMesh(new LevelChunk(null, new ChunkPos(x, 0)), buffer -> builds.incrementAndGet());
    }

    @Test
    void buildsAMeshOnceThenReusesIt() {
        VertexBuffer first = mesh(1);
        assertSame(first, mesh(1));
        assertEquals(1, builds.get());
    }

    @Test
    void twoThreadsBuildingTheSameChunkShareOneMesh() throws Exception {
        // Both lookups miss before either build ends.
        CountDownLatch bothBuilding = new CountDownLatch(2);
        LevelChunk chunk = new LevelChunk(null, new ChunkPos(1, 0));
        // Both builders count the latch down and then wait for each other, so both calls are
        // inside a build at the same time. They must still get the same open buffer, with one
        // cache entry.
        CompletableFuture<VertexBuffer> other = CompletableFuture.supplyAsync(() -> cache.getOrCreateMesh(chunk, buffer -> await(bothBuilding)));
        VertexBuffer mine = cache.getOrCreateMesh(chunk, buffer -> await(bothBuilding));
        assertSame(mine, other.get(10, TimeUnit.SECONDS));
        assertFalse(mine.isClosed());
        assertEquals(1, cache.getCacheSize());
    }

    /**
     * Waits up to 10 seconds for the other builder. A timeout fails the assertion inside the
     * build, and an interrupt is rethrown unchecked.
     */
    private static void await(CountDownLatch latch) {
        latch.countDown();
        try {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void removingAndClearingCloseTheBuffers() {
        VertexBuffer removed = mesh(1);
        VertexBuffer kept = mesh(2);
        // Removing by position closes only that chunk's buffer.
        cache.removeMesh(new ChunkPos(1, 0));
        assertTrue(removed.isClosed());
        assertFalse(kept.isClosed());
        assertEquals(1, cache.getCacheSize());
        cache.clear();
        assertTrue(kept.isClosed());
        assertEquals(0, cache.getCacheSize());
    }

    @Test
    void evictsTheLeastRecentlyUsedMeshPastAThousand() {
        VertexBuffer oldest = mesh(0);
        VertexBuffer used = mesh(1);
        // Meshes 0 to 999 fill the cache to 1000. Touching mesh 1 again leaves mesh 0 as the least
        // recently used, so adding mesh 1000 closes mesh 0, keeps mesh 1, and the size stays 1000.
        for (int x = 2; x < 1000; x++) {
            mesh(x);
        }
        mesh(1);
        mesh(1000);
        assertTrue(oldest.isClosed());
        assertFalse(used.isClosed());
        assertEquals(1000, cache.getCacheSize());
    }

    @Test
    void estimatesThirtyTwoBytesAVertex() {
        cache.updateChunkVertexCount(new ChunkPos(0, 0), 1000);
        cache.updateChunkVertexCount(new ChunkPos(1, 0), 1000);
        // Two chunks of 1000 vertices at 32 bytes each give 2000 × 32 = 64000.
        assertEquals(64000, cache.getCurrentVramUsage());
    }
}
