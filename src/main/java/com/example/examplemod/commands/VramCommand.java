/*
 * Adds a /vram command tree to the dispatcher whenever Forge fires RegisterCommandsEvent. It has
 * three subcommands: info prints VramOptimizationSystem.getVramInfo, clear empties the mesh cache
 * and reports how many meshes were removed, and set changes the buffer limit. Each subcommand
 * calls VramOptimizationSystem directly and then sends a message to the source.
 */
package com.example.examplemod.commands;

import com.example.examplemod.vram.VramOptimizationSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Commands for managing VRAM usage
 */
@Mod.EventBusSubscriber(modid = "ramchunks")
public class VramCommand {
    
    /**
     * Register the command with Forge
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Forge hands over both the dispatcher and the build context; register ignores a null
        // dispatcher.
        register(event.getDispatcher(), event.getBuildContext());
    }
    
    /**
     * Register the commands with the given dispatcher
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // Nothing to register without a dispatcher
        if (dispatcher == null) {
            return;
        }
        
        dispatcher.register(
            Commands.m_82127_("vram")
                .requires(source -> source.m_6761_(2)) // Require op permission level 2
                .then(
                    Commands.m_82127_("info")
                        .executes(commandContext -> {
                            CommandSourceStack source = commandContext.getSource();
                            // The text is built inside the supplier, so getVramInfo is evaluated
                            // when the message is sent.
                            source.m_288197_(() -> Component.m_237113_(VramOptimizationSystem.getVramInfo()), false);
                            return 1;
                        })
                )
                .then(
                    Commands.m_82127_("clear")
                        .executes(commandContext -> {
                            // Kept in a local variable so that the message lambda can capture the
                            // count.
                            int count = VramOptimizationSystem.clearMeshCache();
                            commandContext.getSource().m_288197_(() -> 
                                Component.m_237113_("Cleared " + count + " meshes from VRAM cache"), true);
                            // Returns 1 even when count is 0, so a clear that removed nothing
                            // still counts as success.
                            return 1;
                        })
                )
                .then(
                    Commands.m_82127_("set")
                        .then(
                            Commands.m_82129_("maxBuffers", IntegerArgumentType.integer(100, 10000))
                                .executes(commandContext -> {
                                    // Brigadier rejects values outside 100–10000 before this
                                    // lambda runs (for example, 50 fails to parse), so
                                    // setMaxBuffers only ever sees values in that range.
                                    int maxBuffers = IntegerArgumentType.getInteger(commandContext, "maxBuffers");
                                    VramOptimizationSystem.setMaxBuffers(maxBuffers);
                                    commandContext.getSource().m_288197_(() -> 
                                        Component.m_237113_("Set maximum buffers to " + maxBuffers), true);
                                    return 1;
                                })
                        )
                )
        );
    }
    
    private static int showVramInfo(CommandSourceStack source) {
        String info = VramOptimizationSystem.getVramInfo();
        source.m_288197_(() -> Component.m_237113_(info), false);
        return 1;
    }
    
    private static int clearVram(CommandSourceStack source) {
        int count = VramOptimizationSystem.clearMeshCache();
        source.m_288197_(() -> Component.m_237113_("Cleared " + count + " meshes from VRAM cache"), true);
        return count;
    }
    
    private static int setMaxBuffers(CommandSourceStack source, int maxBuffers) {
        VramOptimizationSystem.setMaxBuffers(maxBuffers);
        source.m_288197_(() -> Component.m_237113_("Set maximum buffers to " + maxBuffers), true);
        return 1;
    }
}
