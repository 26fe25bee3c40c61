// Stand-in for Palladium's PackRenderLayerManager: only the members un_origin calls.
package net.threetag.palladium.client.renderer.renderlayer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public class PackRenderLayerManager {
    public static final Map<ResourceLocation, RenderTypeFunction> RENDER_TYPES = new LinkedHashMap<>();

    public static void registerRenderType(ResourceLocation id, RenderTypeFunction function) {
        RENDER_TYPES.put(id, function);
    }

    @FunctionalInterface
    public interface RenderTypeFunction {
        VertexConsumer createVertexConsumer(MultiBufferSource buffer, ResourceLocation texture, boolean glint);
    }
}
