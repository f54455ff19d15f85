// The game's part, played by a stand-in: opens the game window, loads the mod as Forge does, starts
// a single-player world and drives the mod with the game's events, one line of input at a time.
package launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.registries.RegisterEvent;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL30;

public class Launcher {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static final List<String> OUTPUT = new CopyOnWriteArrayList<>();
    private static final Map<ResourceKey<?>, Object> REGISTRY = new LinkedHashMap<>();
    private static final List<ResourceManagerReloadListener> RELOAD_LISTENERS = new ArrayList<>();

    private static long window;
    private static Minecraft minecraft;
    private static ModContainer container;
    private static MinecraftServer server;
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("quit"); ) {
            handle(line.trim());
        }
        stop();
        System.exit(0);
    }

    public static void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }

    /** Everything printed so far. */
    public static List<String> output() {
        return OUTPUT;
    }

    public static Map<ResourceKey<?>, Object> registry() {
        return REGISTRY;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    public static void start(Path gameDir) throws Exception {
        openWindow();
        minecraft = new Minecraft(new Window(WIDTH, HEIGHT));
        loadMod(gameDir);
        startWorld(gameDir);
    }

    private static void openWindow() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("Unable to initialize GLFW (is there a display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft 1.20.1", 0, 0);
        if (window == 0) {
            throw new IllegalStateException("Unable to create the game window");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    /** Finds the mod named by META-INF/mods.toml, wires its subscribers, constructs it and sets it up. */
    private static void loadMod(Path gameDir) throws Exception {
        URL modsToml = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
        if (modsToml == null) {
            throw new IllegalStateException("No mod on the classpath: META-INF/mods.toml is missing");
        }
        Config mod;
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            mod = new TomlParser().parse(reader).<List<Config>>get("mods").get(0);
        }
        String modId = mod.get("modId");
        container = new ModContainer(modId, mod.get("displayName"));
        ModList.get().add(container);
        ModLoadingContext.get().setActiveContainer(container);
        IEventBus modBus = container.getEventBus();

        Class<?> modClass = null;
        for (Class<?> type : modClasses(modsToml)) {
            Mod modAnnotation = type.getAnnotation(Mod.class);
            if (modAnnotation != null && modAnnotation.value().equals(modId)) {
                modClass = type;
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\")");
        }
        modClass.getDeclaredConstructor().newInstance();
        Component.loadLanguage(minecraft.m_91098_(), modId);

        ModConfig.startLoading(gameDir.resolve("config"), List.copyOf(container.getConfigs()));
        // Forge posts a RegisterEvent for every registry. This stub posts one only for the three
        // keys listed.
        for (ResourceKey<? extends Registry<?>> registryKey : List.of(Registries.BLOCK, Registries.ITEM, Registries.f_279569_)) {
            modBus.post(new RegisterEvent(registryKey, REGISTRY));
        }
        for (Map.Entry<ResourceKey<?>, Object> entry : REGISTRY.entrySet()) {
            if (entry.getValue() instanceof CreativeModeTab tab) {
                tab.buildContents();
                @SuppressWarnings("unchecked")
                ResourceKey<CreativeModeTab> tabKey = (ResourceKey<CreativeModeTab>) entry.getKey();
                modBus.post(new BuildCreativeModeTabContentsEvent(tabKey, tab));
                print("[Creative tab " + tabKey.m_135782_() + "] " + tab.getEntries().stream()
                        .map(item -> nameOf(item)).collect(Collectors.joining(", ")));
            }
        }
        postWithWork(modBus, new FMLCommonSetupEvent());
        postWithWork(modBus, new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
    }

    /** The classes in the jar or folder that holds the mod's mods.toml. */
    private static List<Class<?>> modClasses(URL modsToml) throws Exception {
        Path root = modsToml.getProtocol().equals("jar")
                ? FileSystems.newFileSystem(modsToml.toURI(), Map.of()).getPath("/")
                : Path.of(modsToml.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                try {
                    classes.add(Class.forName(name, false, Launcher.class.getClassLoader()));
                } catch (LinkageError e) {
                    // A class the game never loads as such (a mixin needs Mixin's own loader).
                }
            }
        }
        return classes;
    }

    private static void postWithWork(IEventBus bus, ParallelDispatchEvent event) {
        bus.post(event);
        event.runEnqueuedWork();
    }

    private static String nameOf(Object entry) {
        return REGISTRY.entrySet().stream().filter(e -> e.getValue() == entry)
                .map(e -> e.getKey().m_135782_().toString()).findFirst().orElse(String.valueOf(entry));
    }

    /**
     * The game also posts LevelEvent.Load for each server level and for the client level. This
     * stub posts none, though stop() posts the matching Unload events.
     */
    private static void startWorld(Path gameDir) {
        server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        // In the game, commands are registered when the server's resources load, before
        // ServerStartingEvent. Here RegisterCommandsEvent comes after it.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, new CommandBuildContext()));
        minecraft.f_91073_ = new ClientLevel(Level.f_46428_);
        minecraft.f_91074_ = new LocalPlayer(0.5, 0.5);
        minecraft.f_91075_ = minecraft.f_91074_;
    }

    /** Answers one line of input; gives the lines printed meanwhile. */
    public static List<String> handle(String line) {
        int before = OUTPUT.size();
        String[] words = line.split(" ");
        try {
            if (line.startsWith("/")) {
                runCommand(line.substring(1));
            } else if (words[0].equals("tick")) {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    tick();
                }
            } else if (words[0].equals("unload") && words.length == 3) {
                unload(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            } else if (words[0].equals("config")) {
                openConfigScreen();
            } else if (words[0].equals("click") && words.length == 2) {
                click(Integer.parseInt(words[1]));
            } else if (words[0].equals("reload")) {
                RELOAD_LISTENERS.forEach(listener -> listener.m_6213_(minecraft.m_91098_()));
            } else if (!line.isEmpty()) {
                print("[Launcher] Unknown input: " + line
                        + " (try /<command>, tick [n], unload <x> <z>, config, click <n>, reload, quit)");
            }
        } catch (NumberFormatException e) {
            print("[Launcher] Not a number: " + e.getMessage());
        }
        return List.copyOf(OUTPUT.subList(before, OUTPUT.size()));
    }

    private static void runCommand(String command) {
        try {
            dispatcher.execute(command, new CommandSourceStack(4));
        } catch (CommandSyntaxException e) {
            print("[Command error] " + e.getMessage());
        } catch (RuntimeException e) {
            print("[Command error] An unexpected error occurred trying to execute that command: " + e);
        }
    }

    /**
     * The game runs the integrated server on its own thread and renders frames apart from ticks.
     * Here each tick posts the server tick events, then the client tick events, then draws one
     * frame, all on the calling thread.
     */
    private static void tick() {
        ModConfig.checkForChanges();
        minecraft.runTasks();
        for (TickEvent.Phase phase : TickEvent.Phase.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(phase));
        }
        for (TickEvent.Phase phase : TickEvent.Phase.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(phase));
        }
        minecraft.m_91385_().m_83947_(true);
        GL30.glClearColor(0.5f, 0.7f, 1.0f, 1.0f);
        GL30.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
        // Forge posts RenderLevelStageEvent for many more stages, from the sky through the
        // weather. Only these two are posted here.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL));
        GuiGraphics overlays = new GuiGraphics();
        // Forge also posts a cancelable Pre event before each overlay. Only Post is posted here,
        // and no vanilla overlay is drawn between them.
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(overlay, overlays));
        }
        overlays.getDrawnText().forEach(text -> print("[Overlay] " + text));
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, minecraft.m_91385_().f_83920_);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        GL30.glBlitFramebuffer(0, 0, WIDTH, HEIGHT, 0, 0, WIDTH, HEIGHT, GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GLFW.glfwSwapBuffers(window);
        GLFW.glfwPollEvents();
    }

    private static void unload(int x, int z) {
        ServerLevel level = server.m_129880_(Level.f_46428_);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(level.m_7726_().m_62227_(x, z, true)));
        level.m_7726_().unload(new ChunkPos(x, z));
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(new LevelChunk(minecraft.f_91073_, new ChunkPos(x, z))));
    }

    /** The Config button of the Mods list, for this mod. */
    private static void openConfigScreen() {
        Optional<ConfigScreenHandler.ConfigScreenFactory> factory =
                container.getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class);
        if (factory.isEmpty()) {
            print("[Launcher] " + container.getDisplayName() + " registers no config screen");
            return;
        }
        minecraft.m_91152_(factory.get().screenFunction().apply(minecraft, minecraft.f_91080_));
        drawScreen();
    }

    private static void click(int index) {
        Screen screen = minecraft.f_91080_;
        if (screen == null || index < 0 || index >= screen.getWidgets().size()) {
            print("[Launcher] No widget " + index + " on the open screen");
            return;
        }
        screen.getWidgets().get(index).onPress();
        drawScreen();
    }

    private static void drawScreen() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            print("[Screen] none: back to the game");
            return;
        }
        screen.m_88315_(new GuiGraphics(), 0, 0, minecraft.m_91296_());
        print("[Screen] " + screen.getTitle().getString());
        List<AbstractWidget> widgets = screen.getWidgets();
        for (int i = 0; i < widgets.size(); i++) {
            print("[" + i + "] " + widgets.get(i).getMessage().getString());
        }
    }

    /** The server stops and its level unloads, the client leaves its level, and the window closes. */
    public static void stop() {
        ServerLevel level = server.m_129880_(Level.f_46428_);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(minecraft.f_91073_));
        minecraft.f_91073_ = null;
        minecraft.f_91074_ = null;
        minecraft.f_91075_ = null;
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }
}
