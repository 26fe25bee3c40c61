/*
 * Defines a block that hurts what touches it. A projectile is removed and its living shooter takes
 * 6.0 damage, any other living entity takes 2.0, and a player who hits the block takes damage
 * equal to their own f_22281_ attribute. A player with the entity tag un_origin.barrier_active
 * escapes all of this damage, so that tag is the one piece of state the methods share. Each damage
 * path does nothing when level.m_5776_() is true, and every path uses the damage source from
 * m_269264_(). The remaining overrides return fixed values.
 */
package com.fenveto.unorigin.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BarrierBlock extends Block {

    public BarrierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.m_5776_()) return;

        // Projectiles are destroyed and their shooter takes the damage, unless the shooter owns an active barrier
        if (entity instanceof Projectile proj) {
            // The owner may be null or not living; instanceof then fails, nobody is hurt, and the
            // projectile is still removed below.
            Entity shooter = proj.m_19749_();
            if (shooter instanceof LivingEntity shooterEntity) {
                if (!(shooterEntity instanceof Player player && player.m_19880_().contains("un_origin.barrier_active"))) {
                    shooterEntity.m_6469_(level.m_269111_().m_269264_(), 6.0F);
                }
            }
            // Removal and the early return apply to every projectile, so none of them reaches the
            // 2.0 contact damage below.
            proj.m_146870_();
            return;
        }

        if (entity instanceof LivingEntity living) {
            // This is the same tag test used for shooters, so one tag covers contact, projectiles
            // and punches alike.
            if (entity instanceof Player player && player.m_19880_().contains("un_origin.barrier_active")) return;
            living.m_6469_(level.m_269111_().m_269264_(), 2.0F);
        }
    }

    // Punching the barrier hurts the attacker by their own attack damage
    @Override
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {
        if (level.m_5776_()) return;
        if (player.m_19880_().contains("un_origin.barrier_active")) return;

        double force = player.m_21133_(Attributes.f_22281_);
        // A zero or negative attribute value skips the call, so only a positive amount is ever
        // passed to m_6469_.
        if (force <= 0) return;

        player.m_6469_(level.m_269111_().m_269264_(), (float) force);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both shape methods return Shapes.m_83144_(), so the collision shape and the outline
        // shape are always the same.
        return Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }
}
