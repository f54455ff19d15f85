// Stand-in for Minecraft 1.20.1's OptionsList: a list of option rows, each pressable.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;

public class OptionsList implements Renderable {
    private final List<AbstractWidget> rows = new ArrayList<>();

    /**
     * All arguments are ignored here; the game's list uses them for size and rows.
     */
    public OptionsList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
    }

    public int m_232528_(OptionInstance<?> option) {
        rows.add(option.createButton());
        return rows.size() - 1;
    }

    public List<AbstractWidget> getRows() {
        return rows;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        rows.forEach(row -> row.m_88315_(guiGraphics, mouseX, mouseY, partialTick));
    }
}
