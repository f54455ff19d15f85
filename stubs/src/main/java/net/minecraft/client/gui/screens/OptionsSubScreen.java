// Stand-in for Minecraft 1.20.1's OptionsSubScreen: a settings screen with a parent.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

public class OptionsSubScreen extends Screen {
    protected final Screen f_96281_;
    protected final Options f_96282_;

    public OptionsSubScreen(Screen parent, Options options, Component title) {
        super(title);
        this.f_96281_ = parent;
        this.f_96282_ = options;
    }
}
