// Stand-in for Minecraft 1.20.1's TextureManager (plain: handed to PostChain).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
