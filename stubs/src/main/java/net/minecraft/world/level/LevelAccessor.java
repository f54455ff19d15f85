// Stand-in for Minecraft 1.20.1's LevelAccessor: a level, server or client side.
package net.minecraft.world.level;

public interface LevelAccessor {
    boolean m_5776_();
}
