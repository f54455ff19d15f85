package com.example.examplemod.render.fsr2;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Renders the game at a reduced resolution and upscales it with an FSR 2.0 style pass.
 * Handles the setup and execution of FSR 2.0 rendering passes.
 */
public class Fsr2Renderer implements ResourceManagerReloadListener, AutoCloseable {
    /**
     * Singleton that sizes the reduced render target, owns its GL textures, framebuffer and shader
     * program, and draws the sharpen pass at display size. Every GL call here needs the
     * thread that owns the GL context.
     */
    private static final Logger LOGGER = LogManager.getLogger();
    private Fsr2Upscaler upscaler;
    // Default rendering settings
    private static final int FSR2_MAX_RENDER_WIDTH = 3840;  // 4K width
    private static final int FSR2_MAX_RENDER_HEIGHT = 2160; // 4K height
    private static final int FSR2_DISPLAY_RATIO = 1;
    
    // Quality modes
    public enum QualityMode {
        /**
         * Scale is the render size per display axis. NATIVE takes its own branch in
         * onWindowResized, which skips the minimum-size floors.
         */
        NATIVE(1.0f, "Native (Auto)"),
        ULTRA_QUALITY(0.77f, "Ultra Quality (1.3x)"),
        QUALITY(0.67f, "Quality (1.5x)"),
        BALANCED(0.59f, "Balanced (1.7x)"),
        PERFORMANCE(0.5f, "Performance (2.0x)"),
        ULTRA_PERFORMANCE(0.33f, "Ultra Performance (3.0x)");
        
        /**
         * The fraction applies to each axis, so the pixel count goes by its square: PERFORMANCE at
         * 0.5 renders a quarter of the pixels. The label factor is about 1/scale, e.g. 1/0.67 ≈
         * 1.5.
         */
        private final float scale;
        private final String displayName;
        
        QualityMode(float scale, String displayName) {
            this.scale = scale;
            this.displayName = displayName;
        }
        
        public float getScale() {
            return scale;
        }
        
        @Override
        public String toString() {
            return displayName;
        }
    }
    
    // Current rendering state
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int renderWidth = 0;
    private int renderHeight = 0;
    private long frameIndex = 0;
    private long fsr2Context = 0;
    private boolean initialized = false;
    private int colorTexture = 0;
    private int depthTexture = 0;
    private int velocityTexture = 0;
    private int outputTexture = 0;
    private int framebuffer = -1;
    
    // Singleton instance
    private static Fsr2Renderer instance;
    
    // Reference to the Minecraft client
    private Minecraft minecraft;
    private long contextHandle = 0;
    private QualityMode qualityMode = QualityMode.QUALITY;
    private boolean sharpeningEnabled = true;
    /**
     * setSharpening keeps this in [0, 1]. When sharpening is disabled, 0 is sent to the shader,
     * which skips the kernel.
     */
    private float sharpness = 0.8f;
    
    // Shader programs and uniforms
    private int fsr2ShaderProgram = -1;
    private int fsr2VertexShader = -1;
    private int fsr2FragmentShader = -1;
    /**
     * -1 until setupShaders runs. The linker may drop a uniform the shader never reads, which also
     * gives -1. glUniform at location -1 is ignored, so that case raises no error.
     */
    private int uColorTextureLoc = -1;
    private int uDepthTextureLoc = -1;
    private int uVelocityTextureLoc = -1;
    private int uSharpnessLoc = -1;
    private int uRenderSizeLoc = -1;
    private int uDisplaySizeLoc = -1;
    
    private Fsr2Renderer() {
        // Private constructor for singleton
    }
    
    /**
     * Gets the singleton instance of the Fsr2Renderer.
     * @return The Fsr2Renderer instance
     */
    public static Fsr2Renderer getInstance() {
        // Created lazily and never replaced. close() does not clear it, so later calls return the
        // same closed object.
        if (instance == null) {
            instance = new Fsr2Renderer();
        }
        return instance;
    }
    
    /**
     * Initializes the FSR 2.0 renderer with the given Minecraft instance.
     * @param minecraft The Minecraft client instance
     */
    public void init(Minecraft minecraft) {
        // Runs at most once per instance. The field is never reset, not even by close(), so a
        // second init does nothing.
        if (this.minecraft != null) {
            return;
        }
        
        this.minecraft = minecraft;
        // The upscaler exists even when the native library is missing.
        this.upscaler = new Fsr2Upscaler();
        this.upscaler.setFsr2Renderer(this); // Set the renderer reference
        
        try {
            // Set initial window size and scaling
            onWindowResized();
            
            // Initialize FSR 2.0 if native library is available
            if (Fsr2Native.isLibraryLoaded()) {
                // Order matters: the framebuffer attaches colorTexture and depthTexture, so
                // textures must exist first. Any exception here goes to the catch, which releases
                // everything.
                setupShaders();
                setupTextures();
                setupFramebuffer();
                
                LOGGER.info("FSR 2.0 renderer initialized with quality: {}", qualityMode);
                // Set only after all three steps succeed, so beginRender and endRender stay no-ops
                // otherwise.
                this.initialized = true;
            } else {
                LOGGER.error("FSR 2.0 native library not loaded");
                this.initialized = false;
            }
            
        } catch (Exception e) {
            LOGGER.error("Failed to initialize FSR 2.0 renderer", e);
            close();
        }
    }
    
    /**
     * Gets the FSR 2.0 upscaler instance.
     * @return The FSR 2.0 upscaler
     */
    public Fsr2Upscaler getUpscaler() {
        return upscaler;
    }
    
    /**
     * Called when the window is resized.
     */
    public void onWindowResized() {
        // Returns early and keeps the previous sizes, so they stay 0 before the first successful
        // call.
        if (minecraft == null || minecraft.m_91268_() == null) {
            LOGGER.warn("Minecraft instance or window is not initialized yet");
            return;
        }
        
        // Get the current display size from Minecraft's window
        this.displayWidth = minecraft.m_91268_().m_85441_();
        this.displayHeight = minecraft.m_91268_().m_85442_();
        
        // Get the native display resolution for better compatibility
        int nativeWidth = displayWidth;
        int nativeHeight = displayHeight;
        
        try {
            // Under headless AWT, getLocalGraphicsEnvironment().getDefaultScreenDevice() throws
            // HeadlessException, so it is checked first.
            if (!GraphicsEnvironment.isHeadless()) {
                GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
                DisplayMode nativeMode = gd.getDisplayMode();
                // This is the desktop mode of the default screen device. It is kept only when both
                // checks below pass.
                nativeWidth = nativeMode.getWidth();
                nativeHeight = nativeMode.getHeight();
                
                // Only use native resolution if the window is active and fullscreen
                if (!(minecraft.m_91302_() && minecraft.m_91268_().m_85440_())) {
                    // Otherwise use the current window size
                    nativeWidth = displayWidth;
                    nativeHeight = displayHeight;
                }
            } else {
                LOGGER.warn("Running in headless mode, using window size as native resolution");
            }
            
        } catch (Exception e) {
            // Any failure falls back to the sizes from m_91268_().
            LOGGER.error("Error getting display information, using window size as fallback", e);
            nativeWidth = displayWidth;
            nativeHeight = displayHeight;
        }
        
        // Calculate render size based on quality mode
        if (qualityMode == QualityMode.NATIVE) {
            // In Native mode, render at native resolution
            renderWidth = nativeWidth;
            renderHeight = nativeHeight;
        } else {
            // Calculate rendering resolution based on quality mode
            renderWidth = (int)(nativeWidth * qualityMode.getScale());
            // The cast truncates. For example, 1920x1080 at QUALITY gives 1286.4→1286 and
            // 723.6→723.
            renderHeight = (int)(nativeHeight * qualityMode.getScale());
            
            // Ensure dimensions are even numbers
            renderWidth &= ~1;
            // Clearing bit 0 rounds down to even: 723→722, so QUALITY gives 1286x722.
            renderHeight &= ~1;
            
            // Ensure minimum rendering resolution
            float aspectRatio = (float)nativeWidth / nativeHeight;
            // Floors apply after even rounding and are not re-rounded. PERFORMANCE at 1920x1080
            // gives 960x540, which is lifted to 1280x720. At 4:3, height goes to 720 and width to
            // 720*1.333=960. The floors can exceed the source size: an 800x600 source gives
            // 960x720. The division is float, so a zero height yields Infinity or NaN, not an
            // exception.
            if (aspectRatio > 1.7f) { // 16:9 or wider
                renderWidth = Math.max(renderWidth, 1280);
                renderHeight = Math.max(renderHeight, (int)(1280.0f / aspectRatio));
            } else {
                renderHeight = Math.max(renderHeight, 720);
                renderWidth = Math.max(renderWidth, (int)(720.0f * aspectRatio));
            }
        }
        
        LOGGER.info("FSR 2.0: Rendering at {}x{} -> Upscaling to {}x{} (Native: {}x{}, Mode: {})", 
            renderWidth, renderHeight, displayWidth, displayHeight, 
            nativeWidth, nativeHeight, qualityMode);
            
        // Update texture sizes for rendering resolution
        updateTextureSizes();
    }
    
    /**
     * Sets up the FSR shaders.
     */
    private void setupShaders() throws IOException {
        // Vertex shader source
        String vertexShaderSource = 
            "#version 330 core\n" +
            "layout(location = 0) in vec2 position;\n" +
            "layout(location = 1) in vec2 texCoord;\n" +
            "out vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = vec4(position, 0.0, 1.0);\n" +
            "    vTexCoord = texCoord;\n" +
            "}";
            
        // Fragment shader source
        String fragmentShaderSource = 
            "#version 330 core\n" +
            "in vec2 vTexCoord;\n" +
            "out vec4 fragColor;\n" +
            "uniform sampler2D uColorTexture;\n" +
            "uniform sampler2D uDepthTexture;\n" +
            "uniform sampler2D uVelocityTexture;\n" +
            "uniform float uSharpness;\n" +
            "uniform vec2 uRenderSize;\n" +
            "uniform vec2 uDisplaySize;\n" +
            "// FSR 2.0 EASU implementation\n" +
            "void main() {\n" +
            "    // Sample color texture\n" +
            "    vec4 color = texture(uColorTexture, vTexCoord);\n" +
            "    // Apply sharpening if enabled\n" +
            "    if (uSharpness > 0.0) {\n" +
            "        vec2 texelSize = 1.0 / uRenderSize;\n" +
            "        // Sample neighboring pixels for sharpening\n" +
            "        vec4 up = texture(uColorTexture, vTexCoord + vec2(0.0, texelSize.y));\n" +
            "        vec4 down = texture(uColorTexture, vTexCoord - vec2(0.0, texelSize.y));\n" +
            "        vec4 left = texture(uColorTexture, vTexCoord - vec2(texelSize.x, 0.0));\n" +
            "        vec4 right = texture(uColorTexture, vTexCoord + vec2(texelSize.x, 0.0));\n" +
            "        // Apply sharpening kernel\n" +
            "        color = color * (1.0 + 4.0 * uSharpness) - (up + down + left + right) * uSharpness;\n" +
            "    }\n" +
            "    // The colour is already gamma encoded, as the game renders it\n" +
            "    fragColor = color;\n" +
            "}";
        
        // Compile shaders
        this.fsr2VertexShader = compileShader(GL30.GL_VERTEX_SHADER, vertexShaderSource);
        // The kernel weights are center*(1+4s) minus s per neighbor, which sum to 1, so flat areas
        // are unchanged. With s=0.8 the center is scaled by 4.2.
        this.fsr2FragmentShader = compileShader(GL30.GL_FRAGMENT_SHADER, fragmentShaderSource);
        
        // Create shader program
        this.fsr2ShaderProgram = GL30.glCreateProgram();
        GL30.glAttachShader(fsr2ShaderProgram, fsr2VertexShader);
        GL30.glAttachShader(fsr2ShaderProgram, fsr2FragmentShader);
        GL30.glLinkProgram(fsr2ShaderProgram);
        
        // The program id is already stored, so close() can delete it after this throws.
        if (GL30.glGetProgrami(fsr2ShaderProgram, GL30.GL_LINK_STATUS) == GL30.GL_FALSE) {
            // The info log is capped at 1024 characters.
            throw new RuntimeException("Error linking FSR 2.0 shader program: " + GL30.glGetProgramInfoLog(fsr2ShaderProgram, 1024));
        }
        
        // Get uniform locations
        this.uColorTextureLoc = GL30.glGetUniformLocation(fsr2ShaderProgram, "uColorTexture");
        this.uDepthTextureLoc = GL30.glGetUniformLocation(fsr2ShaderProgram, "uDepthTexture");
        this.uVelocityTextureLoc = GL30.glGetUniformLocation(fsr2ShaderProgram, "uVelocityTexture");
        this.uSharpnessLoc = GL30.glGetUniformLocation(fsr2ShaderProgram, "uSharpness");
        this.uRenderSizeLoc = GL30.glGetUniformLocation(fsr2ShaderProgram, "uRenderSize");
        this.uDisplaySizeLoc = GL30.glGetUniformLocation(fsr2ShaderProgram, "uDisplaySize");
    }
    
    private int compileShader(int type, String source) {
        int shader = GL30.glCreateShader(type);
        GL30.glShaderSource(shader, source);
        GL30.glCompileShader(shader);
        
        if (GL30.glGetShaderi(shader, GL30.GL_COMPILE_STATUS) == GL30.GL_FALSE) {
            // Any type other than GL_VERTEX_SHADER is labelled "fragment".
            String shaderType = type == GL30.GL_VERTEX_SHADER ? "vertex" : "fragment";
            throw new RuntimeException("Error compiling " + shaderType + " shader: " + GL30.glGetShaderInfoLog(shader, 1024));
        }
        
        return shader;
    }
    
    /**
     * Sets up the required textures for FSR 2.0.
     */
    private void setupTextures() {
        // Create textures with appropriate formats
        // Color texture (RGBA8)
        colorTexture = GL30.glGenTextures();
        // Storage is allocated at the end, by updateTextureSizes. The default min filter expects
        // mipmaps, so without the explicit LINEAR or NEAREST the texture would be incomplete.
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, colorTexture);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MIN_FILTER, GL30.GL_LINEAR);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MAG_FILTER, GL30.GL_LINEAR);
        // The shader reads one texel past each side. Clamping repeats the edge texel instead of
        // wrapping to the far edge.
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        
        // Depth texture (Depth24)
        depthTexture = GL30.glGenTextures();
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, depthTexture);
        // Nearest filtering keeps depth values unblended across texels.
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MIN_FILTER, GL30.GL_NEAREST);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MAG_FILTER, GL30.GL_NEAREST);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        
        // Motion vector texture (RG16F)
        velocityTexture = GL30.glGenTextures();
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, velocityTexture);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MIN_FILTER, GL30.GL_NEAREST);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MAG_FILTER, GL30.GL_NEAREST);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        
        // Output texture (RGBA8)
        outputTexture = GL30.glGenTextures();
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, outputTexture);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MIN_FILTER, GL30.GL_LINEAR);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MAG_FILTER, GL30.GL_LINEAR);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        
        // Size the textures now that they exist
        updateTextureSizes();
    }
    
    /**
     * Sets up the framebuffer for FSR 2.0 rendering.
     */
    private void setupFramebuffer() {
        // Create framebuffer
        framebuffer = GL30.glGenFramebuffers();
        // Completeness needs both attachments to have storage of matching size.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        
        // Attach color texture
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_TEXTURE_2D, colorTexture, 0);
        
        // Attach depth texture
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_TEXTURE_2D, depthTexture, 0);
        
        // Check framebuffer status
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer is not complete!");
        }
        
        // Cleanup
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }
    
    /**
     * Begins the rendering process for a new frame.
     */
    public void beginRender() {
        // No-op until init fully succeeded or after close().
        if (!initialized) {
            return;
        }
        
        // Size again only when the window changed, so the native size and floors of
        // onWindowResized stay in place
        if (displayWidth != minecraft.m_91268_().m_85441_() || displayHeight != minecraft.m_91268_().m_85442_()) {
            onWindowResized();
        }
        
        // Bind the framebuffer
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        // The viewport must match the render-size textures, or drawing is cropped or leaves
        // regions uncovered.
        GL30.glViewport(0, 0, renderWidth, renderHeight);
        
        // Clear buffers
        GL30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GL30.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
    }
    
    /**
     * Ends the rendering process and applies the FSR 2.0 upscaling.
     */
    public void endRender() {
        if (!initialized) {
            return;
        }
        
        // Unbind the framebuffer
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        // Restores display size before the full-screen pass.
        GL30.glViewport(0, 0, displayWidth, displayHeight);
        
        // Apply FSR 2.0 upscaling
        applyFsr2Upscaling();
        
        // Increment frame index
        frameIndex++;
    }
    
    /**
     * Applies the FSR 2.0 upscaling algorithm.
     */
    private void applyFsr2Upscaling() {
        // Use the FSR shader program
        GL30.glUseProgram(fsr2ShaderProgram);
        
        // Bind textures
        GL30.glActiveTexture(GL30.GL_TEXTURE0);
        // Texture units 0, 1 and 2 must match the sampler values set next to them.
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, colorTexture);
        GL30.glUniform1i(uColorTextureLoc, 0);
        
        GL30.glActiveTexture(GL30.GL_TEXTURE1);
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, depthTexture);
        GL30.glUniform1i(uDepthTextureLoc, 1);
        
        GL30.glActiveTexture(GL30.GL_TEXTURE2);
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, velocityTexture);
        GL30.glUniform1i(uVelocityTextureLoc, 2);
        
        // Set uniforms
        GL30.glUniform1f(uSharpnessLoc, sharpeningEnabled ? sharpness : 0.0f);
        // glUniform writes to the current program, so this must follow glUseProgram. The shader
        // uses 1/renderSize as its texel step, e.g. 1/1286 horizontally.
        GL30.glUniform2f(uRenderSizeLoc, renderWidth, renderHeight);
        GL30.glUniform2f(uDisplaySizeLoc, displayWidth, displayHeight);
        
        // Render a fullscreen quad
        renderFullscreenQuad();
        
        // Unbind
        GL30.glUseProgram(0);
    }
    
    /**
     * Renders a fullscreen quad for post-processing.
     */
    private void renderFullscreenQuad() {
        // Define vertex data for a fullscreen quad
        float[] vertices = {
            // Positions  // Texture coords
            -1.0f, -1.0f,   0.0f, 0.0f,
             1.0f, -1.0f,   1.0f, 0.0f,
            -1.0f,  1.0f,   0.0f, 1.0f,
             1.0f,  1.0f,   1.0f, 1.0f
        };
        
        // Create a temporary VAO and VBO for this draw
        int vao = GL30.glGenVertexArrays();
        // A VAO and VBO are created and deleted on every call, which uploads 16 floats per frame.
        GL30.glBindVertexArray(vao);
        
        int vbo = GL30.glGenBuffers();
        GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, vbo);
        
        // Off-heap memory that must be released with memFree. Freeing right after glBufferData is
        // fine because that call copies the data.
        FloatBuffer vertexBuffer = MemoryUtil.memAllocFloat(vertices.length);
        vertexBuffer.put(vertices).flip();
        GL30.glBufferData(GL30.GL_ARRAY_BUFFER, vertexBuffer, GL30.GL_STATIC_DRAW);
        MemoryUtil.memFree(vertexBuffer);
        
        // Position attribute
        GL30.glEnableVertexAttribArray(0);
        // Stride is 4 floats = 16 bytes per vertex; texture coordinates start 2 floats = 8 bytes
        // in. Locations 0 and 1 match the vertex shader layout.
        GL30.glVertexAttribPointer(0, 2, GL30.GL_FLOAT, false, 4 * Float.BYTES, 0L);
        
        // Texture coordinate attribute
        GL30.glEnableVertexAttribArray(1);
        GL30.glVertexAttribPointer(1, 2, GL30.GL_FLOAT, false, 4 * Float.BYTES, 2L * Float.BYTES);
        
        // Draw the quad
        GL30.glDrawArrays(GL30.GL_TRIANGLE_STRIP, 0, 4);
        
        // Clean up
        GL30.glDisableVertexAttribArray(0);
        GL30.glDisableVertexAttribArray(1);
        GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, 0);
        GL30.glDeleteBuffers(vbo);
        // Unbound before deletion.
        GL30.glBindVertexArray(0);
        GL30.glDeleteVertexArrays(vao);
    }
    
    /**
     * Updates the rendering dimensions based on the current display size and quality mode.
     */
    private void updateDimensions() {
        // Get the current display size from Minecraft's window
        this.displayWidth = minecraft.m_91268_().m_85441_();
        this.displayHeight = minecraft.m_91268_().m_85442_();
        
        // Calculate rendering dimensions based on quality mode
        this.renderWidth = (int)(displayWidth * qualityMode.getScale());
        this.renderHeight = (int)(displayHeight * qualityMode.getScale());
        
        // Ensure dimensions are even numbers
        this.renderWidth &= ~1;
        this.renderHeight &= ~1;
        
        // Update texture sizes
        updateTextureSizes();
    }
    
    /**
     * Updates the sizes of all textures based on the current rendering dimensions.
     */
    private void updateTextureSizes() {
        // Update color texture
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, colorTexture);
        // A null buffer allocates uninitialized storage. The format and type describe only the
        // absent source data. This runs at setup and whenever the window size or quality changes,
        // and reallocates all four textures.
        GL30.glTexImage2D(GL30.GL_TEXTURE_2D, 0, GL30.GL_RGBA8, renderWidth, renderHeight, 0, GL30.GL_RGBA, GL30.GL_UNSIGNED_BYTE, (ByteBuffer)null);
        
        // Update depth texture
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, depthTexture);
        GL30.glTexImage2D(GL30.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT24, renderWidth, renderHeight, 0, GL30.GL_DEPTH_COMPONENT, GL30.GL_FLOAT, (ByteBuffer)null);
        
        // Update velocity texture
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, velocityTexture);
        GL30.glTexImage2D(GL30.GL_TEXTURE_2D, 0, GL30.GL_RG16F, renderWidth, renderHeight, 0, GL30.GL_RG, GL30.GL_FLOAT, (ByteBuffer)null);
        
        // Update output texture
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, outputTexture);
        // Only the output texture uses the display size.
        GL30.glTexImage2D(GL30.GL_TEXTURE_2D, 0, GL30.GL_RGBA8, displayWidth, displayHeight, 0, GL30.GL_RGBA, GL30.GL_UNSIGNED_BYTE, (ByteBuffer)null);
    }
    
    /**
     * Sets the quality mode for FSR 2.0 rendering.
     * @param mode The quality mode to use
     */
    public void setQualityMode(QualityMode mode) {
        // Setting the same mode is a no-op. Before init only the field changes, and it takes
        // effect at the next size computation.
        if (this.qualityMode != mode) {
            this.qualityMode = mode;
            LOGGER.info("FSR 2.0 quality set to: {}", mode);
            
            // Update render dimensions based on the new quality mode
            if (initialized) {
                onWindowResized();
            }
        }
    }
    
    /**
     * Sets whether sharpening is enabled.
     * @param enabled Whether sharpening should be enabled
     * @param strength The sharpening strength (0.0 to 1.0)
     */
    public void setSharpening(boolean enabled, float strength) {
        this.sharpeningEnabled = enabled;
        // Clamps to [0, 1]: -0.5→0 and 1.5→1. NaN passes both Math calls unchanged.
        this.sharpness = Math.max(0.0f, Math.min(1.0f, strength));
    }
    
    /**
     * Gets the current rendering width.
     * @return The rendering width
     */
    public int getRenderWidth() {
        return renderWidth;
    }
    
    /**
     * Gets the current rendering height.
     * @return The rendering height
     */
    public int getRenderHeight() {
        return renderHeight;
    }
    
    /**
     * Gets the display width.
     * @return The display width
     */
    public int getDisplayWidth() {
        return displayWidth;
    }
    
    /**
     * Gets the display height.
     * @return The display height
     */
    public int getDisplayHeight() {
        return displayHeight;
    }
    
    /**
     * Gets the current quality mode.
     * @return The current quality mode
     */
    public QualityMode getQualityMode() {
        return qualityMode;
    }
    
    /**
     * Checks if sharpening is enabled.
     * @return true if sharpening is enabled, false otherwise
     */
    public boolean isSharpeningEnabled() {
        return sharpeningEnabled;
    }
    
    /**
     * Gets the current sharpness strength.
     * @return The sharpness strength (0.0 to 1.0)
     */
    public float getSharpness() {
        return sharpness;
    }
    
    /**
     * Acts only when initialized. Only shaders are rebuilt; textures and the framebuffer are kept.
     * If rebuilding fails, close() releases everything and rendering stops.
     */
    @Override
    public void m_6213_(ResourceManager resourceManager) {
        // Reload shaders when resources are reloaded
        if (initialized) {
            LOGGER.info("Reloading FSR 2.0 shaders...");
            
            // Clean up old shaders
            if (fsr2ShaderProgram != -1) {
                // The program is deleted before its shaders, and each handle is reset to -1 so
                // close() won't delete it twice.
                GL30.glDeleteProgram(fsr2ShaderProgram);
                fsr2ShaderProgram = -1;
            }
            
            if (fsr2VertexShader != -1) {
                GL30.glDeleteShader(fsr2VertexShader);
                fsr2VertexShader = -1;
            }
            
            if (fsr2FragmentShader != -1) {
                GL30.glDeleteShader(fsr2FragmentShader);
                fsr2FragmentShader = -1;
            }
            
            // Recreate shaders
            try {
                setupShaders();
                if (upscaler != null && upscaler.isEnabled()) {
                    upscaler.m_6213_(resourceManager);
                }
                LOGGER.info("FSR 2.0 shaders reloaded successfully");
            } catch (Exception e) {
                LOGGER.error("Failed to reload FSR 2.0 shaders", e);
                close();
            }
        }
    }
    
    /**
     * Cleans up all OpenGL resources and resets the renderer.
     */
    @Override
    public void close() {
        // Clean up FSR 2.0 upscaler
        if (upscaler != null) {
            // close() is repeatable: each handle is reset after deletion and the upscaler is
            // nulled.
            upscaler.close();
            upscaler = null;
        }
        
        // Clean up OpenGL resources
        if (colorTexture != -1) {
            GL30.glDeleteTextures(colorTexture);
            colorTexture = -1;
        }
        
        if (depthTexture != -1) {
            GL30.glDeleteTextures(depthTexture);
            depthTexture = -1;
        }
        
        if (velocityTexture != -1) {
            GL30.glDeleteTextures(velocityTexture);
            velocityTexture = -1;
        }
        
        if (outputTexture != -1) {
            GL30.glDeleteTextures(outputTexture);
            outputTexture = -1;
        }
        
        if (framebuffer != -1) {
            GL30.glDeleteFramebuffers(framebuffer);
            framebuffer = -1;
        }
        
        if (fsr2ShaderProgram != -1) {
            GL30.glDeleteProgram(fsr2ShaderProgram);
            fsr2ShaderProgram = -1;
        }
        
        if (fsr2VertexShader != -1) {
            GL30.glDeleteShader(fsr2VertexShader);
            fsr2VertexShader = -1;
        }
        
        if (fsr2FragmentShader != -1) {
            GL30.glDeleteShader(fsr2FragmentShader);
            fsr2FragmentShader = -1;
        }
        
        // beginRender and endRender become no-ops. The minecraft reference and the singleton
        // remain.
        initialized = false;
        LOGGER.info("FSR 2.0 renderer cleaned up");
    }
}
