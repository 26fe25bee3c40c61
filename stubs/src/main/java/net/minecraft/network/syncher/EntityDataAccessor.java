// Stand-in for Minecraft's EntityDataAccessor: only the members un_origin calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {}
