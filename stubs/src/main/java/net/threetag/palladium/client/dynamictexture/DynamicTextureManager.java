// Stand-in for Palladium's DynamicTextureManager: only the members un_origin calls.
package net.threetag.palladium.client.dynamictexture;

public class DynamicTextureManager {}
