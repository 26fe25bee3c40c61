// Stand-in for Forge's DeferredRegister: only the members un_origin calls.
package net.minecraftforge.registries;

public class DeferredRegister<T> {}
