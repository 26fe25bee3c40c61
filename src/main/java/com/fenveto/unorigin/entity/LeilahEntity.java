package com.fenveto.unorigin.entity;

import com.fenveto.unorigin.events.SpectreQuests;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Leilah — a spectre NPC.
 *
 * Immobile and invulnerable to everything except damage that bypasses
 * invulnerability (the void, /kill). Interaction is handled on the server
 * by {@code events.SpectreQuests}.
 */
public class LeilahEntity extends PathfinderMob {

    public LeilahEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8099_() {
        // Only look goals are registered and none that move her, so she turns to face players but
        // never wanders.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_6094_() { return false; }

    /** Only damage that bypasses invulnerability (the void, /kill) can hurt her. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage outside this tag never reaches the base handler, and returning false reports the
        // hit as not taken.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        return false;
    }

    @Override
    public boolean m_7327_(Entity target) { return false; }

    @Override
    protected void m_6138_() { }

    /** All interaction runs through the server-side SpectreQuests handler. */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The client answers SUCCESS without calling the handler, so the quest logic runs only
        // once, on the server.
        if (this.m_9236_().m_5776_()) return InteractionResult.SUCCESS;
        // Only the main hand resolves.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Interaction arrives once per hand, so filtering to the main hand keeps one click from
        // reaching the handler twice.
        return SpectreQuests.onLeilahInteract(this, player);
    }

    @Override
    public boolean m_6785_(double distance) { return false; }
}
