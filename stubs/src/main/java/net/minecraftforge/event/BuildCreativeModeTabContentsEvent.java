// Stand-in for Forge's BuildCreativeModeTabContentsEvent: mods add entries to a creative tab.
package net.minecraftforge.event;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab tab;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, CreativeModeTab tab) {
        this.tabKey = tabKey;
        this.tab = tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /**
     * Adds the bare Item; Forge adds an ItemStack shown in tab and search.
     */
    public void accept(Supplier<? extends Item> item) {
        tab.getEntries().add(item.get());
    }
}
