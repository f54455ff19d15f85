// Stand-in for Forge's ModContainer: one loaded mod, its event bus, configs and extension points.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.IModBusEvent;

public class ModContainer {
    private final String modId;
    private final String displayName;
    private final IEventBus eventBus = new EventBus(IModBusEvent.class);
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public ModContainer(String modId, String displayName) {
        this.modId = modId;
        this.displayName = displayName;
    }

    public String getModId() {
        return modId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    public <T extends Record> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends Record> Optional<T> getCustomExtension(Class<? extends IExtensionPoint<T>> point) {
        return Optional.ofNullable((Supplier<T>) extensionPoints.get(point)).map(Supplier::get);
    }
}
