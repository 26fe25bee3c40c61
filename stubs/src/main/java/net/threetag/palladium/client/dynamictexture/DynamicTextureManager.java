// Stand-in for Palladium's DynamicTextureManager: only the members un_origin calls.
package net.threetag.palladium.client.dynamictexture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.client.dynamictexture.variable.ITextureVariableSerializer;

public class DynamicTextureManager {
    public static final Map<ResourceLocation, ITextureVariableSerializer> VARIABLE_SERIALIZERS = new LinkedHashMap<>();

    public static void registerVariable(ITextureVariableSerializer serializer) {
        VARIABLE_SERIALIZERS.put(serializer.getId(), serializer);
    }
}
