// Stand-in for Minecraft's Entity: only the members un_origin calls.
package net.minecraft.world.entity;

public abstract class Entity {}
