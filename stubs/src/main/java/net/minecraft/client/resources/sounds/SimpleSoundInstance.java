// Stand-in for Minecraft's SimpleSoundInstance: only the members un_origin calls.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance extends AbstractSoundInstance {}
