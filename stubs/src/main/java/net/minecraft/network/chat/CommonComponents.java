// Stand-in for Minecraft 1.20.1's CommonComponents: the game's shared texts.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component f_130653_ = Component.m_237113_("ON");
    public static final Component f_130654_ = Component.m_237113_("OFF");
    public static final Component f_130655_ = Component.m_237113_("Done");
}
