// Stand-in for Minecraft's SynchedEntityData: only the members un_origin calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {}
