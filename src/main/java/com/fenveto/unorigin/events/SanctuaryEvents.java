/*
 * Turns hits on a player's sanctuary barrier into a "Stored Aura" scoreboard value, and spends
 * that value on the allies standing inside. Barrier code calls onSanctuaryHit with the damage
 * source and amount; that method credits the owner, drains or afflicts the attacker, and may mend
 * the barrier. onPlayerTick runs once per server tick for tagged players. It first consumes
 * one-shot trigger tags for create/resize/withdraw, mode, circuit and bastion. If the owner's
 * barrier is found, it then runs timed healing, mending, aura regeneration, buffs, aura transfer,
 * bastion effects and decay. Shared state lives in scoreboard objectives and the owner's
 * persistent data (bastion end tick, bastion fraction, last gain tick).
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.BarrierEntity;
import com.fenveto.unorigin.group.GroupManager;
import com.fenveto.unorigin.init.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Guardian's Sanctuary. Damage the barrier absorbs is converted into Stored Aura, and
 * Stored Aura is spent on healing, mending and support for allies inside. Usage draws on
 * Stored Aura first; only shortfalls are taken from the base aura score.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SanctuaryEvents {

    /**
     * Divides the power_level score by ten and clamps it to 1..10, with 1 when the objective is
     * absent; a score of 57 gives 5.7, 250 gives 10 and 0 gives 1.
     */
    private static float levelOf(ServerPlayer p) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective lvl = sb.m_83477_("power_level");
        if (lvl == null) return 1.0F;
        Score s = sb.m_83471_(p.m_7755_().getString(), lvl);
        return Math.max(1, Math.min(10, s.m_83400_() / 10.0F));
    }
    /**
     * Looks for a tag shaped "un_origin.sp_<id>.<n>" and returns n, which callers divide by ten. A
     * tag with a non-integer suffix is skipped and the search goes on, and 0 means no usable tag;
     * un_origin.sp_trick.35 yields 35, that is 3.5.
     */
    private static int statTenths(ServerPlayer p, String id) {
        String pre = "un_origin.sp_" + id + ".";
        for (String t : p.m_19880_()) if (t.startsWith(pre)) {
            try { return Integer.parseInt(t.substring(pre.length())); } catch (NumberFormatException ignored) {}
        }
        return 0;
    }
    /**
     * An absent objective reads as 0, so every caller treats a missing objective like an empty
     * one.
     */
    private static int score(ServerPlayer p, String obj) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        return o == null ? 0 : sb.m_83471_(p.m_7755_().getString(), o).m_83400_();
    }
    /**
     * Creates the objective on first write, with its id as display name, so writes through here
     * never fail for a missing objective, unlike spendAura.
     */
    private static void setScore(ServerPlayer p, String obj, int v) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        if (o == null) o = sb.m_83436_(obj, ObjectiveCriteria.f_83588_,
                Component.m_237113_(obj),
                ObjectiveCriteria.RenderType.INTEGER);
        sb.m_83471_(p.m_7755_().getString(), o).m_83402_(v);
    }
    /**
     * Cap on Stored Aura, from 48 at level 1 to 120 at level 10; level 5.7 gives 40 + 45 = 85.
     */
    private static int cap(ServerPlayer p) { return 40 + (int) (levelOf(p) * 8); }
    /**
     * Non-positive amounts do nothing. The sum is clamped to the cap, and the game time written to
     * sanct_gain_t holds off the decay at the end of onPlayerTick for 200 ticks.
     */
    private static void gainStored(ServerPlayer p, int amt) {
        if (amt <= 0) return;
        setScore(p, "un_origin.sanct_stored", Math.min(cap(p), score(p, "un_origin.sanct_stored") + amt));
        p.getPersistentData().m_128356_("sanct_gain_t", p.m_284548_().m_46467_());
    }
    /**
     * Takes what it can from Stored Aura and returns the shortfall. With 1 stored and a request of
     * 2, stored becomes 0 and 1 is returned for the caller to charge to spendAura.
     */
    private static int spendStored(ServerPlayer p, int amt) {
        int stored = score(p, "un_origin.sanct_stored");
        int used = Math.min(stored, amt);
        if (used > 0) setScore(p, "un_origin.sanct_stored", stored - used);
        return amt - used;
    }
    /** Spends from the base aura score. */
    private static void spendAura(ServerPlayer p, int amt) {
        if (amt <= 0) return;
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score s = sb.m_83471_(p.m_7755_().getString(), o);
        // Floors the base aura at zero; if the objective is absent, nothing is created or charged.
        s.m_83402_(Math.max(0, s.m_83400_() - amt));
    }

    /**
     * Searches a box 64 blocks around the player for barriers that pass m_6084_, belong to this
     * player and carry the sanctuary tag. It returns the first entry of the result or null, so
     * only one sanctuary is acted on per tick.
     */
    private static BarrierEntity sanctuaryOf(ServerPlayer p) {
        var list = p.m_284548_().m_6443_(BarrierEntity.class,
                p.m_20191_().m_82400_(64),
                b -> b.m_6084_() && p.m_20148_().equals(b.getOwnerId())
                        && b.m_19880_().contains("un_origin.sanctuary"));
        return list.isEmpty() ? null : list.get(0);
    }
    /**
     * Candidates come from the barrier's box grown by one block and are then filtered by the
     * barrier's own isInside test and isAlly. The owner counts when inside, because isAlly accepts
     * the player themself.
     */
    private static List<ServerPlayer> insiders(ServerPlayer owner, BarrierEntity b) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player pl : owner.m_284548_().m_45976_(Player.class, b.m_20191_().m_82400_(1))) {
            if (pl instanceof ServerPlayer sp && b.isInside(sp) && isAlly(owner, sp)) out.add(sp);
        }
        return out;
    }
    /**
     * Allies are the owner themself, members of the same GroupManager group, or players
     * GroupManager reports as the same faction.
     */
    private static boolean isAlly(ServerPlayer owner, ServerPlayer other) {
        if (owner.m_20148_().equals(other.m_20148_())) return true;
        if (GroupManager.sameGroup(owner.f_8924_, owner.m_20148_(), other.m_20148_())) return true;
        return GroupManager.sameFaction(owner.f_8924_, owner, other);
    }

    // ─── Hit absorption ──────────────────────────────────────────────────────────
    public static void onSanctuaryHit(BarrierEntity barrier, DamageSource src, float amount) {
        // Runs only on the server side; client copies of the barrier return at once.
        if (!(barrier.m_9236_() instanceof ServerLevel level)) return;
        UUID ownerId = barrier.getOwnerId();
        if (ownerId == null) return;
        // The owner must be found in the server's player list; if not, the hit earns nothing.
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
        if (owner == null) return;
        Entity attacker = src.m_7639_();
        // Non-living sources and the owner's own hits earn nothing.
        if (!(attacker instanceof LivingEntity living) || attacker.m_20148_().equals(ownerId)) return;
        if (living instanceof ServerPlayer sp && barrier.isInside(sp)) return;  // players inside the sanctuary are ignored
        boolean bastion = owner.getPersistentData().m_128454_("sanct_bast_end") > level.m_46467_();
        float trickF = statTenths(owner, "trick") / 10.0F;
        // Gain is amount × 0.6 × (1 + trick/25), ×1.5 during the bastion, rounded and at least 1.
        // Amount 10 with trick tag 50 (trickF 5) gives 7.2, so 7; with the bastion 10.8, so 11.
        int gain = Math.max(1, Math.round(amount * 0.6F * (1f + trickF / 25f) * (bastion ? 1.5F : 1f)));
        gainStored(owner, gain);
        // Drain the attacker's base aura score (not their stored aura).
        if (living instanceof ServerPlayer sAtk) {
            int aura = score(sAtk, "un_origin.aura");
            // The attacker loses the same amount the owner gained, floored at zero.
            if (aura > 0) setScore(sAtk, "un_origin.aura", Math.max(0, aura - gain));
            else { // no aura left: hurt and confuse the attacker instead
                sAtk.m_6469_(level.m_269111_().m_269425_(), 1.0F);
                sAtk.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, true));
            }
        } else if (level.m_213780_().m_188503_(3) == 0) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, true));
        }
        // Fortification mode mends the structure from absorbed hits.
        if (score(owner, "un_origin.sanct_mode") == 0) barrier.mend(amount * 0.2F);
        level.m_8767_(ParticleTypes.f_123745_, living.m_20185_(), living.m_20186_() + 1, living.m_20189_(),
                4, 0.2, 0.3, 0.2, 0.03);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!player.m_19880_().contains("un_origin.active.sanctuary")) return;
        ServerLevel level = player.m_284548_();
        long nowT = level.m_46467_();
        float pwr = levelOf(player);
        CompoundTag data = player.getPersistentData();
        boolean bastion = data.m_128454_("sanct_bast_end") > nowT;
        float bastFrac = data.m_128457_("sanct_bast_f");
        int mode = score(player, "un_origin.sanct_mode");

        // ─── Creation / size / mode / circuit / bastion ──────────────────────────────
        if (player.m_19880_().contains("un_origin.sanct_barrier_trigger")) {
            // Each trigger tag is removed as soon as it is seen, so one tag set by other code
            // fires the action exactly once.
            player.m_20137_("un_origin.sanct_barrier_trigger");
            BarrierEntity existing = sanctuaryOf(player);
            if (player.m_6144_()) {
                // Size index cycles 0→1→2→0, which is diameter 4, 5, 6. An absent objective starts
                // at 0, so the first press selects Medium.
                int size = (score(player, "un_origin.sanct_size") + 1) % 3;
                setScore(player, "un_origin.sanct_size", size);
                String[] names = {"Small", "Medium", "Large"};
                float[] diams = {4f, 5f, 6f};
                if (existing != null) existing.setSize(diams[size]);
                player.m_5661_(Component
                        .m_237113_("§a❈ Sanctuary size: " + names[size]), true);
            } else if (existing != null) {
                existing.dissipate();
                player.m_5661_(Component
                        .m_237113_("§7Sanctuary withdrawn"), true);
            } else {
                BarrierEntity b = new BarrierEntity(ModEntities.BARRIER.get(), level);
                float[] diams = {4f, 5f, 6f};
                // The barrier's position sits one radius below the player, so its centre, which
                // the bastion code takes as position plus radius, is level with the player's feet.
                b.m_6034_(player.m_20185_(), player.m_20186_() - diams[score(player, "un_origin.sanct_size")] / 2.0, player.m_20189_());
                float defF = statTenths(player, "defense") / 10.0F;
                // Strength is 30 + 7×level + 2×defense; level 5.7 with defense tag 40 gives 30 +
                // 39.9 + 8 = 77.9.
                b.configure(player.m_20148_(), 30.0F + pwr * 7f + defF * 2f, true,
                        diams[score(player, "un_origin.sanct_size")]);
                b.m_20049_("un_origin.sanctuary");
                level.m_7967_(b);
                player.m_5661_(Component
                        .m_237113_("§a❈ Sanctuary raised"), true);
            }
        }
        if (player.m_19880_().contains("un_origin.sanct_mode_trigger")) {
            player.m_20137_("un_origin.sanct_mode_trigger");
            // The local mode is updated too, so the rest of this tick already uses the new mode.
            mode = (mode + 1) % 3;
            setScore(player, "un_origin.sanct_mode", mode);
            String[] names = {"§bFortification", "§cEmpowerment", "§aRestoration Surge"};
            player.m_5661_(Component
                    .m_237113_("§f◈ Mode: " + names[mode]), true);
        }
        if (player.m_19880_().contains("un_origin.sanct_circuit_trigger")) {
            player.m_20137_("un_origin.sanct_circuit_trigger");
            // Pressing toggles the circuit tag that the transfer section below checks.
            if (player.m_19880_().contains("un_origin.sanct.circuit")) {
                player.m_20137_("un_origin.sanct.circuit");
                player.m_5661_(Component.m_237113_("§7Circuit severed"), true);
            } else {
                player.m_20049_("un_origin.sanct.circuit");
                player.m_5661_(Component.m_237113_("§a⚡ Shared Circuit linked"), true);
            }
        }
        if (player.m_19880_().contains("un_origin.sanct_bastion_trigger")) {
            player.m_20137_("un_origin.sanct_bastion_trigger");
            int stored = score(player, "un_origin.sanct_stored");
            if (stored < 25) {
                player.m_5661_(Component
                        .m_237113_("§cDivine Bastion needs at least 25 Stored Aura."), true);
            } else {
                // Duration is 300 ticks plus up to 120 more, scaled by how full the store is. 85
                // of 85 gives 420 ticks; 25 of 85 gives 0.294, so about 335. The whole store is
                // then emptied.
                float frac = (float) stored / cap(player);
                data.m_128356_("sanct_bast_end", nowT + 300L + (long) (frac * 120.0F));
                data.m_128350_("sanct_bast_f", frac);
                // The local bastion flag was read before this, so bastion effects start on the
                // next tick.
                setScore(player, "un_origin.sanct_stored", 0);
                player.m_213846_(Component
                        .m_237113_("§6❈ DIVINE BASTION §f- the sanctuary ascends."));
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_,
                        SoundSource.PLAYERS, 1.3F, 0.6F);
            }
        }

        // Without a live sanctuary the tick ends here, which also skips decay and the stored-aura
        // display.
        BarrierEntity b = sanctuaryOf(player);
        if (b == null) return;

        // ─── Upkeep ──────────────────────────────────────────────────────────────────
        if (nowT % 40 == 0) spendAura(player, 1);  // 1 aura every 2 s while the sanctuary stands

        // ─── Every 2 s: heal / mend / cleanse / buff ─────────────────────────────────
        if (nowT % 40 == 0) {
            // Wounded insiders are sorted by health fraction, lowest first, so the primary target
            // is the one proportionally most hurt.
            List<ServerPlayer> inside = insiders(player, b);
            List<ServerPlayer> wounded = inside.stream()
                    .filter(p -> p.m_21223_() < p.m_21233_())
                    .sorted(Comparator.comparingDouble(p -> p.m_21223_() / p.m_21233_()))
                    .toList();
            float recF = statTenths(player, "recovery") / 10.0F;
            // Heal is (1 + 0.2×recovery) × (1.5 + bastion fraction during the bastion) × 2 in mode
            // 2. Recovery tag 50 with bastion fraction 0.5 in mode 2 gives 2 × 2 × 2 = 8.
            float heal = (1f + recF * 0.2F) * (bastion ? 1.5F + bastFrac : 1f) * (mode == 2 ? 2f : 1f);
            if (!wounded.isEmpty()) {
                // Each heal round costs 2, with any shortfall taken from the owner's base aura.
                int miss = spendStored(player, 2);
                spendAura(player, miss);
                ServerPlayer primary = wounded.get(0);
                primary.m_5634_(heal);
                level.m_8767_(ParticleTypes.f_123748_, primary.m_20185_(), primary.m_20186_() + 1, primary.m_20189_(),
                        6, 0.4, 0.6, 0.4, 0);
                // Every other wounded insider gets 30% of the primary heal.
                for (int i = 1; i < wounded.size(); i++) wounded.get(i).m_5634_(heal * 0.3F);
                if (mode == 2) {
                    spendStored(player, 1);
                    // For each insider, removes at most one effect, the first whose m_19486_ check
                    // is false. The copy keeps removal from changing the list being iterated, and
                    // the extra Stored Aura spent here has no aura fallback.
                    for (ServerPlayer ins : inside) for (var eff : new ArrayList<>(ins.m_21220_())) {
                        if (!eff.m_19544_().m_19486_()) { ins.m_21195_(eff.m_19544_()); break; }
                    }
                }
            } else {
                // Nobody hurt: mend the structure instead.
                int stored = score(player, "un_origin.sanct_stored");
                // Mend is 2 + stored/40, plus 2 in mode 0 and 2 during the bastion; 80 stored in
                // mode 0 gives 6.
                b.mend(2.0F + stored / 40F + (mode == 0 ? 2F : 0F) + (bastion ? 2F : 0F));
            }
            // Aura regeneration for insiders.
            for (ServerPlayer ins : inside) {
                // Each insider's aura rises by 1, or 2 during the bastion, capped at 100; with no
                // aura objective, nothing happens.
                ServerScoreboard sb = player.f_8924_.m_129896_();
                Objective o = sb.m_83477_("un_origin.aura");
                if (o != null) {
                    Score s = sb.m_83471_(ins.m_7755_().getString(), o);
                    s.m_83402_(Math.min(100, s.m_83400_() + 1 + (bastion ? 1 : 0)));
                }
            }
            // Empowerment: brief buffs for insiders.
            if (mode == 1 && score(player, "un_origin.sanct_stored") >= 2) {
                spendStored(player, 2);
                for (ServerPlayer ins : inside) {
                    ins.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 80, 0, false, false));
                    ins.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80, 0, false, false));
                    ins.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 0, false, false));
                }
            }
        }

        // ─── Shared Circuit: every second, top up the poorest insider ────────────────
        if (player.m_19880_().contains("un_origin.sanct.circuit") && nowT % 20 == 0) {
            List<ServerPlayer> inside = insiders(player, b);
            if (inside.size() >= 1) {
                ServerScoreboard sb = player.f_8924_.m_129896_();
                Objective o = sb.m_83477_("un_origin.aura");
                if (o != null) {
                    // Tracks the lowest and highest aura; with ties, the first insider found keeps
                    // the place.
                    ServerPlayer poorest = null; int lowV = Integer.MAX_VALUE;
                    ServerPlayer richest = null; int highV = Integer.MIN_VALUE;
                    for (ServerPlayer ins : inside) {
                        int v = sb.m_83471_(ins.m_7755_().getString(), o).m_83400_();
                        if (v < lowV) { lowV = v; poorest = ins; }
                        if (v > highV) { highV = v; richest = ins; }
                    }
                    // Only insiders below 95 aura are topped up.
                    if (poorest != null && lowV < 95) {
                        // With Stored Aura available, 1 stored buys +2 aura for the poorest,
                        // capped at 100.
                        if (score(player, "un_origin.sanct_stored") > 0) {
                            spendStored(player, 1);
                            sb.m_83471_(poorest.m_7755_().getString(), o).m_83402_(Math.min(100, lowV + 2));
                        } else if (richest != null && richest != poorest && highV - lowV > 20) {
                            // Without Stored Aura, the richest insider gives up a little aura.
                            sb.m_83471_(richest.m_7755_().getString(), o).m_83402_(highV - 2);
                            // The fallback moves 2 aura from richest to poorest only when they
                            // differ and the gap exceeds 20, so a lone insider never pays itself.
                            sb.m_83471_(poorest.m_7755_().getString(), o).m_83402_(Math.min(100, lowV + 2));
                            // Particles appear at the midpoint between the two players.
                            Vec3 mid = richest.m_20182_().m_82549_(poorest.m_20182_()).m_82490_(0.5);
                            level.m_8767_(ParticleTypes.f_123809_, mid.f_82479_, mid.f_82480_ + 1.2, mid.f_82481_, 8, 0.4, 0.4, 0.4, 0.3);
                        }
                    }
                }
            }
        }

        // ─── Bastion tick / expiry ───────────────────────────────────────────────────
        if (bastion) {
            // Every 60 ticks, the bastion strips one qualifying effect from each insider, using
            // the same rule as the mode 2 cleanse.
            if (nowT % 60 == 0) {
                for (ServerPlayer ins : insiders(player, b)) {
                    for (var eff : new ArrayList<>(ins.m_21220_()))
                        if (!eff.m_19544_().m_19486_()) { ins.m_21195_(eff.m_19544_()); break; }
                }
            }
            if (nowT % 20 == 0) {
                float r = b.getSize() / 2.0F;
                Vec3 c = new Vec3(b.m_20185_(), b.m_20186_() + r, b.m_20189_());
                for (LivingEntity le : level.m_6443_(LivingEntity.class, b.m_20191_().m_82400_(1.2),
                        e -> e.m_6084_() && !(e instanceof Player) && !b.isInside(e))) {
                    // Non-player mobs whose mid-height lies within one block of the shell are
                    // afflicted. With r = 3 and a distance of 3.6, |0.6| < 1, so the effect
                    // applies for 40 ticks at amplifier 1.
                    double d = new Vec3(le.m_20185_(), le.m_20186_() + le.m_20206_() / 2.0, le.m_20189_()).m_82554_(c);
                    if (Math.abs(d - r) < 1.0) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, true));
                }
                level.m_8767_(ParticleTypes.f_123748_, b.m_20185_(), b.m_20186_() + r, b.m_20189_(), 12, r * 0.5, r * 0.5, r * 0.5, 0);
            }
        } else if (data.m_128457_("sanct_bast_f") > 0 && data.m_128454_("sanct_bast_end") <= nowT) {
            // Zeroing the fraction makes the fade message appear only once after expiry.
            data.m_128350_("sanct_bast_f", 0f);
            player.m_5661_(Component.m_237113_("§7The bastion fades."), true);
        }

        // Stored Aura decays only if nothing has been gained for 10 seconds.
        long lastGain = data.m_128454_("sanct_gain_t");
        // After 200 ticks without a gain, Stored Aura drops by 1 every 40 ticks until it reaches
        // 0.
        if (nowT - lastGain > 200 && nowT % 40 == 0 && score(player, "un_origin.sanct_stored") > 0)
            setScore(player, "un_origin.sanct_stored", score(player, "un_origin.sanct_stored") - 1);
        // Every 60 ticks, shows the current stored amount against the cap on the owner's action
        // bar.
        if (nowT % 60 == 0 && score(player, "un_origin.sanct_stored") > 0)
            player.m_5661_(Component.m_237113_("§b⚡ Stored Aura: "
                    + score(player, "un_origin.sanct_stored") + "/" + cap(player)), true);
    }
}
