// Stand-in for Minecraft 1.20.1's ResourceManagerReloadListener: told of each resource reload.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    void m_6213_(ResourceManager resourceManager);
}
