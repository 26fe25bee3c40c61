// Stand-in for Minecraft's SoundEvent: only the members un_origin calls.
package net.minecraft.sounds;

public class SoundEvent {}
