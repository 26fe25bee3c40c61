// Stand-in for Mojang's PoseStack: only the members un_origin calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {}
