// Stand-in for Palladium's ITextureVariable: only the members un_origin calls.
package net.threetag.palladium.client.dynamictexture.variable;

import net.threetag.palladium.util.context.DataContext;

public interface ITextureVariable {
    Object get(DataContext context);
}
