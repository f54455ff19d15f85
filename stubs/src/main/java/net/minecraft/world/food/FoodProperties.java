// Stand-in for Minecraft 1.20.1's FoodProperties and its Builder (plain).
package net.minecraft.world.food;

/**
 * Keeps the values but has no getters, unlike the game's class, so nothing can read them back.
 */
public class FoodProperties {
    private final int nutrition;
    private final float saturation;
    private final boolean alwaysEat;

    private FoodProperties(int nutrition, float saturation, boolean alwaysEat) {
        this.nutrition = nutrition;
        this.saturation = saturation;
        this.alwaysEat = alwaysEat;
    }

    public static class Builder {
        private int nutrition;
        private float saturation;
        private boolean alwaysEat;

        public Builder m_38765_() {
            this.alwaysEat = true;
            return this;
        }

        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder m_38758_(float saturation) {
            this.saturation = saturation;
            return this;
        }

        public FoodProperties m_38767_() {
            return new FoodProperties(nutrition, saturation, alwaysEat);
        }
    }
}
