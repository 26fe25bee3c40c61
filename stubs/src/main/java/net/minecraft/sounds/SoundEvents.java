// Stand-in for Minecraft's SoundEvents: only the members un_origin calls.
package net.minecraft.sounds;

public class SoundEvents {}
