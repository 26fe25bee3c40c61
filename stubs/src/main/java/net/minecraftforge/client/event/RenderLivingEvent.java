// Stand-in for Forge's RenderLivingEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

/** Posted around drawing a living entity; cancelling Pre skips the draw. */
public class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends net.minecraftforge.eventbus.api.Event {
    private final LivingEntity entity;
    private final LivingEntityRenderer<T, M> renderer;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;

    public RenderLivingEvent(LivingEntity entity, LivingEntityRenderer<T, M> renderer, PoseStack poseStack, MultiBufferSource multiBufferSource) {
        this.entity = entity;
        this.renderer = renderer;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public LivingEntityRenderer<T, M> getRenderer() {
        return renderer;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Pre(LivingEntity entity, LivingEntityRenderer<T, M> renderer, PoseStack poseStack, MultiBufferSource buffers) {
            super(entity, renderer, poseStack, buffers);
        }
    }

    public static class Post<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Post(LivingEntity entity, LivingEntityRenderer<T, M> renderer, PoseStack poseStack, MultiBufferSource buffers) {
            super(entity, renderer, poseStack, buffers);
        }
    }
}
