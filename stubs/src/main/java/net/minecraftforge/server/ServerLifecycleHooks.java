// Stand-in for Forge's ServerLifecycleHooks: only the members un_origin calls.
package net.minecraftforge.server;

public class ServerLifecycleHooks {}
