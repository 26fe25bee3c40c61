// Stand-in for Mojang's RenderSystem: only the members un_origin calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {}
