// Stand-in for Minecraft 1.20.1's BlockBehaviour and its Properties (plain).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.MapColor;

public class BlockBehaviour {
    public static class Properties {
        private MapColor mapColor;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }
    }
}
