// Stand-in for Minecraft's RenderType: only the members un_origin calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named render type, with the texture it binds (none for block layers). */
public record RenderType(String name, ResourceLocation texture) {
    private static final ResourceLocation NONE = new ResourceLocation("minecraft", "none");

    /** translucent (block layer) */
    public static RenderType m_110466_() { return new RenderType("translucent", NONE); }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }

    /** eyes */
    public static RenderType m_110488_(ResourceLocation texture) { return new RenderType("eyes", texture); }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
}
