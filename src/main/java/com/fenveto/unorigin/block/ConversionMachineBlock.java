/*
 * Implements a machine that players right-click with a blood syringe to gain abilities, which are
 * stored as entity tags and scoreboard scores. A plain sample passes through a chain of refusals.
 * If every check passes, it is consumed for a 5% chance to add an un_origin.syn.<name> tag and
 * raise un_origin.syn_count. An amplified sample goes to handleEnhancement, which checks for an
 * existing enhanced power, the natural ability tag, the synthetic count and mastery, then rescales
 * stats and grants an enhanced power by command. An empty hand lists the synthetic abilities held
 * as clickable removal commands. All scoreboard reads and writes go through score and setScore.
 */
package com.fenveto.unorigin.block;

import com.fenveto.unorigin.init.ModItems;

import java.util.Arrays;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.threetag.palladium.power.PowerManager;

import org.joml.Vector3f;

public class ConversionMachineBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Only these names appear in the purge menu. Conversion accepts only these names, so every
     * synthetic tag it adds is offered for removal.
     */
    private static final String[] SYN_POOL = {"speed", "regeneration", "flame_claw", "lightning"};
    private static final Vector3f SYN_DUST = new Vector3f(0.25F, 0.15F, 0.85F);

    public ConversionMachineBlock(BlockBehaviour.Properties properties) {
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
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        // Off-hand interactions pass without any effect; only the main hand is handled.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ServerLevel serverLevel = (ServerLevel) level;
        ItemStack held = serverPlayer.m_21205_();

        if (held.m_150930_(ModItems.SYRINGE_BLOOD.get())) {
            // A missing tag compound yields an empty name, which is treated the same as an empty
            // un_origin_blood string.
            String shortName = held.m_41783_() != null ? held.m_41783_().m_128461_("un_origin_blood") : "";
            if (shortName.isEmpty()) {
                serverPlayer.m_5661_(Component.m_237113_("§7The sample is inert."), true);
                return InteractionResult.SUCCESS;
            }

            // The compound is known to be non-null here, because a null compound would have
            // produced an empty name and returned above.
            boolean amplified = held.m_41783_().m_128471_("un_origin_amplified");

            // Amplified samples skip every check below, including the aura, pool and count checks,
            // and follow the separate rules in handleEnhancement instead.
            if (amplified) {
                handleEnhancement(serverPlayer, serverLevel, pos, held, shortName);
                return InteractionResult.SUCCESS;
            }

            if (serverPlayer.m_19880_().contains("un_origin.has.aura_manipulation")) {
                serverPlayer.m_5661_(Component.m_237113_("§cYour aura devours the synthetic sequence before it can bind."), true);
                return InteractionResult.SUCCESS;
            }

            // These two names would also fail the SYN_POOL check below; checking them first gives
            // them their own message.
            if (shortName.equals("hypnosis") || shortName.equals("nightmare")) {
                serverPlayer.m_5661_(Component.m_237113_("§cThe mind does not survive conversion."), true);
                return InteractionResult.SUCCESS;
            }

            if (!Arrays.asList(SYN_POOL).contains(shortName)) {
                serverPlayer.m_5661_(Component.m_237113_("§cThis sample's sequence cannot be converted."), true);
                return InteractionResult.SUCCESS;
            }

            if (serverPlayer.m_19880_().contains("un_origin.syn." + shortName)) {
                serverPlayer.m_5661_(Component.m_237113_("§7Synthetic " + display(shortName) + " is already integrated."), true);
                return InteractionResult.SUCCESS;
            }

            if (serverPlayer.m_19880_().contains("un_origin.has." + shortName)) {
                serverPlayer.m_5661_(Component.m_237113_("§cYour natural ability rejects a synthetic duplicate. §7An amplified sample might bind differently..."), true);
                return InteractionResult.SUCCESS;
            }

            // The cap counts synthetic abilities through the score, not the tags: with
            // un_origin.syn_count at 2 the sample is refused and kept.
            int synCount = score(serverPlayer, "un_origin.syn_count");
            if (synCount >= 2) {
                serverPlayer.m_5661_(Component.m_237113_("§cYour body cannot sustain more than two synthetic abilities."), true);
                return InteractionResult.SUCCESS;
            }

            // The sample is consumed only after every refusal above, so a refused sample stays in
            // hand, while a failed roll below still costs it.
            held.m_41774_(1);

            // The roll succeeds when the random float is below 0.05F, which is about one attempt
            // in twenty for a value uniform on [0,1).
            boolean success = serverPlayer.m_217043_().m_188501_() < 0.05F;
            if (success) {
                serverPlayer.m_20049_("un_origin.syn." + shortName);
                // The score is re-read rather than reusing synCount. If the objective does not
                // exist, setScore writes nothing and the count keeps reading 0.
                setScore(serverPlayer, "un_origin.syn_count", score(serverPlayer, "un_origin.syn_count") + 1);

                serverPlayer.m_213846_(Component.m_237113_("§a✔ Conversion successful §f- Synthetic " + display(shortName) + " integrated."));
                serverLevel.m_8767_(new DustParticleOptions(SYN_DUST, 1.3F),
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5, 40, 0.5, 0.6, 0.5, 0.02);
                serverLevel.m_5594_(null, pos, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0F, 1.3F);
            } else {
                serverPlayer.m_5661_(Component.m_237113_("§c✖ Conversion failed §7- the sample destabilized."), true);
                serverLevel.m_8767_(ParticleTypes.f_123762_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 20, 0.3, 0.4, 0.3, 0.02);
                serverLevel.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.8F, 0.7F);
            }
            return InteractionResult.SUCCESS;
        }

        // Empty hand: list the player's synthetic abilities as clickable purge commands
        if (held.m_41619_()) {
            // A count of zero or less shows the hint instead of the menu, even if un_origin.syn.*
            // tags are present.
            if (score(serverPlayer, "un_origin.syn_count") <= 0) {
                serverPlayer.m_5661_(Component.m_237113_("§7Insert a blood sample to attempt a conversion."), true);
                return InteractionResult.SUCCESS;
            }
            serverPlayer.m_213846_(Component.m_237113_("§7Remove a synthetic ability? Click to purge:"));
            // Entries come from SYN_POOL filtered by tag, so a positive count with no matching
            // tags sends only the header line.
            for (String ability : SYN_POOL) {
                if (!serverPlayer.m_19880_().contains("un_origin.syn." + ability)) continue;
                // Clicking makes the client run this command text, with the ability's short name
                // as the last argument.
                String cmd = "/unorigin synthetic remove " + ability;
                Component line = Component.m_237113_("  [Synthetic " + display(ability) + "]")
                        .m_130938_(style -> style
                                .m_131148_(TextColor.m_131266_(0x8A7BFF))
                                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                        Component.m_237113_("Click to remove this synthetic ability"))));
                serverPlayer.m_213846_(line);
            }
            return InteractionResult.SUCCESS;
        }

        serverPlayer.m_5661_(Component.m_237113_("§7The machine only accepts blood samples."), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * Names that can be enhanced; a natural ability outside this set is refused without using up
     * the sample.
     */
    private static final Set<String> ENH_POOL = Set.of("flame_claw", "lightning", "regeneration", "speed");
    /**
     * Stat names used to build the un_origin.alloc_, un_origin.sp_ and un_origin.pot_ keys that
     * are rescaled on enhancement.
     */
    private static final String[] ENH_STATS = {"power", "speed", "trick", "recovery", "defense"};

    private void handleEnhancement(ServerPlayer serverPlayer, ServerLevel serverLevel,
                                   BlockPos pos, ItemStack held, String shortName) {
        // Look for an already held enhanced power; fall back to the tag if the power system is unavailable
        boolean holdsEnhanced = false;
        try {
            // Only an exception switches to the un_origin.enhanced tag. When no handler is found,
            // ph is null and holdsEnhanced stays false without any tag check.
            var ph = PowerManager.getPowerHandler(serverPlayer).orElse(null);
            Set<ResourceLocation> ids = ph != null ? ph.getPowerHolders().keySet() : null;
            if (ids != null) {
                for (ResourceLocation id : ids) {
                    // Any power in the un_origin namespace whose path ends in _enh counts, not
                    // just the one matching shortName.
                    if (id.m_135827_().equals("un_origin") && id.m_135815_().endsWith("_enh")) {
                        holdsEnhanced = true; break;
                    }
                }
            }
        } catch (Throwable ignored) {
            holdsEnhanced = serverPlayer.m_19880_().contains("un_origin.enhanced");
        }
        if (holdsEnhanced) {
            serverPlayer.m_5661_(Component.m_237113_("§7Your ability is already enhanced."), true);
            return;
        }

        // Lacking the natural ability costs the sample and deals 12.0 damage from the m_269425_
        // source. The later refusals keep the sample.
        if (!serverPlayer.m_19880_().contains("un_origin.has." + shortName)) {
            held.m_41774_(1);
            serverPlayer.m_6469_(serverLevel.m_269111_().m_269425_(), 12.0F);
            serverPlayer.m_5661_(Component.m_237113_("§4The amplified blood rejects your genome violently!"), true);
            serverLevel.m_8767_(ParticleTypes.f_123762_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5, 30, 0.4, 0.5, 0.4, 0.05);
            serverLevel.m_5594_(null, pos, SoundEvents.f_11913_,
                    SoundSource.BLOCKS, 0.7F, 1.6F);
            return;
        }

        if (!ENH_POOL.contains(shortName)) {
            serverPlayer.m_5661_(Component.m_237113_("§cThis power's structure resists enhancement... for now."), true);
            return;
        }

        // Any positive un_origin.syn_count blocks enhancement, and the sample is kept.
        if (score(serverPlayer, "un_origin.syn_count") > 0) {
            serverPlayer.m_5661_(Component.m_237113_("§cSynthetic sequences contaminate the binding. Purge them first."), true);
            return;
        }

        int mastery = score(serverPlayer, "un_origin.mastery");
        // un_origin.mastery must reach 100. A missing objective reads as 0, so it always refuses.
        if (mastery < 100) {
            serverPlayer.m_5661_(Component.m_237113_("§cYour mastery is incomplete (" + mastery + "/100)."), true);
            return;
        }

        held.m_41774_(1);
        // Scale each base stat by 1.5 (excluding allocated points), capped at 100
        for (String stat : ENH_STATS) {
            // Each allocated point accounts for 5 of the stored value, and that part is kept out
            // of the 1.5 scaling.
            int up = score(serverPlayer, "un_origin.alloc_" + stat) * 5;
            String prefix = "un_origin.sp_" + stat + ".";
            String old = null;
            int tenths = -1;
            // Only the first tag with this prefix is used; any others are left in place.
            for (String tag : serverPlayer.m_19880_()) {
                if (tag.startsWith(prefix)) {
                    old = tag;
                    // A suffix that is not an integer leaves tenths at -1. A negative number also
                    // fails the check below, so such a tag is left untouched.
                    try { tenths = Integer.parseInt(tag.substring(prefix.length())); }
                    catch (NumberFormatException ignored) {}
                    break;
                }
            }
            if (old != null && tenths >= 0) {
                serverPlayer.m_20137_(old);
                // Example: tenths 40 with 2 allocated points gives up 10 and base 30, so round(45)
                // + 10 = 55. Tenths 80 with no points gives 120, which is capped to 100.
                int base = Math.max(0, tenths - up);
                serverPlayer.m_20049_(prefix + Math.min(100, Math.round(base * 1.5f) + up));
            }
            String potObj = "un_origin.pot_" + stat;
            // The pot_ score uses the same formula. setScore then clamps the result below at 0 and
            // skips a missing objective.
            int potBase = Math.max(0, score(serverPlayer, potObj) - up);
            setScore(serverPlayer, potObj, Math.min(100, Math.round(potBase * 1.5f) + up));
        }

        // un_origin.enhanced is the tag read by the fallback check above, so a second enhancement
        // is refused even when the power system cannot be queried.
        serverPlayer.m_20049_("un_origin.enhanced");
        serverPlayer.m_20049_("un_origin.enhanced." + shortName);

        // The power itself is granted by running the text command superpower set
        // un_origin:<name>_enh <player>, with the player named by their game profile name.
        serverPlayer.f_8924_.m_129892_().m_230957_(
                serverPlayer.f_8924_.m_129893_().m_81324_(),
                "superpower set un_origin:" + shortName + "_enh " + serverPlayer.m_36316_().getName());

        serverPlayer.m_213846_(Component.m_237113_(
                "§6⭐ ENHANCEMENT COMPLETE §f- Enhanced " + display(shortName) + " awakened. Your base stats surge."));
        serverLevel.m_8767_(new DustParticleOptions(SYN_DUST, 1.6F),
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.4, pos.m_123343_() + 0.5, 70, 0.6, 0.8, 0.6, 0.05);
        serverLevel.m_8767_(ParticleTypes.f_123810_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.4, pos.m_123343_() + 0.5, 30, 0.5, 0.7, 0.5, 0.08);
        serverLevel.m_5594_(null, pos, SoundEvents.f_11739_, SoundSource.BLOCKS, 1.0F, 0.7F);
    }

    /**
     * Gives each of the four pool names its shown form; any other name is returned as is.
     */
    public static String display(String shortName) {
        return switch (shortName) {
            case "speed" -> "Speed";
            case "regeneration" -> "Regeneration";
            case "flame_claw" -> "Flame Claw";
            case "lightning" -> "Lightning";
            default -> shortName;
        };
    }

    /**
     * Reads the score held under the player's m_7755_() string. A missing objective or any
     * exception gives 0, so callers cannot tell an absent score from zero.
     */
    private static int score(ServerPlayer player, String obj) {
        try {
            ServerScoreboard scoreboard = player.f_8924_.m_129896_();
            Objective objective = scoreboard.m_83477_(obj);
            return objective == null ? 0 : scoreboard.m_83471_(player.m_7755_().getString(), objective).m_83400_();
        } catch (Exception e) { return 0; }
    }

    /**
     * Writes a score clamped to at least 0. With a missing objective or an exception nothing is
     * written, and the caller is not told.
     */
    private static void setScore(ServerPlayer player, String obj, int val) {
        try {
            ServerScoreboard scoreboard = player.f_8924_.m_129896_();
            Objective objective = scoreboard.m_83477_(obj);
            if (objective == null) return;
            scoreboard.m_83471_(player.m_7755_().getString(), objective).m_83402_(Math.max(0, val));
        } catch (Exception ignored) {}
    }
}
