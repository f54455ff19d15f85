// Stand-in for Minecraft 1.20.1's ItemStack (plain).
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }
}
