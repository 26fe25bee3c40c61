// Stand-in for Palladium's PackRenderLayerManager: only the members un_origin calls.
package net.threetag.palladium.client.renderer.renderlayer;

public class PackRenderLayerManager {}
