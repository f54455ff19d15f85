/*
 * Defines an options sub-screen titled with the FSR settings key. When m_7856_ runs it adds an
 * empty OptionsList and a centred, 200-pixel-wide Done button that switches to f_96281_. register
 * adds the class itself to the Forge event bus.
 */
package com.example.examplemod.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.OptionsSubScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

/**
 * Mod options sub-screen
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "ramchunks", value = Dist.CLIENT)
public class ModOptionsScreen extends OptionsSubScreen {
    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;
    
    private OptionsList list;
    
    private ModOptionsScreen(Screen parent) {
        super(parent, Minecraft.m_91087_().f_91066_, Component.m_237115_("options.ramchunks.fsr_settings"));
    }
    
    @Override
    protected void m_7856_() {
        // Same layout as FsrConfigScreen: rows 25 pixels high between y = 32 and 32 pixels above
        // the bottom, but no options are added to it.
        this.list = new OptionsList(this.f_96541_, this.f_96543_, this.f_96544_, 32, this.f_96544_ - 32, 25);
        this.m_7787_(this.list);
        
        // Add done button
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> {
            // f_96281_ is a field inherited from OptionsSubScreen and is not set in this class.
            this.f_96541_.m_91152_(this.f_96281_);
        }).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 27, 200, BUTTON_HEIGHT).m_253136_());
    }
    
    /**
     * Registers this class on the Forge event bus
     */
    public static void register() {
        // Passing the Class object makes Forge subscribe only its static @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(ModOptionsScreen.class);
    }
}
