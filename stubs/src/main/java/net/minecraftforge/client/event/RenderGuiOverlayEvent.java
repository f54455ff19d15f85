// Stand-in for Forge's RenderGuiOverlayEvent: an overlay of the in-game GUI was drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiOverlayEvent extends Event {
    private final VanillaGuiOverlay overlay;
    private final GuiGraphics guiGraphics;

    public RenderGuiOverlayEvent(VanillaGuiOverlay overlay, GuiGraphics guiGraphics) {
        this.overlay = overlay;
        this.guiGraphics = guiGraphics;
    }

    /**
     * Gives the VanillaGuiOverlay constant itself, where Forge gives the NamedGuiOverlay that was
     * drawn.
     */
    public VanillaGuiOverlay getOverlay() {
        return overlay;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(VanillaGuiOverlay overlay, GuiGraphics guiGraphics) {
            super(overlay, guiGraphics);
        }
    }
}
