// Stand-in for Minecraft 1.20.1's Minecraft: the running client, its window, screen and world.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Entity f_91075_;

    private final Window window;
    private final RenderTarget mainTarget;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(Window window) {
        instance = this;
        this.window = window;
        this.mainTarget = new RenderTarget(true) {};
        this.mainTarget.m_83941_(window.m_85441_(), window.m_85442_(), false);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    /** Runs the task on the client thread: at once when called there, else at the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    /**
     * The posted event's result is never read here, while the game honors a cancel or a new screen
     * from it; a null screen here just clears the current one, where the game opens the title
     * screen when no level is loaded.
     */
    public void m_91152_(Screen screen) {
        if (screen != null) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(screen));
        }
        this.f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85441_(), window.m_85442_());
        }
    }

    public boolean m_91302_() {
        return true;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public float m_91296_() {
        return 0.0f;
    }

    public RenderTarget m_91385_() {
        return mainTarget;
    }
}
