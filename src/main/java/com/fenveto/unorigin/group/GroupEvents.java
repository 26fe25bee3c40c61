/*
 * Handles two group-related events. On a death caused by a player, it adds one to that player's
 * "un_origin.nether_kills" score when the victim is both a nether or end type and carries a power
 * marker. On an attack against a player, it traces the damage back to a player UUID and cancels
 * the attack when GroupManager reports both are in the same group.
 */
package com.fenveto.unorigin.group;

import com.fenveto.unorigin.entity.BarrierEntity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GroupEvents {

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Only deaths whose source m_7639_ is a server player are counted.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        LivingEntity victim = event.getEntity();
        boolean netherborn = victim instanceof EnderMan || isNetherType(victim);
        boolean powered = victim.m_19880_().contains("un_origin.has_power");
        if (!powered) {
            // Any marker starting with "un_origin.power." counts, besides the general has_power
            // marker.
            for (String tg : victim.m_19880_()) {
                if (tg.startsWith("un_origin.power.")) { powered = true; break; }
            }
        }
        if (!(netherborn && powered)) return;
        Scoreboard sb = killer.m_36329_();
        // The objective is created on first use. After that, the killer's score is read and
        // increased by one.
        Objective o = sb.m_83477_("un_origin.nether_kills");
        if (o == null) {
            o = sb.m_83436_("un_origin.nether_kills", ObjectiveCriteria.f_83588_,
                    Component.m_237113_("un_origin.nether_kills"), ObjectiveCriteria.RenderType.INTEGER);
        }
        // Scores are keyed by the killer's m_7755_ string, not by UUID.
        Score sc = sb.m_83471_(killer.m_7755_().getString(), o);
        sc.m_83402_(sc.m_83400_() + 1);
    }

    private static boolean isNetherType(LivingEntity e) {
        // Matches substrings of the full registry id, namespace included. For example,
        // "minecraft:zombified_piglin" already matches "piglin", and any mod's id containing
        // "wither" matches too.
        String id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString();
        return id.contains("enderman") || id.contains("piglin") || id.contains("hoglin")
            || id.contains("ghast") || id.contains("blaze") || id.contains("wither_skeleton")
            || id.contains("magma_cube") || id.contains("zombified_piglin") || id.contains("strider")
            || id.contains("zoglin") || id.contains("endermite") || id.contains("shulker")
            || id.contains("wither") || id.contains("ender_dragon");
    }

    // no friendly fire within a group
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFriendlyFire(LivingAttackEvent event) {
        // HIGH priority runs this before normal-priority listeners, so they see the cancellation.
        // Only player victims are protected.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        Entity attackerEntity = event.getSource().m_7639_();
        UUID attackerId = resolveAttacker(attackerEntity, event.getSource());
        if (attackerId == null) return;
        // sameGroup is true when both UUIDs are equal, so damage a player traces back to
        // themselves is also cancelled.
        if (GroupManager.sameGroup(victim.f_8924_, attackerId, victim.m_20148_())) {
            event.setCanceled(true);
        }
    }

    // figure out who really did it even through barriers and projectiles
    private static UUID resolveAttacker(Entity direct, DamageSource src) {
        // Checks in order: a player who hit directly, a barrier's owner, a UUID stored in the
        // persistent "un_origin_owner" string, a player returned by a projectile's m_19749_, and
        // finally the source's m_7639_ entity.
        if (direct instanceof Player p) return p.m_20148_();
        if (direct instanceof BarrierEntity be) return be.getOwnerId();
        if (direct != null) {
            String ownerStr = direct.getPersistentData().m_128461_("un_origin_owner");
            if (!ownerStr.isEmpty()) {
                // A malformed UUID string is ignored and the lookup falls through to the later
                // checks.
                try { return UUID.fromString(ownerStr); } catch (Exception ignored) { }
            }
            if (direct instanceof Projectile proj
                    && proj.m_19749_() instanceof Player pp) return pp.m_20148_();
        }
        Entity causing = src.m_7639_();
        if (causing instanceof Player cp) return cp.m_20148_();
        if (causing instanceof BarrierEntity cbe) return cbe.getOwnerId();
        // Null means no player could be found, and the caller then lets the attack through.
        return null;
    }
}
