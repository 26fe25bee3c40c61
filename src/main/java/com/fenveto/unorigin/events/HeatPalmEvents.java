/*
 * Server-side Forge handlers for a heat-palm ability, driven by marker strings checked through
 * m_19880_ and by the power_level scoreboard value. onLivingHurt adds flat bonus damage and burn
 * to hits whose damage type id is "player" while the heat_palm marker is present. onPlayerTick
 * consumes a one-shot strike marker by calling palmStrike, and while the smelting marker stays
 * present it counts ticks per player in smeltTimers and calls smeltOne each interval. palmStrike
 * puts the player in palmStriking while it deals its own damage, so onLivingHurt skips those hits.
 * Each damage, burn and interval formula scales with scaleFactor, which runs from 0 to 1.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.util.ArmAnchor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HeatPalmEvents {

    // Players currently dealing palm strike damage; their own strike must not trigger the melee bonus
    private static final Set<String> palmStriking = new HashSet<>();
    /**
     * Tick counters keyed by the m_20149_ string. An entry exists only while the smelting marker
     * is present and is dropped on the first tick without it.
     */
    private static final Map<String, Integer> smeltTimers = new HashMap<>();

    /**
     * Runs at LOWEST priority, so the bonus is added to the amount left by earlier handlers.
     * Worked example: power_level 11 gives scaleFactor 0, so bonus 1.5 and fire (int)0.5 = 0,
     * meaning no burn. Level 100 gives bonus 3.0 and fire (int)1.5 = 1, which passes 20 to
     * m_7311_.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof ServerPlayer player)) { return; }
        if (!player.m_19880_().contains("un_origin.active.heat_palm")) { return; }
        // Only the damage type id that is exactly "player" qualifies. Any other id gets no bonus.
        if (!event.getSource().m_269415_().f_268677_().equals("player")) { return; }
        // Skips the hits palmStrike deals, because palmStrike keeps the player's id in
        // palmStriking for the length of its loop.
        if (palmStriking.contains(player.m_20149_())) { return; }
        if (event.getEntity() == player) { return; }
        float bonus = (float) (1.5 + 1.5 * scaleFactor(player));
        event.setAmount(event.getAmount() + bonus);
        int fire = (int) (0.5 + 1.0 * scaleFactor(player));
        if (fire > 0) {
            // Passes the larger of m_20094_ and the new value, so an existing larger value is
            // never lowered.
            event.getEntity().m_7311_(Math.max(event.getEntity().m_20094_(), fire * 20));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) { return; }
        if (!(event.player instanceof ServerPlayer player)) { return; }
        if (!(player.m_9236_() instanceof ServerLevel level)) { return; }
        boolean striking = player.m_19880_().contains("un_origin.heat_palm_strike");
        if (striking) {
            palmStrike(player, level);
            // The marker is removed right after the strike, so each marker yields exactly one
            // palmStrike and must be added again for the next one.
            player.m_20137_("un_origin.heat_palm_strike");
        }
        boolean smelting = player.m_19880_().contains("un_origin.heat_palm_smelting");
        if (smelting) {
            // The interval shrinks as power grows: scaleFactor 0 gives 30 ticks, 0.5 gives 20 and
            // 1 gives 10.
            int interval = (int) (30.0 - 20.0 * scaleFactor(player));
            if (interval < 4) { interval = 4; }
            String uuid = player.m_20149_();
            // The counter climbs by one per tick. When it reaches the interval it resets to 0 and
            // one item is smelted, so an interval of 20 smelts on every 20th tick.
            int t = smeltTimers.getOrDefault(uuid, 0) + 1;
            if (t >= interval) {
                t = 0;
                smeltOne(player, level);
            }
            smeltTimers.put(uuid, t);
        } else if (smeltTimers.containsKey(player.m_20149_())) {
            smeltTimers.remove(player.m_20149_());
        }
    }

    /**
     * Strikes each entity that passes m_6084_ and is not the player, provided its aim point lies
     * within 3 of the eye and inside a cone of about 22.5 degrees around the look vector (cos
     * 22.5° ≈ 0.924). Damage is 5+4sf plus 2+2sf, so sf 0 gives 7 and sf 1 gives 13. The fire
     * value runs from 20 to 40 and is used directly, without the ×20 that onLivingHurt applies.
     * Particles and the first sound play even when nothing is hit; the second sound plays only
     * after a hit.
     */
    private static void palmStrike(ServerPlayer player, ServerLevel level) {
        double range = 3.0;
        float sf = (float) scaleFactor(player);
        float damage = 5.0F + 4.0F * sf + (2.0F + 2.0F * sf);
        int fire = (int) (20.0F + 20.0F * sf);
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1).m_82541_();
        // The box is a 6-block cube around the eye. The length check in the loop trims it to a
        // sphere of radius 3.
        AABB box = new AABB(eye.m_82492_(range, range, range), eye.m_82520_(range, range, range));
        List<LivingEntity> hits = level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != player);
        boolean any = false;
        // The id is added before dealing damage and removed after the loop, so the LOWEST-priority
        // hurt handler ignores these hits.
        palmStriking.add(player.m_20149_());
        for (LivingEntity e : hits) {
            // The aim point is m_20182_ raised by half of m_20206_, measured from the eye.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            if (to.m_82553_() > range) { continue; }
            // Only targets inside a narrow cone in front of the player
            if (to.m_82541_().m_82526_(look) < 0.924) { continue; }
            e.m_6469_(level.m_269111_().m_269075_(player), damage);
            e.m_7311_(Math.max(e.m_20094_(), fire));
            // m_147240_ gets strength 0.3 and the negated x and z of the look vector.
            e.m_147240_(0.3, -look.f_82479_, -look.f_82481_);
            any = true;
        }
        palmStriking.remove(player.m_20149_());
        // The aura_manipulation marker selects the first particle type instead of the second, here
        // and in smeltOne.
        boolean amBlack = player.m_19880_().contains("un_origin.has.aura_manipulation");
        // Effects are centred 1.8 blocks ahead of the eye along the look vector.
        Vec3 impact = eye.m_82549_(look.m_82490_(1.8));
        level.m_8767_(amBlack ? ParticleTypes.f_123755_ : ParticleTypes.f_123744_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 18, 0.3, 0.3, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_123762_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 8, 0.25, 0.25, 0.25, 0.01);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.9f, 1.2f);
        if (any) { level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.9f, 0.8f); }
    }

    /**
     * Takes the m_21205_ stack and looks up a smelting recipe against a one-slot container built
     * from it. If a recipe yields a non-empty result, one unit is removed from the held stack and
     * the result goes to m_36054_, falling back to m_36176_ when that returns false. An empty
     * stack, a stack with no matching recipe or an empty result leaves everything unchanged.
     */
    private static void smeltOne(ServerPlayer player, ServerLevel level) {
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) { return; }
        SimpleContainer container = new SimpleContainer(held.m_255036_(1));
        Optional<SmeltingRecipe> recipe = level.m_7465_().m_44015_(
                RecipeType.f_44108_, container, level);
        if (recipe.isEmpty()) { return; }
        ItemStack result = recipe.get().m_8043_(level.m_9598_()).m_41777_();
        if (result.m_41619_()) { return; }
        held.m_41774_(1);
        if (!player.m_150109_().m_36054_(result)) { player.m_36176_(result, false); }
        // The effect point is 1.1 above m_20182_ plus half a block along ArmAnchor.forward.
        Vec3 hand = player.m_20182_().m_82520_(0, 1.1, 0).m_82549_(ArmAnchor.forward(player).m_82490_(0.5));
        boolean amBlack = player.m_19880_().contains("un_origin.has.aura_manipulation");
        level.m_8767_(amBlack ? ParticleTypes.f_123755_ : ParticleTypes.f_123744_,
                hand.f_82479_, hand.f_82480_, hand.f_82481_, 6, 0.12, 0.12, 0.12, 0.01);
        level.m_8767_(ParticleTypes.f_123762_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 4, 0.12, 0.12, 0.12, 0.01);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11907_, SoundSource.PLAYERS, 0.5f, 1.0f);
    }

    // Maps power level 11..100 onto 0..1
    private static double scaleFactor(ServerPlayer player) {
        // Computes (lvl − 11) / 89 clamped to 0..1: level 11 or lower gives 0, 55 gives about
        // 0.494, and 100 or higher gives 1. A missing objective reads as 0, so it also gives 0.
        int lvl = score(player, "power_level");
        double t = (lvl - 11) / 89.0;
        if (t < 0) { t = 0; }
        if (t > 1) { t = 1; }
        return t;
    }

    /**
     * Looks the score up under the player's name string. Returns 0 when the objective is absent or
     * anything throws.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }
}
