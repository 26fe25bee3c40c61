// Stand-in for Minecraft's SavedData: only the members un_origin calls.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {}
