// Stand-in for Minecraft 1.20.1's DimensionType: where a dimension's data lies in the world folder.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class DimensionType {
    /** The overworld's is the world folder, the nether's DIM-1, the end's DIM1, others dimensions/<ns>/<path>. */
    public static Path m_196975_(ResourceKey<Level> dimension, Path worldFolder) {
        ResourceLocation id = dimension.m_135782_();
        if (id.equals(Level.f_46428_.m_135782_())) {
            return worldFolder;
        } else if (id.toString().equals("minecraft:the_nether")) {
            return worldFolder.resolve("DIM-1");
        } else if (id.toString().equals("minecraft:the_end")) {
            return worldFolder.resolve("DIM1");
        }
        return worldFolder.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
    }
}
