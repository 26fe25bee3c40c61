// Stand-in for Forge's RegisterParticleProvidersEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class RegisterParticleProvidersEvent extends net.minecraftforge.eventbus.api.Event {}
