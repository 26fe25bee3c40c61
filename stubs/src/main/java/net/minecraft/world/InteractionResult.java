// Stand-in for Minecraft's InteractionResult: only the members un_origin calls.
package net.minecraft.world;

public enum InteractionResult {}
