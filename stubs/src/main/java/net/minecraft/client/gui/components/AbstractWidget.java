// Stand-in for Minecraft 1.20.1's AbstractWidget: a pressable widget showing a text.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable {
    public abstract Component getMessage();

    public abstract void onPress();

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // This draws only the text, always at 0,0, unlike the game.
        guiGraphics.m_280653_(Minecraft.m_91087_().f_91062_, getMessage(), 0, 0, 0xFFFFFF);
    }
}
