// Stand-in for Forge's VanillaGuiOverlay: the game's own overlays, each its own type.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
    CROSSHAIR,
    HOTBAR,
    CHAT_PANEL;

    public VanillaGuiOverlay type() {
        return this;
    }
}
