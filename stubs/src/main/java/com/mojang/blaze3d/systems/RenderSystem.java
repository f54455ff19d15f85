// Stand-in for Minecraft 1.20.1's RenderSystem: only the clear call the mod makes.
package com.mojang.blaze3d.systems;

import org.lwjgl.opengl.GL11;

public class RenderSystem {
    // checkError is the game's macOS workaround flag; the stand-in ignores it.
    public static void clear(int mask, boolean checkError) {
        GL11.glClear(mask);
    }
}
