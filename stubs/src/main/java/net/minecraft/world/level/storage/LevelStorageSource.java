// Stand-in for Minecraft 1.20.1's LevelStorageSource (plain: named by the storage mixin).
package net.minecraft.world.level.storage;

public class LevelStorageSource {
    public static class LevelStorageAccess {
    }
}
