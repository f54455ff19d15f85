// Stand-in for Minecraft 1.20.1's PostChain: a list of post passes read from a JSON file, drawn between render targets.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class PostChain implements AutoCloseable {
    private static final String MAIN_TARGET = "minecraft:main";
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final List<RenderTarget> extraTargets = new ArrayList<>();
    // The passes, under the name the field has in the running game (the mod reads it by reflection).
    private final List<PostPass> f_110009_ = new ArrayList<>();
    private int quadVao;
    private int quadVbo;

    // {"targets": ["swap"], "passes": [{"name": "ns:program", "intarget": "minecraft:main", "outtarget": "swap"}]}
    private static class ChainJson {
        List<String> targets;
        List<PassJson> passes;
    }

    private static class PassJson {
        String name;
        String intarget;
        String outtarget;
    }

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation location) throws IOException {
        targets.put(MAIN_TARGET, screenTarget);
        try {
            load(resources, location);
            createQuad();
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    private void load(ResourceManager resources, ResourceLocation location) throws IOException {
        ChainJson json = EffectInstance.readJson(resources, location, ChainJson.class);
        RenderTarget screenTarget = targets.get(MAIN_TARGET);
        if (json.passes == null) {
            throw new IOException(location + ": \"passes\" is required");
        }
        if (json.targets != null) {
            // Targets here can only be plain names sized like the screen; the game also accepts
            // objects that give a target a fixed width and height.
            for (String name : json.targets) {
                if (name == null || targets.containsKey(name)) {
                    throw new IOException(location + ": bad or repeated target " + name);
                }
                RenderTarget target = new RenderTarget(false) {};
                extraTargets.add(target);
                target.m_83941_(screenTarget.f_83915_, screenTarget.f_83916_, false);
                targets.put(name, target);
            }
        }
        // Passes here read only name, intarget and outtarget; the game also reads auxtargets and
        // per-pass uniform values.
        for (PassJson pass : json.passes) {
            if (pass == null || pass.name == null) {
                throw new IOException(location + ": every pass needs a \"name\"");
            }
            RenderTarget in = targets.get(pass.intarget);
            RenderTarget out = targets.get(pass.outtarget);
            if (in == null || out == null || in == out) {
                throw new IOException(location + ": pass " + pass.name + " needs two different known targets, got "
                        + pass.intarget + " -> " + pass.outtarget);
            }
            int colon = pass.name.indexOf(':');
            String namespace = colon < 0 ? "minecraft" : pass.name.substring(0, colon);
            ResourceLocation program = ResourceLocation.fromNamespaceAndPath(namespace, pass.name.substring(colon + 1));
            f_110009_.add(new PostPass(new EffectInstance(resources, program), in, out));
        }
    }

    private void createQuad() {
        quadVao = GL30.glGenVertexArrays();
        quadVbo = GL15.glGenBuffers();
        GL30.glBindVertexArray(quadVao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, quadVbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, new float[] {-1, -1, 1, -1, -1, 1, 1, 1}, GL15.GL_STATIC_DRAW);
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(0);
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    // Resizes the chain's own targets; the screen target belongs to the caller.
    public void m_110025_(int width, int height) {
        for (RenderTarget target : extraTargets) {
            target.m_83941_(width, height, false);
        }
    }

    // Runs every pass with depth test and blending off; each pass unbinds its output, so framebuffer 0 is left bound.
    public void m_110023_(float partialTick) {
        // partialTick is ignored here; the game adds it to a running time that it hands to each
        // pass.
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_BLEND);
        for (PostPass pass : f_110009_) {
            pass.process(quadVao);
        }
        GL20.glUseProgram(0);
        if (depthTest) {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
        }
        if (blend) {
            GL11.glEnable(GL11.GL_BLEND);
        }
    }

    @Override
    public void close() {
        for (PostPass pass : f_110009_) {
            pass.close();
        }
        f_110009_.clear();
        for (RenderTarget target : extraTargets) {
            target.m_83930_();
        }
        extraTargets.clear();
        // Name 0 is ignored by the glDelete calls, so this is safe to repeat.
        GL30.glDeleteVertexArrays(quadVao);
        GL15.glDeleteBuffers(quadVbo);
        quadVao = 0;
        quadVbo = 0;
    }
}
