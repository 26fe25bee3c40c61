/*
 * Defines a fuelled field block whose fuel lives in a SuppressionFieldBlockEntity. The block
 * creates that entity and hands its server-side ticking to SuppressionFieldBlockEntity.serverTick.
 * On right-click it either adds fuel from a held Deamplifier or reports the fuel remaining. Fuel
 * is counted in ticks and shown as minutes and seconds by fmt. The LIT property starts as false.
 */
package com.fenveto.unorigin.block;

import com.fenveto.unorigin.init.ModBlockEntities;
import com.fenveto.unorigin.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public class SuppressionFieldBlock extends Block implements EntityBlock {

    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    public SuppressionFieldBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SuppressionFieldBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned on the client, so the entity ticks only in server levels.
        if (level.m_5776_()) return null;
        // The type check guards the cast below; any other block entity type gets no ticker.
        if (type != ModBlockEntities.SUPPRESSION_FIELD.get()) return null;
        return (lvl, pos, s, be) -> SuppressionFieldBlockEntity.serverTick(lvl, pos, s, (SuppressionFieldBlockEntity) be);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        // Without a matching block entity at pos, the click passes and nothing happens.
        if (!(level.m_7702_(pos) instanceof SuppressionFieldBlockEntity be)) return InteractionResult.PASS;

        ItemStack held = serverPlayer.m_21205_();

        if (held.m_150930_(ModItems.DEAMPLIFIER.get())) {
            // Checked before adding, so the first sound plays only when fuel goes from zero to
            // positive.
            boolean wasEmpty = be.getFuel() <= 0;
            // A false result means the reservoir is full, and the Deamplifier is then kept.
            if (!be.addFuel()) {
                serverPlayer.m_5661_(Component.m_237113_("§7The reservoir is full."), true);
                return InteractionResult.SUCCESS;
            }
            // One item is consumed only after the fuel was accepted.
            held.m_41774_(1);

            serverPlayer.m_5661_(Component.m_237113_("§bField fueled §7- " + fmt(be.getFuel()) + " of suppression stored."), true);

            if (wasEmpty) {
                level.m_5594_(null, pos, SoundEvents.f_11767_, SoundSource.BLOCKS, 1.0F, 0.9F);
            } else {
                level.m_5594_(null, pos, SoundEvents.f_11871_, SoundSource.BLOCKS, 0.7F, 0.7F);
            }
            return InteractionResult.SUCCESS;
        }

        // This status message covers any other item or an empty hand; the radius shown is fixed
        // text.
        if (be.getFuel() > 0) {
            serverPlayer.m_5661_(Component.m_237113_("§bSuppressing §7(50 block radius) - " + fmt(be.getFuel()) + " remaining."), true);
        } else {
            serverPlayer.m_5661_(Component.m_237113_("§7Unfueled. Insert Deamplifiers to power the field."), true);
        }
        return InteractionResult.SUCCESS;
    }

    // Formats a tick count as minutes:seconds
    private static String fmt(int ticks) {
        // Integer division drops leftover ticks; for example, 3725 ticks give 186 seconds and show
        // as 3:06.
        int secs = ticks / 20;
        // %02d pads only the seconds, and minutes are not wrapped into hours, so 72000 ticks show
        // as 60:00.
        return (secs / 60) + ":" + String.format("%02d", secs % 60);
    }
}
