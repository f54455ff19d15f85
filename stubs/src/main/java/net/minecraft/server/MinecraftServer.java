// Stand-in for Minecraft 1.20.1's MinecraftServer: the client's own server and its overworld.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.mojang.datafixers.DataFixer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final DataFixer dataFixer = new DataFixer() {};
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public DataFixer m_129933_() {
        return dataFixer;
    }

    /** isDedicatedServer: the client's own server is not. */
    public boolean m_6982_() {
        // Fixed at false, as for the game's integrated server; a dedicated server returns true.
        return false;
    }
}
