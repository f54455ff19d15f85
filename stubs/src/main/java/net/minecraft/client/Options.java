// Stand-in for Minecraft 1.20.1's Options: the game's settings (plain).
package net.minecraft.client;

public class Options {
    /** Whether the debug screen is shown. */
    public boolean f_92063_;
}
