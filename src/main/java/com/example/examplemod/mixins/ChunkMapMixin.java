/*
 * Redirects ServerChunkCache.getChunkStorage to the level's RamChunkStorage whenever
 * RamChunkStorage.isEnabled reports true for that level; otherwise the original method runs
 * unchanged.
 */
package com.example.examplemod.mixins;

import com.example.examplemod.storage.RamChunkStorage;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.storage.ChunkStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.server.level.ServerChunkCache")
public class ChunkMapMixin {
    @Inject(method = "getChunkStorage()Lnet/minecraft/world/level/chunk/storage/ChunkStorage;", at = @At("HEAD"), cancellable = true)
    private void onGetChunkStorage(CallbackInfoReturnable<ChunkStorage> cir) {
        // The cast through Object is needed because the mixin class is not statically a
        // ServerChunkCache.
        ServerLevel level = ((ServerChunkCache)(Object)this).getLevel();
        if (RamChunkStorage.isEnabled(level)) {
            // Setting a return value at HEAD cancels the original body.
            cir.setReturnValue(RamChunkStorage.getInstance(level));
        }
    }
}
