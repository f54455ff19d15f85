/*
 * Shows a client-side screen with two settings, the FSR quality mode and a sharpening on/off
 * toggle. Each option reads its starting value from FsrConfig when m_7856_ builds the list and
 * writes every change back through FsrConfig's setters, which also save the client config file.
 * Both the Done button and m_7379_ switch back to the screen stored as parent, and openScreen
 * stores whichever screen is showing at the time it is called.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.config.FsrConfig;
import com.mojang.serialization.Codec;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Configuration screen for FSR 2.0 settings
 */
@OnlyIn(Dist.CLIENT)
public class FsrConfigScreen extends Screen {
    /**
     * The same key is used as the title of ModOptionsScreen.
     */
    private static final Component TITLE = Component.m_237115_("options.ramchunks.fsr_settings");
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int PADDING = 6;
    
    /**
     * Screen that is shown again when Done is pressed or m_7379_ runs.
     */
    private final Screen parent;
    private OptionsList list;
    
    public FsrConfigScreen(Screen parent) {
        super(TITLE);
        this.parent = parent;
    }
    
    /**
     * Builds a new OptionsList each time it runs, replacing the old one. The quality option's
     * label shows the mode's display name, so BALANCED reads "Balanced (1.7x upscale)". Its codec
     * maps a mode to its serialized name and back; a string that matches no mode, such as "foo",
     * decodes to BALANCED.
     */
    @Override
    protected void m_7856_() {
        // Create the options list
        this.list = new OptionsList(this.f_96541_, this.f_96543_, this.f_96544_, 32, this.f_96544_ - 32, 25);
        
        // Add FSR quality mode option
        OptionInstance<FsrConfig.FsrQualityMode> qualityOption = new OptionInstance<>(
            "options.ramchunks.fsr_quality",
            OptionInstance.m_231498_(),
            (component, value) -> Component.m_237113_(value.getDisplayName()),
            new OptionInstance.Enum<>(
                Arrays.asList(FsrConfig.FsrQualityMode.values()),
                Codec.STRING.xmap(
                    name -> Arrays.stream(FsrConfig.FsrQualityMode.values())
                        .filter(mode -> mode.m_7912_().equals(name))
                        .findFirst()
                        .orElse(FsrConfig.FsrQualityMode.BALANCED),
                    FsrConfig.FsrQualityMode::m_7912_
                )
            ),
            FsrConfig.getQualityMode(),
            FsrConfig::setQualityMode
        );
        
        // The starting value comes from FsrConfig.getQualityMode, which gives QUALITY only if the
        // cached mode is null. Each change goes to FsrConfig::setQualityMode, which saves at once.
        this.list.m_232528_(qualityOption);
        
        // Add sharpening toggle
        OptionInstance<Boolean> sharpeningOption = new OptionInstance<>(
            "options.ramchunks.fsr_sharpening",
            OptionInstance.m_231498_(),
            (component, value) -> value ? CommonComponents.f_130653_ : CommonComponents.f_130654_,
            OptionInstance.f_231471_,
            FsrConfig.isSharpeningEnabled(),
            FsrConfig::setSharpeningEnabled
        );
        
        // The label is one of two CommonComponents constants chosen by the boolean; changes go to
        // FsrConfig::setSharpeningEnabled.
        this.list.m_232528_(sharpeningOption);
        
        // Add the options list to the screen
        this.m_7787_(this.list);
        
        // Add done button
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> {
            // The button is centred by subtracting half of BUTTON_WIDTH from the screen's
            // midpoint, e.g. 640 / 2 - 100 = 220, and it sits 27 pixels above the bottom edge.
            this.f_96541_.m_91152_(this.parent);
        }).m_252987_(this.f_96543_ / 2 - BUTTON_WIDTH / 2, this.f_96544_ - 27, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
    }
    
    /**
     * Draws in layers: background, then the list, then the title centred at y = 20, and super last
     * so the Done button ends up on top of the list.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(guiGraphics);
        
        // Draw the list
        this.list.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        
        // Draw the title
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);
        
        // Draw the rest of the screen
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
    
    /**
     * Goes back to parent in the same way as the Done button.
     */
    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }
    
    /**
     * Opens the FSR configuration screen
     */
    public static void openScreen() {
        // The screen that is showing when this is called becomes the parent, so leaving this
        // screen returns to it.
        Minecraft.m_91087_().m_91152_(new FsrConfigScreen(Minecraft.m_91087_().f_91080_));
    }
}
