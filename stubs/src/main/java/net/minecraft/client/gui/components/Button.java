// Stand-in for Minecraft 1.20.1's Button and its builder.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final Component message;
    private final OnPress onPress;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public Component getMessage() {
        return message;
    }

    @Override
    public void onPress() {
        onPress.onPress(this);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * Position and size are ignored and not stored here; the game's builder keeps them for the
         * button.
         */
        public Builder m_252987_(int x, int y, int width, int height) {
            return this;
        }

        public Button m_253136_() {
            return new Button(message, onPress);
        }
    }
}
