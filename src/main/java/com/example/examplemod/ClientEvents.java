package com.example.examplemod;

import com.example.examplemod.config.VramConfig;
import com.example.examplemod.render.RenderManager;
import com.example.examplemod.render.fsr2.Fsr2Renderer;
import com.example.examplemod.vram.VramOptimizationSystem;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Registered only for the client dist, so nothing in this class is loaded on a dedicated server.
 * Its handlers take mod-bus events; onScreenResize is added to the game bus at client setup.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientEvents {
    private static int lastWindowWidth = 0;
    private static int lastWindowHeight = 0;

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.addListener(ClientEvents::onScreenResize);

        // Initialize FSR rendering if enabled
        if (VramConfig.isFsr2Enabled()) {
            // RenderManager is set up only if FSR2 is enabled at setup time. Enabling it later
            // does not reach this call.
            RenderManager.init();
        }

        // Initialize window size tracking
        Minecraft.m_91087_().execute(() -> {
            lastWindowWidth = Minecraft.m_91087_().m_91268_().m_85441_();
            lastWindowHeight = Minecraft.m_91087_().m_91268_().m_85442_();
        });
    }

    public static void onScreenResize(ScreenEvent.Opening event) {
        // Handle window resize for FSR
        if (Fsr2Renderer.getInstance() != null) {
            Fsr2Renderer.getInstance().onWindowResized();
        }
    }

    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // The renderer hands each reload on to its upscaler once that exists.
        event.registerReloadListener(Fsr2Renderer.getInstance());
        event.registerReloadListener(new VramOptimizationSystem());
    }

    @SubscribeEvent
    public static void registerKeybinds(RegisterKeyMappingsEvent event) {
        // No keybinds currently used
    }

    @SubscribeEvent
    public static void onRegisterCreativeModeTabs(BuildCreativeModeTabContentsEvent event) {
        // Entries are added only to this mod's own tab. The tab is matched by its registry key.
        if (event.getTabKey() == ExampleMod.EXAMPLE_TAB.getKey()) {
            event.accept(ExampleMod.EXAMPLE_ITEM);
            event.accept(ExampleMod.EXAMPLE_BLOCK_ITEM);
        }
    }
}
