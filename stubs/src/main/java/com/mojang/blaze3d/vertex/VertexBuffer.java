// Stand-in for Minecraft 1.20.1's VertexBuffer (plain: tells whether it was closed).
package com.mojang.blaze3d.vertex;

public class VertexBuffer implements AutoCloseable {
    public enum Usage {
        STATIC,
        DYNAMIC
    }

    private boolean closed;

    public VertexBuffer(Usage usage) {
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
