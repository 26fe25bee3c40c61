// Stand-in for Forge's PlaySoundEvent: only the members un_origin calls.
package net.minecraftforge.client.event.sound;

public class PlaySoundEvent extends net.minecraftforge.eventbus.api.Event {}
