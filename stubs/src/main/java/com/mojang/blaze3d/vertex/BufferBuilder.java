// Stand-in for Mojang's BufferBuilder: a VertexConsumer that counts the vertices it gets.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public int vertices;
    public double lastX, lastY, lastZ;
    public int lastColor = -1;

    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        lastX = x;
        lastY = y;
        lastZ = z;
        return this;
    }

    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
        lastColor = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
        return this;
    }

    /**
     * Ignores uv, overlay, light and normal, which the real BufferBuilder writes into its buffer.
     */
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }

    @Override public VertexConsumer m_86008_(int overlay) { return this; }

    @Override public VertexConsumer m_85969_(int light) { return this; }

    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }

    @Override public void m_5752_() { vertices++; }
}
