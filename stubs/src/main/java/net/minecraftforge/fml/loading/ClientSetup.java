// Stand-in for Forge's client loading: posts the client mod-bus events and keeps what the mod registers in them.
package net.minecraftforge.fml.loading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientSetup {
    public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new LinkedHashMap<>();
    public static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();
    /** The HUD overlays by id, and the order they draw in. */
    public static final Map<ResourceLocation, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();
    public static final List<ResourceLocation> OVERLAY_ORDER = new ArrayList<>();
    public static final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> PARTICLES = new LinkedHashMap<>();
    public static final Map<Block, BlockColor> BLOCK_COLORS = new LinkedHashMap<>();

    /** Layer definitions, renderers (built into the dispatcher), player layers, overlays, particles, colours, client set-up. */
    static void run() {
        Minecraft mc = Minecraft.m_91087_();
        ModLoader.postModBus(new EntityRenderersEvent.RegisterLayerDefinitions(LAYERS));
        Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();
        LAYERS.forEach((k, v) -> roots.put(k, v.get()));
        EntityModelSet models = new EntityModelSet(roots);
        ModLoader.postModBus(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(dispatcher, new ItemRenderer(), models, mc.f_91062_);
        RENDERERS.forEach((type, provider) -> {
            // A renderer that fails to build is logged and skipped, whereas Minecraft throws and
            // stops loading.
            try {
                dispatcher.renderers.put(type, provider.m_174009_(context));
            } catch (RuntimeException e) {
                System.err.println("[Loader] no renderer for " + type + ": " + e);
            }
        });
        dispatcher.vanillaLiving = type -> vanillaRenderer(context, ForgeRegistries.ENTITY_TYPES.getKey(type));
        dispatcher.playerRenderers.put("default", new PlayerRenderer(context, false));
        dispatcher.playerRenderers.put("slim", new PlayerRenderer(context, true));
        ModLoader.postModBus(new EntityRenderersEvent.AddLayers(dispatcher.playerRenderers, models));
        // The overlay map and order start empty, so only the mod's overlays draw; Forge's event
        // also holds the vanilla HUD overlays for mods to order around.
        ModLoader.postModBus(new RegisterGuiOverlaysEvent(OVERLAYS, OVERLAY_ORDER));
        ModLoader.postModBus(new RegisterParticleProvidersEvent(PARTICLES));
        ModLoader.postModBus(new RegisterColorHandlersEvent.Block(BLOCK_COLORS));
        ModLoader.postModBus(new FMLClientSetupEvent());
    }

    /** Vanilla mobs (zombie...) drawn as a plain humanoid with their texture, so the mod's render events see them. */
    private static LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> vanillaRenderer(EntityRendererProvider.Context context, ResourceLocation id) {
        if (id == null || !id.m_135827_().equals("minecraft")) return null;
        return new LivingEntityRenderer<>(context, new HumanoidModel<>(context.m_174023_(new ModelLayerLocation(id, "main"))), 0.5f) {
            @Override
            public ResourceLocation m_5478_(LivingEntity entity) {
                return new ResourceLocation("minecraft", "textures/entity/" + id.m_135815_() + ".png");
            }
        };
    }
}
