/*
 * Implements a machine that restores a player whose ability is switched off by the entity tag
 * un_origin.power_disabled. Right-clicking without that tag only shows a status message. With the
 * tag, the machine removes it, sets the un_origin.disable_timer score to 0 and
 * un_origin.spectre_grace to 6000, and removes the un_origin.scaling_applied tag. Two sounds and a
 * chat message then confirm the restore. FACING is set on placement in the same way as in the
 * conversion machine.
 */
package com.fenveto.unorigin.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.scores.Objective;

public class RecoveryMachineBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public RecoveryMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        // Unlike the conversion machine there is no main-hand check, so the restore runs from an
        // interaction with either hand.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;

        boolean disabled = serverPlayer.m_19880_().contains("un_origin.power_disabled");
        if (!disabled) {
            serverPlayer.m_5661_(Component.m_237113_("§7The machine hums quietly. Your ability is intact."), true);
            return InteractionResult.SUCCESS;
        }

        // Clear the disable timer and grant a grace period
        serverPlayer.m_20137_("un_origin.power_disabled");
        // The tag is removed before this block, so a scoreboard failure still leaves the player
        // restored. Each objective is updated only if it exists.
        try {
            ServerScoreboard scoreboard = serverPlayer.f_8924_.m_129896_();
            Objective t = scoreboard.m_83477_("un_origin.disable_timer");
            if (t != null) scoreboard.m_83471_(serverPlayer.m_7755_().getString(), t).m_83402_(0);
            Objective g = scoreboard.m_83477_("un_origin.spectre_grace");
            // 6000 is written as an absolute value, replacing any grace left over rather than
            // adding to it.
            if (g != null) scoreboard.m_83471_(serverPlayer.m_7755_().getString(), g).m_83402_(6000);
        } catch (Exception ignored) {}

        serverPlayer.m_20137_("un_origin.scaling_applied");

        level.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 1.0F, 0.8F);
        level.m_5594_(null, pos, SoundEvents.f_11736_, SoundSource.BLOCKS, 0.7F, 1.2F);
        serverPlayer.m_213846_(Component.m_237113_("§b[Recovery Machine] §fYour ability has been restored."));

        return InteractionResult.SUCCESS;
    }
}
