// Stand-in for Minecraft 1.20.1's ServerLevel: a level of the running server.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    @Override
    public boolean m_5776_() {
        return false;
    }
}
