// Stand-in for Minecraft's EntityDataSerializers: only the members un_origin calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {}
