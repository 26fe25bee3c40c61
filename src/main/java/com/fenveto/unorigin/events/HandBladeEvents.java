/*
 * Applies Hand Blade powers on each server player tick from tags on the player. Two fixed-UUID
 * reach modifiers follow the active and form tags. A thrust trigger starts a five-tick lunge that
 * strikes at most one target, and a release trigger spawns a crescent. Thrust state lives in the
 * player's persistent data so it carries across ticks. The hurt handler adds wither to direct
 * melee hits while the form tag is present.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.CrescentEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hand Blade — reach bonuses while active or in form state, a tag-triggered thrust lunge,
 * a tag-triggered crescent release, and wither on direct melee hits in form state.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HandBladeEvents {

    /**
     * Fixed UUIDs let later ticks find and remove the same modifier. Separate ones let both
     * bonuses apply together, for +1.5 total.
     */
    private static final UUID REACH_ACT = UUID.fromString("6a4e91d7-2f83-4b60-95ac-e1d7f8324c69");
    private static final UUID REACH_FORM = UUID.fromString("f2b87c50-9e16-4d43-a725-3c09e8d51b84");

    /**
     * Idempotent: it adds only when the modifier is missing and removes only when it is present,
     * so an existing modifier's amount is never changed.
     */
    private static void ensureReach(ServerPlayer player, UUID id, String name, double amount, boolean active) {
        AttributeInstance attr = player.m_21051_(ForgeMod.ENTITY_REACH.get());
        if (attr == null) return;
        AttributeModifier existing = attr.m_22111_(id);
        if (active && existing == null) attr.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
        else if (!active && existing != null) attr.m_22120_(id);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        CompoundTag pd = player.getPersistentData();
        boolean act = player.m_19880_().contains("un_origin.active.hand_blade");
        boolean form = player.m_19880_().contains("un_origin.active.hand_blade_form");
        ensureReach(player, REACH_ACT, "hand_blade_reach", 0.5, act);
        ensureReach(player, REACH_FORM, "hand_blade_form_reach", 1.0, form);

        // thrust: lunge along look, then hit the best-aligned target once
        if (player.m_19880_().contains("un_origin.hand_thrust_trigger")) {
            player.m_20137_("un_origin.hand_thrust_trigger");
            Vec3 look = player.m_20154_();
            // The look at trigger time is stored so the lunge keeps its heading even if the player
            // turns.
            pd.m_128347_("un_origin_hand_tx", look.f_82479_);
            pd.m_128347_("un_origin_hand_ty", look.f_82480_);
            pd.m_128347_("un_origin_hand_tz", look.f_82481_);
            // The opening burst is 1.6× the look horizontally, with vertical speed at least 0.1,
            // so looking down still lifts the player.
            player.m_20334_(look.f_82479_ * 1.6, Math.max(0.1, look.f_82480_ * 0.6), look.f_82481_ * 1.6);
            player.f_19864_ = true;
            // The window code below runs in this same tick, so counts 5 down to 1 give five lunge
            // steps starting immediately.
            pd.m_128405_("un_origin_hand_thrust", 5);
        }
        int tw = pd.m_128451_("un_origin_hand_thrust");
        if (tw > 0) {
            // The count is decremented before the hit search so a hit can zero it without being
            // overwritten.
            pd.m_128405_("un_origin_hand_thrust", tw - 1);
            double tx = pd.m_128459_("un_origin_hand_tx");
            double ty = pd.m_128459_("un_origin_hand_ty");
            double tz = pd.m_128459_("un_origin_hand_tz");
            // Each step resets velocity to 1.45× the stored direction, with the vertical part
            // floored at −0.2 to limit downward lunges.
            player.m_20334_(tx * 1.45, Math.max(-0.2, ty * 0.9), tz * 1.45);
            player.f_19864_ = true;
            player.f_19789_ = 0;
            level.m_8767_(ParticleTypes.f_123766_, player.m_20185_() + tx * 1.2, player.m_20186_() + 1.0, player.m_20189_() + tz * 1.2, 1, 0.2, 0.2, 0.2, 0.0);
            // Aiming uses the current look, while movement uses the stored one.
            Vec3 look = player.m_20154_();
            List<LivingEntity> hits = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(2.2), e -> e != player && e.m_6084_() && !e.m_7307_(player));
            LivingEntity best = null;
            // Only targets with a dot product above 0.2 (within about 78° of the look) qualify,
            // and the highest wins, e.g. 0.9 beats 0.5.
            double bestDot = 0.2;
            for (LivingEntity e : hits) {
                // Measures from the eye to the target's mid-height.
                Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(player.m_146892_()).m_82541_();
                double dot = to.m_82526_(look);
                if (dot > bestDot) { bestDot = dot; best = e; }
            }
            if (best != null) {
                // Zeroing the window ends the lunge, so each thrust strikes at most one target.
                pd.m_128405_("un_origin_hand_thrust", 0);
                best.m_6469_(player.m_269291_().m_269075_(player), 9.0F);
                // Wither for 100 ticks, then a second effect at amplifier 1 for 60 ticks.
                best.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 0, false, true));
                best.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true));
                level.m_8767_(ParticleTypes.f_123797_, best.m_20185_(), best.m_20186_() + best.m_20206_() * 0.5, best.m_20189_(), 12, 0.3, 0.4, 0.3, 0.15);
            }
        }

        // release: launches a CrescentEntity along the look direction
        if (player.m_19880_().contains("un_origin.hand_release_trigger")) {
            player.m_20137_("un_origin.hand_release_trigger");
            Vec3 look = player.m_20154_();
            // Spawns 0.8 blocks ahead of the eye and 0.2 lower.
            Vec3 pos = player.m_146892_().m_82549_(look.m_82490_(0.8)).m_82520_(0, -0.2, 0);
            pos.m_82549_(look.m_82490_(30.0));
            CrescentEntity c = new CrescentEntity(ModEntities.CRESCENT.get(), level);
            c.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Passes the caster's UUID, and the last argument is the look vector scaled by 1.25.
            c.configure(player.m_20148_(), 7.0F, 1.3F, 3, 22.0, look.m_82490_(1.25));
            level.m_7967_(c);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        // Only hits where the attacker is also the direct source count; these add 80 ticks of
        // wither at amplifier 0.
        if (event.getSource().m_7640_() != attacker) return;
        if (!attacker.m_19880_().contains("un_origin.active.hand_blade_form")) return;
        LivingEntity target = event.getEntity();
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 0, false, true));
    }
}
