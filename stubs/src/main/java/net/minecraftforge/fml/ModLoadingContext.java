// Stand-in for Forge's ModLoadingContext: answers for the mod that is running.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }

    /**
     * Gives null until a container is set; Forge falls back to the minecraft container instead.
     */
    public ModContainer getActiveContainer() {
        return activeContainer;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        activeContainer.getConfigs().add(new ModConfig(type, spec, activeContainer, fileName));
    }

    public <T extends Record> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        activeContainer.registerExtensionPoint(point, extension);
    }
}
