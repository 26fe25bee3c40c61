// Stand-in for Minecraft's AbstractTickableSoundInstance: only the members un_origin calls.
package net.minecraft.client.resources.sounds;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {}
