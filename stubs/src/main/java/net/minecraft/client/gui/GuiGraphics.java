// Stand-in for Minecraft 1.20.1's GuiGraphics: records the text drawn with it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> drawnText = new ArrayList<>();

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        drawnText.add(text.getString());
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        drawnText.add(text);
        // This counts a fixed 6 per character; the game measures the text with the font.
        return x + text.length() * 6;
    }

    public List<String> getDrawnText() {
        return drawnText;
    }
}
