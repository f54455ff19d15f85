/*
 * Forwards server-side chunk and world lifecycle events to one shared RamChunkStorage held in a
 * static field, which ChunkStorageMixin sets through setRamChunkStorage when a ChunkStorage is
 * built. On chunk unload the chunk is serialized to NBT and handed to the storage's m_63502_. On
 * world unload the storage gets onWorldUnload, then close, and is then dropped. Every handler
 * returns early when m_5776_() is true or the level is not a ServerLevel, and does nothing while
 * no storage is set.
 */
package com.example.examplemod.events;

import com.example.examplemod.storage.RamChunkStorage;
import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber
public class ChunkEventHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Single slot: each setRamChunkStorage call replaces the previous storage, so events from any
     * server level go to whichever instance was set last.
     */
    private static RamChunkStorage ramChunkStorage;
    
    /**
     * 设置RAM区块存储实例
     */
    public static void setRamChunkStorage(RamChunkStorage storage) {
        ramChunkStorage = storage;
    }
    
    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        
        if (ramChunkStorage != null) {
            try {
                // 确保所有挂起的操作都完成
                ramChunkStorage.onWorldUnload();
                // 关闭RAM存储，释放资源
                ramChunkStorage.close();
                LOGGER.info("RAM Chunk Storage closed for world unload");
            } catch (Exception e) {
                LOGGER.error("Error closing RAM Chunk Storage on world unload", e);
            } finally {
                // Cleared even when close throws, so later events skip the storage until a new
                // instance is set.
                ramChunkStorage = null; // 确保引用被清除
            }
        }
    }
    
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // 空方法，保留事件监听但不执行操作
        if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        
        if (ramChunkStorage != null && event.getChunk() instanceof LevelChunk chunk) {
            // 不执行任何操作
        }
    }
    
    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        
        ServerLevel level = (ServerLevel) event.getLevel();
        if (ramChunkStorage != null && event.getChunk() instanceof LevelChunk chunk) {
            try {
                ChunkPos pos = chunk.m_7697_();
                // The tag is taken from the chunk as it is now, before the flag below is changed.
                CompoundTag tag = ChunkSerializer.m_63454_(level, chunk);
                // 确保区块标记为已修改，以便被保存
                chunk.m_8092_(true);
                ramChunkStorage.m_63502_(pos, tag);
            } catch (Exception e) {
                // A serialization or storage failure is only logged; the unload itself goes on and
                // this chunk's data does not reach the RAM store.
                LOGGER.error("Failed to save chunk " + chunk.m_7697_(), e);
            }
        }
    }
}
