// Stand-in for Palladium's ITextureVariableSerializer: only the members un_origin calls.
package net.threetag.palladium.client.dynamictexture.variable;

public interface ITextureVariableSerializer {}
