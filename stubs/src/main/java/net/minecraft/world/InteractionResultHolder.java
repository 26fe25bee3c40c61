// Stand-in for Minecraft's InteractionResultHolder: only the members un_origin calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {}
