// Stand-in for Minecraft 1.20.1's Font (plain).
package net.minecraft.client.gui;

public class Font {
}
