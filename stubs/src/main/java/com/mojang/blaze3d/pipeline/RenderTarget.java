// Stand-in for Minecraft 1.20.1's abstract RenderTarget: a GL framebuffer with an RGBA8 colour texture and an optional depth texture.
package com.mojang.blaze3d.pipeline;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public abstract class RenderTarget {
    public final boolean useDepth;
    public int f_83915_;
    public int f_83916_;
    public int f_83920_ = -1;
    public int colorTexture = -1;
    public int depthTexture = -1;
    private final float[] clearColor = {1.0F, 1.0F, 1.0F, 0.0F};

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    // Creates the framebuffer and its textures at the given size, clears them and unbinds.
    public void m_83950_(int width, int height, boolean clearError) {
        // clearError is never read in this stub. In Minecraft it is passed on to the clear that
        // ends setup, which then checks for a GL error.
        int max = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
        if (width <= 0 || height <= 0 || width > max || height > max) {
            throw new IllegalArgumentException("Render target size out of bounds: " + width + "x" + height);
        }
        f_83915_ = width;
        f_83916_ = height;
        colorTexture = createTexture(GL11.GL_LINEAR, GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        if (useDepth) {
            depthTexture = createTexture(GL11.GL_NEAREST, GL14.GL_DEPTH_COMPONENT24, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_INT);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

        f_83920_ = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTexture, 0);
        if (useDepth) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTexture, 0);
        }
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            m_83930_();
            throw new IllegalStateException("Framebuffer is not complete: 0x" + Integer.toHexString(status));
        }
        GL11.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GL11.glClearDepth(1.0);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | (useDepth ? GL11.GL_DEPTH_BUFFER_BIT : 0));
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    private int createTexture(int filter, int internalFormat, int format, int type) {
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, f_83915_, f_83916_, 0, format, type, (ByteBuffer) null);
        return texture;
    }

    // Resizes: frees what exists, then creates again through the (overridable) m_83950_.
    public void m_83941_(int width, int height, boolean clearError) {
        m_83930_();
        m_83950_(width, height, clearError);
    }

    public void m_83931_(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    // Frees the framebuffer and its textures; safe to call when nothing exists.
    public void m_83930_() {
        if (f_83920_ > -1) {
            GL30.glDeleteFramebuffers(f_83920_);
            f_83920_ = -1;
        }
        if (colorTexture > -1) {
            GL11.glDeleteTextures(colorTexture);
            colorTexture = -1;
        }
        if (depthTexture > -1) {
            GL11.glDeleteTextures(depthTexture);
            depthTexture = -1;
        }
    }

    public void m_83947_(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        if (setViewport) {
            GL11.glViewport(0, 0, f_83915_, f_83916_);
        }
    }

    // bindRead: binds the colour texture for sampling; no framebuffer.
    public void m_83956_() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTexture);
    }
}
