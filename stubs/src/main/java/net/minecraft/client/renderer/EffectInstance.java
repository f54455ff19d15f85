// Stand-in for Minecraft 1.20.1's EffectInstance: a post program read from shaders/program/<name>.json, linked with GL.
package net.minecraft.client.renderer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL20;

public class EffectInstance implements AutoCloseable {
    private static final Gson GSON = new Gson();
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private int vertexShader;
    private int fragmentShader;
    private int program;
    private int diffuseSamplerLocation = -1;

    private static class ProgramJson {
        String vertex;
        String fragment;
        List<UniformJson> uniforms;
    }

    private static class UniformJson {
        String name;
        String type;
        int count;
        float[] values;
    }

    public EffectInstance(ResourceManager resources, ResourceLocation name) throws IOException {
        String dir = "shaders/program/";
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.m_135827_(), dir + name.m_135815_() + ".json");
        ProgramJson json = readJson(resources, file, ProgramJson.class);
        if (json.vertex == null || json.fragment == null) {
            throw new IOException(file + ": \"vertex\" and \"fragment\" are required");
        }
        if (json.uniforms != null) {
            for (UniformJson u : json.uniforms) {
                // Only float uniforms of one to four values are accepted here; the game also reads
                // int and matrix uniforms, samplers, attributes and blend settings from this file.
                if (u == null || u.name == null || !"float".equals(u.type) || u.count < 1 || u.count > 4
                        || u.values == null || u.values.length != u.count) {
                    throw new IOException(file + ": each uniform needs a name, type \"float\", count 1-4 and count values");
                }
                uniforms.put(u.name, new Uniform(u.name, u.count, u.values));
            }
        }
        String vertexSource = readText(resources, ResourceLocation.fromNamespaceAndPath(name.m_135827_(), dir + json.vertex + ".vsh"));
        String fragmentSource = readText(resources, ResourceLocation.fromNamespaceAndPath(name.m_135827_(), dir + json.fragment + ".fsh"));
        try {
            vertexShader = compile(GL20.GL_VERTEX_SHADER, vertexSource, json.vertex + ".vsh");
            fragmentShader = compile(GL20.GL_FRAGMENT_SHADER, fragmentSource, json.fragment + ".fsh");
            program = GL20.glCreateProgram();
            GL20.glAttachShader(program, vertexShader);
            GL20.glAttachShader(program, fragmentShader);
            GL20.glBindAttribLocation(program, 0, "Position");
            GL20.glLinkProgram(program);
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
                throw new IOException("Cannot link program " + name + ": " + GL20.glGetProgramInfoLog(program));
            }
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
        for (Uniform uniform : uniforms.values()) {
            uniform.setLocation(GL20.glGetUniformLocation(program, uniform.getName()));
        }
        // Only this one sampler is wired, always to texture unit 0; the game binds each sampler
        // the JSON file lists.
        diffuseSamplerLocation = GL20.glGetUniformLocation(program, "DiffuseSampler");
    }

    static <T> T readJson(ResourceManager resources, ResourceLocation file, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(resources.open(file), StandardCharsets.UTF_8)) {
            T json = GSON.fromJson(reader, type);
            if (json == null) {
                throw new IOException(file + " is empty");
            }
            return json;
        } catch (JsonParseException e) {
            throw new IOException("Invalid JSON in " + file + ": " + e.getMessage(), e);
        }
    }

    private static String readText(ResourceManager resources, ResourceLocation file) throws IOException {
        try (InputStream in = resources.open(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int compile(int type, String source, String fileName) throws IOException {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IOException("Cannot compile " + fileName + ": " + log);
        }
        return shader;
    }

    // safeGetUniform: never null; a name the program lacks gets a uniform that is never uploaded.
    public Uniform m_108960_(String name) {
        Uniform uniform = uniforms.get(name);
        return uniform != null ? uniform : new Uniform(name, 1, new float[1]);
    }

    // Uses the program, points DiffuseSampler at texture unit 0 and uploads every uniform.
    public void apply() {
        GL20.glUseProgram(program);
        if (diffuseSamplerLocation != -1) {
            GL20.glUniform1i(diffuseSamplerLocation, 0);
        }
        for (Uniform uniform : uniforms.values()) {
            uniform.upload();
        }
    }

    @Override
    public void close() {
        // Name 0 is ignored by the glDelete calls, so this is safe to repeat.
        GL20.glDeleteProgram(program);
        GL20.glDeleteShader(vertexShader);
        GL20.glDeleteShader(fragmentShader);
        program = 0;
        vertexShader = 0;
        fragmentShader = 0;
    }
}
