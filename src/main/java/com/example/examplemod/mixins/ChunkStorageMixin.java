/*
 * Hooks vanilla ChunkStorage so that chunk reads, writes, region-path lookups and close go through
 * a per-level RamChunkStorage when the config enables it. The constructor hook obtains the storage
 * and also registers it with ChunkEventHandler. If the field is still null afterwards, every other
 * hook returns early and vanilla behaviour is kept. Reads and writes fall back to the original
 * disk path when the RAM store throws, and reads also fall back when it returns a null future.
 */
package com.example.examplemod.mixins;

import com.example.examplemod.config.RamChunkConfig;
import com.example.examplemod.events.ChunkEventHandler;
import com.example.examplemod.storage.RamChunkStorage;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkStorage.class)
public abstract class ChunkStorageMixin {
    @Unique private static final Logger LOGGER = LogManager.getLogger();
    @Shadow @Final
    protected ServerLevel level;
    @Shadow @Final protected Executor mainThreadExecutor;
    
    /**
     * Stays null when the option is off, the server is null or getInstance throws; each hook
     * checks this before doing anything.
     */
    @Unique private RamChunkStorage ramChunkStorage;
    
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(ServerLevel level, LevelStorageSource.LevelStorageAccess levelSave, CallbackInfo ci) {
        // Read once at construction, so changing the option later does not affect an existing
        // ChunkStorage.
        if (RamChunkConfig.ENABLE_RAM_STORAGE.get()) {
            try {
                MinecraftServer server = level.m_7654_();
                if (server != null) {
                    // 确保存在RAM存储实例
                    ramChunkStorage = RamChunkStorage.getInstance(level);
                    
                    // 设置到ChunkEventHandler以便监听事件
                    ChunkEventHandler.setRamChunkStorage(ramChunkStorage);
                    
                    LOGGER.info("[RAM Chunk Storage] Initialized for dimension: {}", 
                        level.m_46472_().m_135782_());
                }
            } catch (Exception e) {
                LOGGER.error("[RAM Chunk Storage] Failed to initialize RAM chunk storage", e);
            }
        }
    }
    
    @Inject(method = "read(Lnet/minecraft/world/level/ChunkPos;)Ljava/util/concurrent/CompletableFuture;", 
            at = @At("HEAD"), cancellable = true)
    private void onReadChunk(ChunkPos pos, CallbackInfoReturnable<CompletableFuture<Optional<CompoundTag>>> cir) {
        // 不处理未初始化或客户端的情况
        if (ramChunkStorage == null || this.level.m_5776_()) {
            return;
        }
        try {
            CompletableFuture<Optional<CompoundTag>> future = this.ramChunkStorage.getChunkData(pos);
            // A null future leaves the vanilla read to run; any non-null future, even one holding
            // an empty Optional, is returned as it is.
            if (future != null) {
                cir.setReturnValue(future);
            }
        } catch (Exception e) {
            LOGGER.error("[RAM Chunk Storage] Error reading chunk {} from RAM, falling back to disk", pos, e);
        }
    }

    @Inject(method = "write(Lnet/minecraft/world/level/ChunkPos;Lnet/minecraft/nbt/CompoundTag;)V", 
            at = @At("HEAD"), cancellable = true)
    private void onWriteChunk(ChunkPos pos, CompoundTag tag, CallbackInfo ci) {
        // 不处理未初始化或客户端的情况
        if (ramChunkStorage == null || this.level.m_5776_()) {
            return;
        }
        
        try {
            this.ramChunkStorage.m_63502_(pos, tag);
            // Cancel only after the store succeeded; if m_63502_ throws, the catch logs it and the
            // vanilla disk write still runs.
            ci.cancel();
        } catch (Exception e) {
            LOGGER.error("[RAM Chunk Storage] Error writing chunk {} to RAM, falling back to disk", pos, e);
        }
    }
    
    @Inject(method = "getChunkPath", at = @At("HEAD"), cancellable = true)
    private void onGetChunkPath(ChunkPos pos, CallbackInfoReturnable<Path> cir) {
        // 不处理未初始化或客户端的情况
        if (ramChunkStorage == null || this.level.m_5776_()) {
            return;
        }
        
        // 返回该区块所在的区域文件路径
        cir.setReturnValue(RamChunkStorage.regionFolder(this.level)
            .resolve(String.format("r.%d.%d.mca", pos.f_45578_ >> 5, pos.f_45579_ >> 5)));
    }
    
    @Inject(method = "close", at = @At("HEAD"))
    private void onClose(CallbackInfo ci) {
        // Runs before the vanilla close without cancelling it, so both the RAM store and the
        // original storage are closed; a failure here is logged and does not stop the vanilla
        // close.
        if (ramChunkStorage != null) {
            try {
                ramChunkStorage.close();
            } catch (Exception e) {
                LOGGER.error("[RAM Chunk Storage] Error during close", e);
            }
        }
    }
}
