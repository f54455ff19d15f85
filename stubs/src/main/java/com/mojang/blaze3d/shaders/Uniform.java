// Stand-in for Minecraft 1.20.1's Uniform: a float uniform of 1 to 4 components, uploaded when its program is applied.
package com.mojang.blaze3d.shaders;

import org.lwjgl.opengl.GL20;

public class Uniform {
    private final String name;
    private final int count;
    private final float[] values = new float[4];
    private int location = -1;

    public Uniform(String name, int count, float[] initial) {
        this.name = name;
        this.count = count;
        System.arraycopy(initial, 0, values, 0, count);
    }

    public String getName() {
        return name;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void m_5985_(float x) {
        values[0] = x;
    }

    public void m_7971_(float x, float y) {
        values[0] = x;
        values[1] = y;
    }

    // Sends the current values to the program in use; a uniform the linker dropped (location -1) is skipped.
    public void upload() {
        if (location == -1) {
            return;
        }
        switch (count) {
            case 1 -> GL20.glUniform1f(location, values[0]);
            case 2 -> GL20.glUniform2f(location, values[0], values[1]);
            case 3 -> GL20.glUniform3f(location, values[0], values[1], values[2]);
            default -> GL20.glUniform4f(location, values[0], values[1], values[2], values[3]);
        }
    }
}
