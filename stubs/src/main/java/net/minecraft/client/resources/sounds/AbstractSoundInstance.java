// Stand-in for Minecraft's AbstractSoundInstance: only the members un_origin calls.
package net.minecraft.client.resources.sounds;

public abstract class AbstractSoundInstance implements SoundInstance {}
