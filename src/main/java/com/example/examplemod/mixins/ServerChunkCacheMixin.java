/*
 * Lets ServerChunkCache.getChunk answer from the chunk source when RamChunkStorage reports the
 * requested position as cached. If the storage is disabled or missing, has no entry, or m_7131_
 * yields null, the original getChunk runs.
 */
package com.example.examplemod.mixins;

import com.example.examplemod.storage.RamChunkStorage;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerChunkCache.class)
public abstract class ServerChunkCacheMixin {
    @Shadow
    public abstract ServerLevel getLevel();
    
    @Inject(method = "getChunk", at = @At("HEAD"), cancellable = true)
    private void onGetChunk(int x, int z, CallbackInfoReturnable<LevelChunk> cir) {
        if (RamChunkStorage.isEnabled(this.getLevel())) {
            RamChunkStorage storage = RamChunkStorage.getInstance(this.getLevel());
            if (storage != null) {
                // Only whether an entry exists matters here; the returned LevelChunk comes from
                // m_7726_().m_7131_(x, z), not from the stored tag.
                storage.getChunkIfCached(x, z).ifPresent(nbt -> {
                    // Return the chunk from the chunk source when it is cached in RAM. getChunkNow
                    // does not go through getChunk, so this handler is not entered again.
                    LevelChunk chunk = this.getLevel().m_7726_().m_7131_(x, z);
                    // A null result leaves the return value unset, so vanilla loading proceeds.
                    if (chunk != null) {
                        cir.setReturnValue(chunk);
                    }
                });
            }
        }
    }
}
