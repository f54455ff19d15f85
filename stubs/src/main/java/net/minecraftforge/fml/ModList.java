// Stand-in for Forge's ModList: the loaded mods by id.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
