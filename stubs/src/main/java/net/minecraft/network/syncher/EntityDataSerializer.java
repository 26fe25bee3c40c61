// Stand-in for Minecraft's EntityDataSerializer: only the members un_origin calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
