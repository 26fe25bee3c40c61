// Stand-in for Minecraft's RegistryAccess: only the members un_origin calls.
package net.minecraft.core;

/** The level's view of the registries (the stand-in keeps them in BuiltInRegistries). */
public class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();
}
