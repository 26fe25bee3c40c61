// Stand-in for Palladium's ITextureVariable: only the members un_origin calls.
package net.threetag.palladium.client.dynamictexture.variable;

public interface ITextureVariable {}
