// Stand-in for Forge's IClientItemExtensions: only the members un_origin calls.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {}
