/*
 * Registers a /fsrtest command that asks Fsr2Test whether the FSR native library loaded. It sends
 * a success message or an error message to the command source.
 */
package com.example.examplemod.commands;

import com.example.examplemod.render.fsr2.Fsr2Test;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Command to test if the FSR 2.0 native library is loaded
 */
public class FsrTestCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("fsrtest")
                .requires(source -> source.m_6761_(0))
                .executes(context -> testFsr(context.getSource()))
        );
    }

    private static int testFsr(CommandSourceStack source) {
        boolean isWorking = Fsr2Test.isNativeLibraryLoaded();
        
        // The return value is the command result: 1 when the library is loaded, 0 otherwise, so
        // other commands can tell the two cases apart.
        if (isWorking) {
            source.m_288197_(() -> Component.m_237113_("✅ FSR 2.0 is working correctly!"), false);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_("❌ FSR 2.0 native library failed to load. Check the logs for details."));
            return 0;
        }
    }
}
