// Stand-in for Minecraft 1.20.1's Window: the GLFW game window and its size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    public boolean m_85440_() {
        return false;
    }
}
