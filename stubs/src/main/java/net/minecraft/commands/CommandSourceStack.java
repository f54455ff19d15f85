// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command, and where its answers go.
package net.minecraft.commands;

import java.util.function.Supplier;

import launcher.Launcher;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final int permissionLevel;

    public CommandSourceStack(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToOps is ignored here; the game also tells operators when it is true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        Launcher.print("[Command] " + message.get().getString());
    }

    public void m_81352_(Component message) {
        Launcher.print("[Command failed] " + message.getString());
    }
}
