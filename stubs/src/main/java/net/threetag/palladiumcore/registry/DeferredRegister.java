// Stand-in for PalladiumCore's DeferredRegister: only the members un_origin calls.
package net.threetag.palladiumcore.registry;

public class DeferredRegister<T> {}
