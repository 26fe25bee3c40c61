// Stand-in for Minecraft's EntityRenderDispatcher: only the members un_origin calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

/** Holds the built renderers: one per entity type, and the player renderers by skin type. */
public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public final Map<String, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    public Quaternionf cameraOrientation = new Quaternionf();
    /** Builds a plain renderer for a vanilla living type the first time one is drawn, or null (the loader sets it). */
    public Function<EntityType<?>, EntityRenderer<?>> vanillaLiving = type -> null;

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) playerRenderers.get("default");
        EntityRenderer<?> renderer = renderers.get(entity.m_6095_());
        if (renderer == null && entity instanceof LivingEntity && (renderer = vanillaLiving.apply(entity.m_6095_())) != null) {
            renderers.put(entity.m_6095_(), renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    /** cameraOrientation */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }
}
