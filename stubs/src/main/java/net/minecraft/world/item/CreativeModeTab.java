// Stand-in for Minecraft 1.20.1's CreativeModeTab: a tab of the creative inventory and its entries.
package net.minecraft.world.item;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;

public class CreativeModeTab {
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator displayItems;
    private final Set<Item> entries = new LinkedHashSet<>();

    private CreativeModeTab(Supplier<ItemStack> icon, DisplayItemsGenerator displayItems) {
        this.icon = icon;
        this.displayItems = displayItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Fills the tab from its display items; mods add more through BuildCreativeModeTabContentsEvent. */
    public void buildContents() {
        entries.clear();
        // Fires no BuildCreativeModeTabContentsEvent here, so only the display items fill the tab,
        // unlike Forge, which posts that event while building the contents.
        displayItems.accept(new ItemDisplayParameters(), entries::add);
    }

    public Set<Item> getEntries() {
        return entries;
    }

    public static class ItemDisplayParameters {
    }

    public interface Output {
        void m_246326_(Item item);
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Supplier<ItemStack> icon = () -> null;
        private DisplayItemsGenerator displayItems = (parameters, output) -> {};

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(icon, displayItems);
        }
    }
}
