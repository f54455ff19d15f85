// Stand-in for Minecraft 1.20.1's Screen: a titled screen holding widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<Object> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() {
        return f_96539_;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        // No Forge init events are posted around this call, unlike the game, which posts them
        // before and after the screen's own init.
        m_7856_();
    }

    protected void m_7856_() {
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderables.forEach(renderable -> renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick));
    }

    /**
     * This draws nothing here; the game fills the screen's background.
     */
    public void m_280273_(GuiGraphics guiGraphics) {
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    protected <T extends Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        return m_7787_(widget);
    }

    protected <T> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    /** The pressable widgets, in order: each row of an options list, then each button. */
    public List<AbstractWidget> getWidgets() {
        List<AbstractWidget> widgets = new ArrayList<>();
        for (Object child : children) {
            if (child instanceof OptionsList list) {
                widgets.addAll(list.getRows());
            } else if (child instanceof AbstractWidget widget) {
                widgets.add(widget);
            }
        }
        return widgets;
    }
}
