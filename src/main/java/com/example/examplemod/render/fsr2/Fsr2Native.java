package com.example.examplemod.render.fsr2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/**
 * Native wrapper for AMD FSR 2.0.
 * This class provides Java bindings to the native FSR 2.0 implementation.
 */
public class Fsr2Native {
    /**
     * Set by loadLibrary and loadNativeLibrary on success, and guards both against loading twice.
     */
    private static boolean libraryLoaded = false;
    
    /**
     * Loads the native FSR 2.0 library
     * @return true if the library was loaded successfully
     */
    public static boolean loadLibrary() {
        if (libraryLoaded) {
            return true;
        }
        
        try {
            System.loadLibrary("fsr2_native");
            libraryLoaded = true;
            return true;
        } catch (UnsatisfiedLinkError e) {
            System.err.println("Failed to load FSR 2.0 native library: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Checks if the native library is loaded
     * @return true if the library is loaded, false otherwise
     */
    public static boolean isLibraryLoaded() {
        return libraryLoaded;
    }
    
    // Helper to extract the native library from the jar into the temp directory and load it
    private static void loadNativeLibrary() {
        if (libraryLoaded) return;
        
        // Platform-specific file name, e.g. fsr2_native.dll on Windows or libfsr2_native.so on
        // Linux.
        String libName = System.mapLibraryName("fsr2_native");
        
        // Extract from JAR
        try (InputStream in = Fsr2Native.class.getResourceAsStream("/fsr2/native/" + libName)) {
            if (in == null) {
                // Thrown inside the try, so the catch below logs it and rethrows it.
                throw new UnsatisfiedLinkError("Could not find FSR 2.0 native library in JAR");
            }
            
            File tempDir = Files.createTempDirectory("fsr2").toFile();
            // deleteOnExit removes entries in reverse order of registration. The file registered
            // below is therefore deleted before its directory, which must be empty to be removed.
            tempDir.deleteOnExit();
            File tempFile = new File(tempDir, libName);
            tempFile.deleteOnExit();
            
            // Copy to temp file
            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            
            // Load library
            System.load(tempFile.getAbsolutePath());
            libraryLoaded = true;
            System.out.println("Successfully loaded FSR 2.0 native library from JAR");
        } catch (IOException e) {
            // Turns an I/O failure into the same error type the loaders report. The sibling catch
            // below does not see errors thrown here, so this path is not logged.
            throw new UnsatisfiedLinkError("Failed to extract FSR 2.0 native library: " + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            System.err.println("Failed to load FSR 2.0 native library: " + e.getMessage());
            throw e;
        }
    }

    // Native methods
    private native long nCreateContext(int maxWidth, int maxHeight);
    /**
     * A context handle of 0 means none. init treats 0 from nCreateContext as failure.
     */
    private native void nDestroyContext(long context);
    private native void nResize(long context, int renderWidth, int renderHeight, int displayWidth, int displayHeight);
    private native void nDispatch(long context, int colorTexture, int depthTexture, 
                                 int velocityTexture, int outputTexture, float sharpness, int frameIndex);
    
    // Quality modes
    public enum QualityMode {
        /**
         * Each scale is about the reciprocal of the per-axis factor in the name, e.g. 1/1.5 ≈
         * 0.67.
         */
        ULTRA_QUALITY(0.77f, "Ultra Quality (1.3x)"),
        QUALITY(0.67f, "Quality (1.5x)"),
        BALANCED(0.59f, "Balanced (1.7x)"),
        PERFORMANCE(0.5f, "Performance (2.0x)");
        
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
    
    // Instance variables
    private long context;
    private boolean initialized = false;
    /**
     * -1 marks a GL name that is not created yet or is already deleted; close() checks for it.
     */
    private int colorTexture = -1;
    private int depthTexture = -1;
    private int velocityTexture = -1;
    private int outputTexture = -1;
    private int framebuffer = -1;
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int renderWidth = 0;
    private int renderHeight = 0;
    private QualityMode qualityMode = QualityMode.QUALITY;
    private float sharpness = 0.8f;
    private boolean sharpeningEnabled = true;
    private int frameIndex = 0;
    
    // Static initializer to load the native library
    static {
        // Runs on first use of the class, before any of its methods. Every UnsatisfiedLinkError is
        // logged and rethrown, so a failed load fails class initialization, and later uses of the
        // class throw NoClassDefFoundError.
        try {
            // First try to load the library using our custom loader
            loadNativeLibrary();
            // Matches any os.name containing "win". Every other platform loads from
            // java.library.path, unless the library was already loaded from the jar.
            String os = System.getProperty("os.name").toLowerCase();
            String libName = "fsr2_native";
            if (os.contains("win")) {
                // Extract the DLL from the JAR to a temporary location
                String resourcePath = "/fsr2/native/" + libName + ".dll";
                try (InputStream in = Fsr2Native.class.getResourceAsStream(resourcePath)) {
                    if (in == null) {
                        throw new UnsatisfiedLinkError("Could not find native library: " + resourcePath);
                    }
                    
                    // Create temp directory for the DLL
                    File tempDir = Files.createTempDirectory("fsr2_native").toFile();
                    tempDir.deleteOnExit();
                    File tempLib = new File(tempDir, libName + ".dll");
                    tempLib.deleteOnExit();
                    
                    // Copy the DLL to the temp directory
                    try (FileOutputStream out = new FileOutputStream(tempLib)) {
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                    }
                    
                    // Load the library from the temp directory
                    System.load(tempLib.getAbsolutePath());
                } catch (IOException e) {
                    throw new UnsatisfiedLinkError("Failed to load native library: " + e.getMessage());
                }
            } else if (!libraryLoaded) {
                // For other platforms, try to load from java.library.path
                System.loadLibrary(libName);
            }
        } catch (UnsatisfiedLinkError e) {
            System.err.println("Failed to load FSR 2.0 native library. FSR 2.0 will be disabled.");
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Initializes the FSR 2.0 context
     */
    public void init() {
        // A second call does nothing. If any step throws, initialized stays false and the handles
        // already created remain; close() releases them.
        if (initialized) return;
        
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Initialize FSR 2.0 context
            context = nCreateContext(3840, 2160); // 4K max resolution
            if (context == 0) {
                throw new RuntimeException("Failed to create FSR 2.0 context");
            }
            
            // Create textures and framebuffer
            createTextures();
            createFramebuffer();
            
            initialized = true;
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize FSR 2.0", e);
        }
    }
    
    /**
     * Starts a new frame
     * @param displayWidth Current screen width
     * @param displayHeight Current screen height
     */
    public void beginRender(int displayWidth, int displayHeight) {
        if (!initialized) return;
        
        // Update dimensions if needed
        if (this.displayWidth != displayWidth || this.displayHeight != displayHeight) {
            this.displayWidth = displayWidth;
            this.displayHeight = displayHeight;
            updateDimensions();
        }
        
        // Bind framebuffer
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        // The viewport uses the render size because the bound attachments are render-sized.
        GL30.glViewport(0, 0, renderWidth, renderHeight);
        GL30.glClearColor(0, 0, 0, 0);
        GL30.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }
    
    /**
     * Applies FSR 2.0 to the rendered frame
     */
    public void endRender() {
        if (!initialized) return;
        
        // Bind the default framebuffer
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GL30.glViewport(0, 0, displayWidth, displayHeight);
        
        // Apply FSR 2.0
        nDispatch(context, colorTexture, depthTexture, velocityTexture, outputTexture, 
                 (sharpeningEnabled ? sharpness : 0.0f), frameIndex);
        
        // Advance the frame index
        frameIndex++;
    }
    
    /**
     * Sets the quality preset
     * @param mode Quality mode
     */
    public void setQualityMode(QualityMode mode) {
        // mode must not be null: once a display size is set, updateDimensions calls getScale on
        // it. A changed mode reallocates the textures at the new render size.
        if (qualityMode != mode) {
            qualityMode = mode;
            updateDimensions();
        }
    }
    
    /**
     * Sets the sharpening level (0.0 to 1.0)
     * @param enabled Whether to enable sharpening
     * @param sharpness Sharpness level (0.0 to 1.0)
     */
    public void setSharpening(boolean enabled, float sharpness) {
        this.sharpeningEnabled = enabled;
        // Clamps to [0, 1]. NaN passes through unchanged, since Math.min and Math.max return NaN
        // for it.
        this.sharpness = Math.max(0.0f, Math.min(1.0f, sharpness));
    }
    
    /**
     * Cleans up resources
     */
    public void close() {
        // Destroy the FSR 2.0 context
        if (context != 0) {
            // Each handle is reset to its sentinel after release, so a second close() releases
            // nothing twice.
            nDestroyContext(context);
            context = 0;
        }
        
        // Delete textures and framebuffer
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
        
        initialized = false;
    }
    
    /**
     * Updates internal dimensions based on the current display size and quality mode
     */
    private void updateDimensions() {
        // Returns before anything is stored while no display size is known, e.g. when
        // setQualityMode runs before the first beginRender.
        if (displayWidth <= 0 || displayHeight <= 0) return;
        
        // Calculate render resolution based on quality mode
        renderWidth = (int)(displayWidth * qualityMode.getScale());
        renderHeight = (int)(displayHeight * qualityMode.getScale());
        
        // Round down to even numbers
        renderWidth = renderWidth & ~1;
        renderHeight = renderHeight & ~1;
        
        // Update FSR 2.0 with new dimensions
        if (context != 0) {
            // The native side is resized before the textures are reallocated. The context is 0
            // after close().
            nResize(context, renderWidth, renderHeight, displayWidth, displayHeight);
        }
        
        // Update textures with new dimensions
        updateTextures();
    }
    
    /**
     * Creates the necessary textures for FSR 2.0
     */
    private void createTextures() {
        // Color texture (RGBA8)
        colorTexture = GL30.glGenTextures();
        GL30.glBindTexture(GL11.GL_TEXTURE_2D, colorTexture);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        // 1x1 until beginRender brings a display size, so the framebuffer is complete at init.
        GL30.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA8, 1, 1, 0, GL30.GL_RGBA, GL30.GL_UNSIGNED_BYTE, 0L);
        
        // Depth texture (Depth32F)
        depthTexture = GL30.glGenTextures();
        GL30.glBindTexture(GL11.GL_TEXTURE_2D, depthTexture);
        // Nearest filtering so depth samples are never blended between texels.
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT32F, 1, 1, 0, GL30.GL_DEPTH_COMPONENT, GL30.GL_FLOAT, 0L);
        
        // Velocity texture (RG16F)
        velocityTexture = GL30.glGenTextures();
        GL30.glBindTexture(GL11.GL_TEXTURE_2D, velocityTexture);
        // Nearest filtering so motion vectors are never interpolated between texels.
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        
        // Output texture (RGBA8)
        outputTexture = GL30.glGenTextures();
        GL30.glBindTexture(GL11.GL_TEXTURE_2D, outputTexture);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL30.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        
        // Update texture dimensions
        updateTextures();
    }
    
    /**
     * Updates texture dimensions when resolution changes
     */
    private void updateTextures() {
        // Any zero size skips allocation and leaves the previous storage in place.
        if (renderWidth <= 0 || renderHeight <= 0 || displayWidth <= 0 || displayHeight <= 0) return;
        
        // Color texture (RGBA8)
        GL30.glBindTexture(GL11.GL_TEXTURE_2D, colorTexture);
        GL30.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA8, renderWidth, renderHeight, 0, 
                         GL30.GL_RGBA, GL30.GL_UNSIGNED_BYTE, 0L);
        
        // Depth texture (Depth32F)
        GL30.glBindTexture(GL11.GL_TEXTURE_2D, depthTexture);
        GL30.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT32F, renderWidth, renderHeight, 0, 
                         GL30.GL_DEPTH_COMPONENT, GL30.GL_FLOAT, 0L);
        
        // Velocity texture (RG16F)
        GL30.glBindTexture(GL11.GL_TEXTURE_2D, velocityTexture);
        GL30.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RG16F, renderWidth, renderHeight, 0, 
                         GL30.GL_RG, GL30.GL_FLOAT, 0L);
        
        // Output texture (RGBA8 - same as color)
        GL30.glBindTexture(GL11.GL_TEXTURE_2D, outputTexture);
        GL30.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA8, displayWidth, displayHeight, 0, 
                         GL30.GL_RGBA, GL30.GL_UNSIGNED_BYTE, 0L);
    }
    
    /**
     * Creates the framebuffer for rendering
     */
    private void createFramebuffer() {
        // Create and bind framebuffer
        framebuffer = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        
        // Attach color texture
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, 
                                   GL11.GL_TEXTURE_2D, colorTexture, 0);
        
        // Attach depth texture
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, 
                                   GL11.GL_TEXTURE_2D, depthTexture, 0);
        
        // Check framebuffer status
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        // The status is reported as the raw GL enum value.
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer is not complete: " + status);
        }
        
        // Unbind framebuffer
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }
}
