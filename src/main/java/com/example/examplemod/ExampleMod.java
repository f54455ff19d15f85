/*
 * Entry point of the mod: the constructor registers config specs, lifecycle and command listeners
 * and a config-screen factory, then init() attaches the block, item and tab registers to the mod
 * bus. ServerEvents holds one static RamChunkStorage per running server. The storage is created
 * for the overworld at server start when the config enables it, ticked once per server tick, and
 * closed and cleared when the server stops. logVramStatus reads that same static field, so its
 * output depends on where the server lifecycle stands.
 */
package com.example.examplemod;

import com.example.examplemod.client.gui.FsrConfigScreen;
import com.example.examplemod.client.gui.ModOptionsScreen;
import com.example.examplemod.commands.FsrTestCommand;
import com.example.examplemod.commands.VramCommand;
import com.example.examplemod.config.FsrConfig;
import com.example.examplemod.config.RamChunkConfig;
import com.example.examplemod.config.VramConfig;
import com.example.examplemod.events.ChunkEventHandler;
import com.example.examplemod.storage.RamChunkStorage;
import com.example.examplemod.vram.VramOptimizationSystem;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(ExampleMod.MODID)
public class ExampleMod {
    public static final String MODID = "ramchunks";
    public static final String MOD_NAME = "RAM Chunk Storage";
    
    /**
     * Client-only handler, added to the mod bus in the constructor; enqueueWork defers screen
     * registration to the main thread instead of the parallel setup thread.
     */
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            ModOptionsScreen.register();
        });
    }

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Assigned as the first step of the constructor, so getInstance returns null only before Forge
     * constructs the mod.
     */
    private static ExampleMod instance;
    
    // Forge specific fields
    private final IEventBus modEventBus;
    private final ModContainer modContainer;

    /**
     * These registers create nothing until init() calls register(modEventBus) on each of them.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister
            .create(Registries.f_279569_, MODID);

    public static final RegistryObject<Block> EXAMPLE_BLOCK = BLOCKS.register("example_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)));
    /**
     * The supplier calls EXAMPLE_BLOCK.get(), which works because Forge fills the block registry
     * before the item registry.
     */
    public static final RegistryObject<Item> EXAMPLE_BLOCK_ITEM = ITEMS.register("example_block",
            () -> new BlockItem(EXAMPLE_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> EXAMPLE_ITEM = ITEMS.register("example_item", () -> new Item(
            new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38765_().m_38760_(1).m_38758_(2f).m_38767_())));

    /**
     * Its display lambda lists only EXAMPLE_ITEM; ClientEvents adds both items again through
     * BuildCreativeModeTabContentsEvent when that event carries this tab's key.
     */
    public static final RegistryObject<CreativeModeTab> EXAMPLE_TAB = CREATIVE_MODE_TABS.register("example_tab",
            () -> CreativeModeTab.builder()
                    .withTabsBefore(CreativeModeTabs.f_256797_)
                    .m_257737_(() -> EXAMPLE_ITEM.get().m_7968_())
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(EXAMPLE_ITEM.get());
                    }).m_257652_());

    /**
     * Forge constructs this once while loading the mod, and every registration below must happen
     * before the mod bus fires setup events.
     */
    public ExampleMod() {
        instance = this;
        
        ModLoadingContext modLoadingContext = ModLoadingContext.get();
        this.modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // This lookup sits outside the try block, so a missing container throws
        // NoSuchElementException without being wrapped or logged.
        this.modContainer = ModList.get().getModContainerById(MODID)
            .orElseThrow();

        // Any failure is logged and rethrown as a RuntimeException, which aborts mod loading
        // instead of continuing with only part of the registration done.
        try {
            // Register config
            modLoadingContext.registerConfig(ModConfig.Type.COMMON, RamChunkConfig.SERVER_SPEC, "ramchunks-server.toml");
            // Written fully qualified because the imported ModConfig name already refers to
            // Forge's config class.
            com.example.examplemod.config.ModConfig.register(modLoadingContext);
            VramConfig.init();
            
            // Register mod lifecycle events
            modEventBus.addListener(this::commonSetup);
            // ModEvents.onConfigReloading also receives this event, so a reload of SERVER_SPEC
            // produces two log lines.
            modEventBus.addListener(this::onConfigReloading);
            modEventBus.addListener(ExampleMod::onClientSetup);
            // The Config button of the Mods list opens the FSR settings, returning to the screen
            // it was pressed on.
            modLoadingContext.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new FsrConfigScreen(parent)));
            
            // Register event handlers
            MinecraftForge.EVENT_BUS.register(ServerEvents.getInstance());
            // Two separate listeners handle RegisterCommandsEvent: one adds VramCommand with the
            // build context, the other adds FsrTestCommand.
            MinecraftForge.EVENT_BUS.addListener(this::registerCommands);
            MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> FsrTestCommand.register(e.getDispatcher()));
            
            // Initialize mod components
            init();
            
            LOGGER.info("RAM Chunk Storage mod initialized successfully");
        } catch (Exception e) {
            LOGGER.error("Failed to initialize RAM Chunk Storage mod", e);
            throw new RuntimeException("Failed to initialize RAM Chunk Storage mod", e);
        }
    }

    private void registerCommands(RegisterCommandsEvent event) {
        VramCommand.register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * Runs inside the constructor's try block, so a failure here is wrapped twice, first here and
     * again by the constructor.
     */
    private void init() {
        try {
            // Register all deferred registries
            BLOCKS.register(modEventBus);
            ITEMS.register(modEventBus);
            CREATIVE_MODE_TABS.register(modEventBus);
            
            // Register event handlers
            MinecraftForge.EVENT_BUS.register(new ChunkEventHandler());
            
            LOGGER.info("RAM Chunk Storage mod components initialized");
        } catch (Exception e) {
            LOGGER.error("Failed to initialize RAM Chunk Storage components", e);
            throw new RuntimeException("Failed to initialize RAM Chunk Storage components", e);
        }
    }

    /**
     * Runs after registration finishes, which is why FsrConfig is initialised here while
     * VramConfig was initialised in the constructor.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Initializing RAM Chunk Storage...");
        LOGGER.info("HELLO from common setup");

        // Initialize FSR configuration
        FsrConfig.init();
    }
    
    private void onConfigReloading(final ModConfigEvent.Reloading event) {
        // Specs are compared by identity, so only the RamChunkConfig spec instance triggers this
        // message.
        if (event.getConfig().getSpec() == RamChunkConfig.SERVER_SPEC) {
            LOGGER.info("RAM Chunk Storage config reloaded");
        }
    }
    
    /**
     * A single instance is registered on the game bus. The static storage field is shared by the
     * tick and stop handlers and by logVramStatus.
     */
    public static class ServerEvents {
        private static final ServerEvents INSTANCE = new ServerEvents();
        private static RamChunkStorage ramChunkStorage;
        
        private ServerEvents() {}
        
        public static ServerEvents getInstance() {
            return INSTANCE;
        }
        
        @SubscribeEvent
        public void onServerStarting(ServerStartingEvent event) {
            // VramOptimizationSystem starts only when this server check returns false, and this
            // happens before and separately from the RAM storage flag.
            if (!event.getServer().m_6982_()) {
                VramOptimizationSystem.init();
            }
            // The flag is read once per server start, so changing it takes effect only when the
            // next server starts.
            if (RamChunkConfig.ENABLE_RAM_STORAGE.get()) {
                MinecraftServer server = event.getServer();
                try {
                    // Get the overworld
                    ServerLevel overworld = server.m_129880_(Level.f_46428_);
                    // A null overworld leaves the storage unset, and the tick and stop handlers
                    // then do nothing.
                    if (overworld != null) {
                        ramChunkStorage = RamChunkStorage.getInstance(overworld);
                        LOGGER.info("Initialized RAM Chunk Storage for world: {}", overworld.m_46472_().m_135782_());
                        
                        // Initialize the chunk event handler with the storage
                        ChunkEventHandler.setRamChunkStorage(ramChunkStorage);
                    }
                } catch (Exception e) {
                    // The error is logged and not rethrown, so the server keeps starting; the
                    // field may stay unset or may hold a storage whose setup step failed.
                    LOGGER.error("Failed to initialize RAM Chunk Storage", e);
                }
            }
        }
        
        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent event) {
            // ServerTickEvent fires in both the START and END phases, so checking the phase gives
            // one tick() per server tick.
            if (event.phase == TickEvent.Phase.START && ramChunkStorage != null) {
                ramChunkStorage.tick();
            }
        }
        
        @SubscribeEvent
        public void onServerStopped(ServerStoppedEvent event) {
            // Nulling the field after close, even when close throws, makes the next server start
            // in the same session build a fresh storage instead of reusing a closed one.
            if (ramChunkStorage != null) {
                try {
                    ramChunkStorage.close();
                    LOGGER.info("RAM Chunk Storage closed");
                } catch (Exception e) {
                    LOGGER.error("Failed to close RAM Chunk Storage", e);
                }
                ramChunkStorage = null;
            }
        }
    }
    
    /**
     * Auto-subscribed to the mod bus and logs loading and reloading for each config of this mod,
     * whatever its spec.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModEvents {
        @SubscribeEvent
        public static void onConfigLoading(ModConfigEvent.Loading event) {
            LOGGER.info("Loading config for RAM Chunk Storage");
        }
        
        @SubscribeEvent
        public static void onConfigReloading(ModConfigEvent.Reloading event) {
            LOGGER.info("Config reloaded for RAM Chunk Storage");
        }
    }
    
    /**
     * When the storage exists the line holds getStats(); otherwise, for example before any server
     * has started or after one has stopped, only the not-initialised message is logged.
     */
    public static void logVramStatus() {
        if (ServerEvents.ramChunkStorage != null) {
            LOGGER.info("RAM Chunk Storage status: " + ServerEvents.ramChunkStorage.getStats());
        } else {
            LOGGER.info("RAM Chunk Storage is not initialized");
        }
    }

    /**
     * Gets the instance of the Example Mod.
     * @return The instance of the Example Mod.
     */
    public static ExampleMod getInstance() {
        return instance;
    }
}
