// Stand-in for Palladium's ITextureVariableSerializer: only the members un_origin calls.
package net.threetag.palladium.client.dynamictexture.variable;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.documentation.JsonDocumentationBuilder;

public interface ITextureVariableSerializer {
    ITextureVariable parse(JsonObject json);

    ResourceLocation getId();

    void addDocumentationFields(JsonDocumentationBuilder builder);

    String getDocumentationDescription();
}
