// Stand-in for Minecraft 1.20.1's Entity: its position.
package net.minecraft.world.entity;

public class Entity {
    private final double x;
    private final double z;

    public Entity(double x, double z) {
        this.x = x;
        this.z = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20189_() {
        return z;
    }
}
