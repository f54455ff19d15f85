// Stand-in for Minecraft 1.20.1's LocalPlayer: the client's player, shown chat lines by the launcher.
package net.minecraft.client.player;

import launcher.Launcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    public LocalPlayer(double x, double z) {
        super(x, z);
    }

    public void m_5661_(Component message, boolean actionBar) {
        Launcher.print("[Chat] " + message.getString());
    }
}
