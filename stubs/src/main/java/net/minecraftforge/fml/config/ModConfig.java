// Stand-in for Forge's ModConfig: one registered config and its TOML file under <game dir>/config.
// CLIENT and COMMON configs load once, in startLoading; one registered after that is never loaded.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private static final List<ModConfig> LOADED = new CopyOnWriteArrayList<>();
    private static final Set<String> FILE_NAMES = ConcurrentHashMap.newKeySet();
    private static Path configDir;

    private final Type type;
    private final ForgeConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private CommentedFileConfig config;
    private FileTime lastModified;

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
        if (!FILE_NAMES.add(fileName)) {
            throw new RuntimeException("Config conflict detected!");
        }
    }

    /** The CLIENT and COMMON configs registered so far load now. */
    public static void startLoading(Path dir, List<ModConfig> registered) {
        configDir = dir;
        // SERVER configs are skipped and nothing here loads them, while Forge loads them for each
        // world when a server starts.
        registered.stream().filter(config -> config.type != Type.SERVER).forEach(ModConfig::load);
    }

    /** Reads again each config whose file changed on disk, and posts Reloading for it. */
    public static void checkForChanges() {
        // Changes are found only when this is called, by comparing modification times, while Forge
        // watches the files on its own thread.
        for (ModConfig modConfig : LOADED) {
            if (!modConfig.modifiedTime().equals(modConfig.lastModified)) {
                modConfig.config.load();
                modConfig.spec.setConfig(modConfig.config, modConfig::markSaved);
                modConfig.markSaved();
                modConfig.container.getEventBus().post(new ModConfigEvent.Reloading(modConfig));
            }
        }
    }

    public void load() {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config = CommentedFileConfig.builder(getFullPath(), TomlFormat.instance()).sync().preserveInsertionOrder().build();
        config.load();
        spec.setConfig(config, this::markSaved);
        markSaved();
        LOADED.add(this);
        container.getEventBus().post(new ModConfigEvent.Loading(this));
    }

    private void markSaved() {
        lastModified = modifiedTime();
    }

    private FileTime modifiedTime() {
        try {
            return Files.getLastModifiedTime(getFullPath());
        } catch (IOException e) {
            return FileTime.fromMillis(0);
        }
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public Path getFullPath() {
        return configDir.resolve(fileName);
    }

    public void save() {
        spec.save();
    }
}
