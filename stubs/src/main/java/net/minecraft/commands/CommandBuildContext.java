// Stand-in for Minecraft 1.20.1's CommandBuildContext (plain).
package net.minecraft.commands;

public class CommandBuildContext {
}
