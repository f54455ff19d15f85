// Stand-in for Minecraft 1.20.1's PostPass: one program drawn from an in target into an out target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    private final RenderTarget inTarget;
    private final RenderTarget outTarget;

    public PostPass(EffectInstance effect, RenderTarget inTarget, RenderTarget outTarget) {
        this.effect = effect;
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    public EffectInstance m_110074_() {
        return effect;
    }

    // Draws the full-screen quad (a VAO of 4 triangle-strip vertices) into the out target.
    public void process(int quadVao) {
        setSize("InSize", inTarget);
        setSize("OutSize", outTarget);
        outTarget.m_83947_(true);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, inTarget.colorTexture);
        effect.apply();
        GL30.glBindVertexArray(quadVao);
        GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
        GL30.glBindVertexArray(0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    private void setSize(String name, RenderTarget target) {
        effect.m_108960_(name).m_7971_(target.f_83915_, target.f_83916_);
    }

    @Override
    public void close() {
        effect.close();
    }
}
