// Stand-in for Mojang's VertexConsumer: only the members un_origin calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {}
