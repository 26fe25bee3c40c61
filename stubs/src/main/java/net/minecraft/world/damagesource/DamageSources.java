// Stand-in for Minecraft's DamageSources: the damage sources un_origin asks a level for.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;

public class DamageSources {
    /**
     * A new source each call, unlike Minecraft's shared one.
     */
    public DamageSource m_269264_() { return new DamageSource(DamageTypes.GENERIC); }
    public DamageSource m_269425_() { return new DamageSource(DamageTypes.MAGIC); }
    public DamageSource m_269548_() { return new DamageSource(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource m_269063_() { return new DamageSource(DamageTypes.FREEZE); }
    public DamageSource m_269354_() { return new DamageSource(DamageTypes.IN_WALL); }
    public DamageSource m_268989_() { return new DamageSource(DamageTypes.FALL); }
    public DamageSource m_269387_() { return new DamageSource(DamageTypes.IN_FIRE); }
    public DamageSource m_287172_() { return new DamageSource(DamageTypes.GENERIC_KILL); }
    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.f_268464_, player, player); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource m_269374_(Entity entity) { return new DamageSource(DamageTypes.f_268440_, entity, entity); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, causing); }

    public DamageSource m_269036_(Entity direct, Entity causing) {
        // Player type only when the cause is a Player; Minecraft picks it whenever both entities
        // are non-null.
        DamageType type = causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION;
        return new DamageSource(type, direct, causing);
    }

    public DamageSource m_269093_(Explosion explosion) { return m_269036_(explosion.m_252906_(), explosion.m_252906_()); }
}
