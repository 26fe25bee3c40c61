/*
 * Implements a charged shadow-flame bolt on the Forge event bus. Each server player tick counts
 * down a per-player end-lag and builds charge while the player carries the un_origin.sf_charging
 * tag, draining the un_origin.aura score. A bolt fires once the un_origin.sf_release tag appears.
 * Taking damage discards a pending charge. The bolt stores its charge percentage as a tag, and the
 * impact handler reads it back to scale damage, splash radius, burn time and particles. The two
 * static maps, keyed by player id, are the only state shared by the tick, hurt and fire paths.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.init.ModParticles;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ShadowFlameEvents {

    /**
     * RGB components from 0 to 1 for dust particles; violet is also the fallback ball colour when
     * the projectile colour is pure white.
     */
    private static final Vector3f SHADOW_VIOLET = new Vector3f(0.62f, 0.05f, 1.0f);
    private static final Vector3f SHADOW_BLACK = new Vector3f(0.06f, 0.06f, 0.06f);

    // player -> ticks charged
    private static final Map<String, Integer> sfCharge = new HashMap<>();
    // end-lag cooldown: player -> ticks remaining. Holding the bind during it must NOT re-arm.
    private static final Map<String, Integer> sfCd = new HashMap<>();

    /**
     * Caps only the charge fraction; the stored raw count can keep rising past it.
     */
    private static final int MAX_CHARGE = 200; // 10s to full

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase processes each player tick once instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // This id keys both sfCharge and sfCd.
        String cid = player.m_20149_();

        // decrement end-lag
        Integer cdLeft = sfCd.get(cid);
        if (cdLeft != null) {
            // A remaining value of 1 removes the entry rather than storing 0, so containsKey alone
            // means the end-lag is still running.
            if (cdLeft <= 1) sfCd.remove(cid); else sfCd.put(cid, cdLeft - 1);
        }

        // ── aura-powered charge while the charging tag is set ──
        if (player.m_19880_().contains("un_origin.sf_charging")) {
            // Only a fresh attempt is blocked; a charge already recorded in sfCharge keeps
            // building.
            if (!sfCharge.containsKey(cid) && sfCd.containsKey(cid)) {
                // still in end-lag: cancel the charge attempt and refund aura
                player.m_20137_("un_origin.sf_charging");
                addScore(player, "un_origin.aura", 14);
                // Rounds the remaining ticks up to whole seconds for the message, e.g. 45 ticks
                // gives 1 + 2 = 3s and 0 to 19 ticks give 1s.
                int secs = 1 + (sfCd.getOrDefault(cid, 0) / 20);
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§5✖ Flame Bolt recharging §7(" + secs + "s)"), true);
            } else {
                // The raw count is stored unclamped so the drain keeps firing every tenth tick
                // after full charge, while ct stays at 200 for the visuals.
                int raw = sfCharge.getOrDefault(cid, 0) + 1;
                int ct = Math.min(MAX_CHARGE, raw);
                sfCharge.put(cid, raw);
                // drains 1 aura every 10 ticks while charging
                if (raw % 10 == 0) addScore(player, "un_origin.aura", -1);
                // score returns 0 when the aura objective is missing, so charging then fizzles on
                // the first tick.
                if (score(player, "un_origin.aura") <= 0) {
                    sfCharge.remove(cid);
                    player.m_20137_("un_origin.sf_charging"); // fizzle back to normal
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§5✖ Charge fizzled §7- aura depleted."), true);
                } else if (player.f_19797_ % 2 == 0) {
                    // Example at ct 100: frac 0.5, size 0.8, count 3 + 4 = 7, spread 1.0.
                    double frac = ct / (double) MAX_CHARGE;
                    float size = 0.5f + 0.6f * (float) frac;
                    int count = 3 + (int) (9 * frac);
                    double spread = 0.6 + 0.8 * frac;
                    level.m_8767_(
                        new DustParticleOptions(AuraColor.dust(player, SHADOW_VIOLET), size),
                        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        count, spread, 0.6, spread, 0.0);
                }
            }
        }

        // ── release: fire per accumulated charge ──
        if (player.m_19880_().contains("un_origin.sf_release")) {
            // The release tag is removed before anything else, so one release is acted on only
            // once.
            player.m_20137_("un_origin.sf_release");
            // A null result means the charge already fizzled or was interrupted; the release then
            // does nothing and starts no end-lag.
            Integer ct = sfCharge.remove(cid);
            if (ct != null) {
                double frac = Math.min(1.0, ct / (double) MAX_CHARGE);
                fireChargedBolt(player, level, frac);
                // Example: frac 0.5 gives 40 + 50 = 90 ticks, or 4.5s.
                sfCd.put(cid, 40 + (int) (100 * frac)); // end-lag 2s→7s; blocks instant re-charge
            }
        }
    }

    @SubscribeEvent
    public static void onChargeHurt(LivingHurtEvent event) {
        // The handler does nothing when the level's m_5776_ check is true.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer p) {
            // Hurts of zero or less leave the charge alone.
            if (event.getAmount() <= 0) return;
            // Removing the entry is what cancels the charge; no end-lag is set, so charging can
            // start again on the next tick.
            if (sfCharge.remove(p.m_20149_()) != null) {
                p.m_20137_("un_origin.sf_charging");
                p.m_5661_(net.minecraft.network.chat.Component.m_237113_("§5✖ Charge interrupted!"), true);
            }
        }
    }

    private static void fireChargedBolt(ServerPlayer player, ServerLevel level, double frac) {
        float yawR = (float) Math.toRadians(player.m_146908_());
        float pitchR = (float) Math.toRadians(player.m_146909_());
        // Builds a unit look vector from yaw and pitch in degrees; yaw 0 and pitch 0 give (0, 0,
        // 1).
        double fwdX = -Math.sin(yawR) * Math.cos(pitchR);
        double fwdY = -Math.sin(pitchR);
        double fwdZ =  Math.cos(yawR) * Math.cos(pitchR);
        double ox = player.m_20185_() + fwdX * 0.5;
        // The spawn point sits half a block along the look vector, at the height from m_20192_
        // less 0.1.
        double oy = player.m_20186_() + player.m_20192_() - 0.1 + fwdY * 0.5;
        double oz = player.m_20189_() + fwdZ * 0.5;

        CompoundTag tag = new CompoundTag();
        // The id chooses the entity type that EntityType.m_20645_ creates below; the other keys
        // are settings read by that type.
        tag.m_128359_("id", "palladium:custom_projectile");
        tag.m_128350_("Gravity", 0.0f);
        tag.m_128350_("Size", 0.5f + 0.6f * (float) frac); // bigger with charge
        // Lifetime runs from 24 ticks uncharged to 32 at full charge.
        tag.m_128405_("Lifetime", 24 + (int) (8 * frac));
        tag.m_128379_("DieOnEntityHit", true);
        tag.m_128379_("DieOnBlockHit", true);

        // Appearances colour the ball per the player's chosen aura colour; white falls back to violet
        int col = AuraColor.projectileColor(player);
        // Unpacks 0xRRGGBB into floats, e.g. 0xFF8000 gives 1.0, 0.502 and 0.0.
        float cr = ((col >> 16) & 0xFF) / 255f, cg = ((col >> 8) & 0xFF) / 255f, cb = (col & 0xFF) / 255f;
        if (col == 0xFFFFFF) { cr = SHADOW_VIOLET.x(); cg = SHADOW_VIOLET.y(); cb = SHADOW_VIOLET.z(); }
        // Locale.ROOT keeps a dot as the decimal mark whatever the server locale; the violet
        // fallback gives "0.620 0.050 1.000 1.4".
        String dustOpts = String.format(Locale.ROOT, "%.3f %.3f %.3f 1.4", cr, cg, cb);
        ListTag appearances = new ListTag();
        CompoundTag a1 = new CompoundTag();
        a1.m_128359_("Type", "particles");
        a1.m_128359_("ParticleType", "minecraft:dust");
        a1.m_128405_("Amount", 8 + (int) (10 * frac));
        a1.m_128350_("Spread", 0.03f + 0.06f * (float) frac);
        a1.m_128359_("Options", dustOpts);
        appearances.add(a1);
        CompoundTag a2 = new CompoundTag();
        a2.m_128359_("Type", "particles");
        a2.m_128359_("ParticleType", "un_origin:purple_flame");
        a2.m_128405_("Amount", 3 + (int) (4 * frac));
        a2.m_128350_("Spread", 0.03f + 0.06f * (float) frac);
        a2.m_128359_("Options", "");
        appearances.add(a2);
        tag.m_128365_("Appearances", appearances);

        ListTag tags = new ListTag();
        tags.add(StringTag.m_129297_("un_origin_shadow_flame"));
        // Charge is stored as a whole percent, e.g. frac 0.5 becomes un_origin.sf_charge_50, which
        // onImpact divides by 100.
        tags.add(StringTag.m_129297_("un_origin.sf_charge_" + (int) Math.round(frac * 100)));
        tag.m_128365_("Tags", tags);

        // The callback places, aims and assigns the owner of the new entity; it yields null when
        // the entity is not a Projectile or the level refuses it.
        EntityType.m_20645_(tag, level, en -> {
            if (en instanceof Projectile projectile) {
                projectile.m_7678_(ox, oy, oz, projectile.m_146908_(), projectile.m_146909_());
                // Speed rises from 1.5 to 1.9 with charge; the inaccuracy argument is 0.
                projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f, 1.5f + 0.4f * (float) frac, 0.0f);
                projectile.m_5602_(player);
                return level.m_7967_(projectile) ? projectile : null;
            }
            return null;
        });

        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // Sound pitch falls from 0.6 uncharged to 0.4 at full charge.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11705_, SoundSource.PLAYERS,
            0.9f, 0.6f - 0.2f * (float) frac);
    }


    /**
     * Looks the objective up by name and does nothing if it is missing. Entries are keyed by the
     * m_7755_ string, the result is floored at 0, and any exception is swallowed.
     */
    private static void addScore(ServerPlayer p, String obj, int delta) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            if (o == null) return;
            Score sc = s.m_83471_(p.m_7755_().getString(), o);
            sc.m_83402_(Math.max(0, sc.m_83400_() + delta));
        } catch (Exception ignored) {}
    }

    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        Projectile p = event.getProjectile();
        if (p == null || p.m_9236_().m_5776_()) return;
        // Only projectiles carrying the tag set in fireChargedBolt are handled.
        if (!p.m_19880_().contains("un_origin_shadow_flame")) return;
        ServerLevel level = (ServerLevel) p.m_9236_();
        HitResult hit = event.getRayTraceResult();
        Vec3 loc = hit.m_82450_();

        Entity ownerE = p.m_19749_();
        ServerPlayer owner = ownerE instanceof ServerPlayer sp ? sp : null;
        boolean black = owner != null && owner.m_19880_().contains("un_origin.am_black");
        // Dual-tagged bolts use the lower damage ranges below.
        boolean dual = p.m_19880_().contains("un_origin_shadow_flame_dual");
        // Without a player owner the power scale is 0, which selects the low end of each range.
        float s = owner != null ? sf(owner) : 0.0f;

        // charge fraction from tag (0..1) — read first so stats can scale
        double frac = 0.0;
        // With no charge tag frac stays 0; a malformed number is skipped, and if several tags
        // match, the last one parsed wins.
        for (String t : p.m_19880_()) if (t.startsWith("un_origin.sf_charge_"))
            try { frac = Integer.parseInt(t.substring("un_origin.sf_charge_".length())) / 100.0; } catch (NumberFormatException ignored) {}

        // power stats scaled by charge
        float direct = (float) ((dual ? lerp(6f, 7.5f, s) : lerp(7f, 9f, s)) * (1.0 + frac));
        float splash = (float) ((dual ? lerp(3f, 3.8f, s) : lerp(3.5f, 4.5f, s)) * (1.0 + frac));
        double blast = 2.5 * (1.0 + 3.0 * frac);

        // direct hit on entity: damage, burn, knock back and launch, scaled by charge
        LivingEntity directHit = null;
        // The owner never takes the direct hit.
        if (hit instanceof EntityHitResult ehr && ehr.m_82443_() instanceof LivingEntity le && le != owner) {
            directHit = le;
            if (owner != null) le.m_6469_(level.m_269111_().m_269075_(owner), direct);
            else le.m_6469_(level.m_269111_().m_269264_(), direct);
            // The value passed to m_20254_ grows from 3 uncharged to 7 at full charge.
            le.m_20254_(3 + (int) (4 * frac));
            Vec3 dir = p.m_20184_().m_82541_();
            // Knockback uses the negated horizontal flight direction, plus a 0.2 upward push.
            le.m_147240_(0.7, -dir.f_82479_, -dir.f_82481_);
            le.m_20256_(le.m_20184_().m_82520_(0, 0.2, 0));
            le.f_19864_ = true;
        }

        // The cube is only a coarse query; the squared-distance check below trims it to a sphere
        // of radius blast.
        AABB area = new AABB(loc.m_82492_(blast, blast, blast), loc.m_82520_(blast, blast, blast));
        for (LivingEntity e : level.m_45976_(LivingEntity.class, area)) {
            // The owner is skipped, so is the direct target (it never takes damage twice), and so
            // is anything failing m_6084_.
            if (e == owner || e == directHit || !e.m_6084_()) continue;
            if (e.m_20275_(loc.f_82479_, loc.f_82480_, loc.f_82481_) > blast * blast) continue;
            if (owner != null) e.m_6469_(level.m_269111_().m_269075_(owner), splash);
            else e.m_6469_(level.m_269111_().m_269264_(), splash);
            e.m_20254_(2 + (int) (3 * frac));
        }

        // The black burst depends on the owner's un_origin.am_black tag; bolts with no player
        // owner always take the purple branch.
        if (black) {
            // ── black burst ──
            level.m_8767_(
                new DustParticleOptions(AuraColor.dust(owner, SHADOW_BLACK), 1.9f),
                loc.f_82479_, loc.f_82480_, loc.f_82481_, 40, 0.6, 0.6, 0.6, 0.05);
            level.m_8767_(ParticleTypes.f_123762_, loc.f_82479_, loc.f_82480_, loc.f_82481_, 24, 0.5, 0.5, 0.5, 0.02);
            level.m_8767_(ParticleTypes.f_123755_, loc.f_82479_, loc.f_82480_, loc.f_82481_, 10, 0.4, 0.4, 0.4, 0.01);
        } else {
            // ── charged purple explosion ──
            int pc = (int) (30 * (1.0 + frac));
            // Particle spread and count double from no charge to full charge.
            double ps = 0.55 * (1.0 + frac);
            level.m_8767_(new DustParticleOptions(AuraColor.dust(owner, SHADOW_VIOLET), 1.4f),
                loc.f_82479_, loc.f_82480_, loc.f_82481_, pc, ps, ps, ps, 0.04);
            level.m_8767_(ModParticles.PURPLE_FLAME.get(),
                loc.f_82479_, loc.f_82480_, loc.f_82481_, (int) (pc * 0.5), ps, ps, ps, 0.04);
            level.m_8767_(new DustParticleOptions(AuraColor.dust(owner, SHADOW_VIOLET), 1.0f),
                loc.f_82479_, loc.f_82480_, loc.f_82481_, (int) (10 * (1.0 + frac)), 0.3 + 0.3 * frac, 0.3 + 0.3 * frac, 0.3 + 0.3 * frac, 0.02);
            // The extra sound plays only above 40% charge, with pitch falling from 1.2 toward 0.9.
            if (frac > 0.4)
                level.m_6263_(null, loc.f_82479_, loc.f_82480_, loc.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS,
                    0.7f, 1.4f - 0.5f * (float) frac);
        }
        level.m_6263_(null, loc.f_82479_, loc.f_82480_, loc.f_82481_,
            SoundEvents.f_11705_, SoundSource.PLAYERS, 0.8f, 0.5f);
    }

    /**
     * Maps power_level 11 to 100 onto 0 to 1, e.g. 55.5 gives 0.5; values at or below 11 give 0,
     * and values above 100 give 1.
     */
    private static float sf(ServerPlayer player) {
        int lvl = score(player, "power_level");
        float t = (lvl - 11) / 89f;
        if (t < 0f) t = 0f; if (t > 1f) t = 1f;
        return t;
    }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /**
     * Returns 0 both for a missing objective and on any exception, so callers cannot tell these
     * apart from a real zero score.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) {
            return 0;
        }
    }
}
