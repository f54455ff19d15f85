// Stand-in for Minecraft 1.20.1's Item (plain: a registry entry with its properties).
package net.minecraft.world.item;

import net.minecraft.world.food.FoodProperties;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    public static class Properties {
        private FoodProperties food;

        public Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
