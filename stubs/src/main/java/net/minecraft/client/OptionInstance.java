// Stand-in for Minecraft 1.20.1's OptionInstance: an option whose row cycles through its values.
package net.minecraft.client;

import java.util.List;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class OptionInstance<T> {
    public static final ValueSet<Boolean> f_231471_ = value -> !value;

    private final Component caption;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
            ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = Component.m_237115_(captionKey);
        this.toString = toString;
        this.values = values;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public static <T> TooltipSupplier<T> m_231498_() {
        return value -> null;
    }

    public T get() {
        return value;
    }

    /** The row's widget: shows "caption: value", and a press moves the option to its next value. */
    public AbstractWidget createButton() {
        return new AbstractWidget() {
            @Override
            public Component getMessage() {
                return Component.m_237113_(caption.getString() + ": " + toString.toString(caption, value).getString());
            }

            @Override
            public void onPress() {
                value = values.next(value);
                // Each press here calls the update callback even when the value comes back
                // unchanged; the game's setter calls it only on a change.
                onValueUpdate.accept(value);
            }
        };
    }

    public interface TooltipSupplier<T> {
        Object apply(T value);
    }

    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    public interface ValueSet<T> {
        T next(T value);
    }

    public record Enum<T>(List<T> values, Codec<T> codec) implements ValueSet<T> {
        @Override
        public T next(T value) {
            return values.get((values.indexOf(value) + 1) % values.size());
        }
    }
}
