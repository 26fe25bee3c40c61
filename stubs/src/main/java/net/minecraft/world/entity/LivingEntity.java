// Stand-in for Minecraft's LivingEntity: only the members un_origin calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_; // yBodyRot, yBodyRotO, yHeadRot
    public int f_20916_;                       // hurtTime

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health, lastHurt;
    private boolean dead;
    private int deathTime;
    private LivingEntity lastHurtByMob;
    private InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    /** The attributes every living entity has, at their defaults. */
    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22278_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.7).m_22268_(Attributes.f_22284_, 0.0);
    }

    @Override protected void m_8097_() { }

    @Override public void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }

    @Override public void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }

    // ---- health
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(health, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /**
     * No LivingHealEvent is posted here. Forge's heal posts one, so listeners can change or cancel
     * the amount.
     */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    public LivingEntity m_21188_() { return lastHurtByMob; }

    // ---- attributes (seeded from the type's registered supplier)
    public AttributeInstance m_21051_(Attribute a) {
        return attributes.computeIfAbsent(a, k -> {
            AttributeInstance inst = new AttributeInstance(k);
            AttributeSupplier s = DefaultAttributes.m_22297_(castType());
            if (s != null && s.m_22258_(k)) inst.m_22100_(s.m_22245_(k));
            return inst;
        });
    }

    @SuppressWarnings("unchecked")
    private EntityType<? extends LivingEntity> castType() { return (EntityType<? extends LivingEntity>) m_6095_(); }

    public double m_21133_(Attribute a) { return m_21051_(a).m_22135_(); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    // ---- effects
    public boolean m_7292_(MobEffectInstance e) {
        MobEffectInstance old = effects.get(e.m_19544_());
        // This returns true even when a weaker instance is dropped, and it fires no effect events.
        // Minecraft returns false when the existing effect is left unchanged.
        if (old == null || e.m_19564_() >= old.m_19564_()) effects.put(e.m_19544_(), e);
        if (e.m_19544_() == MobEffects.f_19609_) m_6842_(true); // Invisibility hides the entity while it lasts (as vanilla)
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public boolean m_21195_(MobEffect effect) {
        if (effect == MobEffects.f_19609_) m_6842_(false);
        return effects.remove(effect) != null;
    }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    // ---- equipment
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(slotOf(hand)); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(slotOf(hand), stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    private static EquipmentSlot slotOf(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
    /**
     * This only records the hand. Minecraft's swing also starts the swing animation and, when
     * broadcast is true, sends it to tracking clients.
     */
    public void m_21011_(InteractionHand hand, boolean broadcast) { swingingArm = hand; }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, true); }

    // ---- damage
    /** Forge's order: LivingAttackEvent (cancel = no damage), LivingHurtEvent (may change the amount), then death. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().m_5776_() || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // Within the invulnerable time only a harder blow lands, for what exceeds the last one (as vanilla).
        boolean cooling = f_19802_ > 10;
        if (cooling && amount <= lastHurt) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, cooling ? amount - lastHurt : amount);
        lastHurt = amount;
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        if (!cooling) f_19802_ = 20;
        f_20916_ = 10;
        f_19864_ = true;
        if (source.m_7639_() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        // The amount comes straight off health, with no armor, enchantment or absorption
        // reduction, no LivingDamageEvent and no knockback from the attacker. Minecraft with Forge
        // applies all of these.
        m_21153_(health - hurt.getAmount());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    public void m_6667_(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        // This only marks the entity dead. Minecraft's die also drops loot and experience, awards
        // kill credit and sends the death to clients.
        dead = true;
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent e = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(e)) return;
        strength = e.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        if (strength <= 0) return;
        f_19812_ = true;
        Vec3 v = m_20184_(), d = new Vec3(e.getRatioX(), 0, e.getRatioZ()).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2 - d.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_, v.f_82481_ / 2 - d.f_82481_);
    }

    // ---- ticking
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            if (!e.m_19552_(this, () -> { })) m_21195_(e.m_19544_());
        }
        if (dead && ++deathTime >= 20 && !(this instanceof Player)) m_146870_();
        m_8107_();
        f_20884_ = f_20883_;
        f_20883_ = m_146908_();
        f_20885_ = m_146908_();
    }

    /** Moves by the motion over the flat world: gravity, landing on solid blocks, falls, friction. */
    public void m_8107_() {
        Vec3 v = m_20184_();
        double vx = v.f_82479_, vy = v.f_82480_, vz = v.f_82481_;
        boolean flying = this instanceof Player p && p.m_150110_().f_35935_;
        if (!m_20068_() && !flying) vy -= 0.08;
        double nx = m_20185_() + vx, ny = m_20186_() + vy, nz = m_20189_() + vz;
        f_19862_ = !f_19794_ && solid(nx, m_20186_(), nz);
        if (f_19862_) { nx = m_20185_(); nz = m_20189_(); vx = 0; vz = 0; }
        f_19863_ = !f_19794_ && vy < 0 && solid(nx, ny, nz);
        if (f_19863_) {
            ny = Math.floor(ny) + 1;
            vy = 0;
            if (f_19789_ > 0) fall(f_19789_);
            f_19789_ = 0;
        } else if (vy < 0) {
            f_19789_ -= (float) vy;
        }
        m_6853_(f_19863_);
        m_6034_(nx, ny, nz);
        double friction = m_20096_() ? 0.6 : 0.91;
        m_20334_(vx * friction, vy * 0.98, vz * friction);
        m_6138_();
        checkInsideBlocks();
    }

    private boolean solid(double x, double y, double z) {
        return !m_9236_().m_8055_(net.minecraft.core.BlockPos.m_274561_(x, y, z)).m_60795_();
    }

    private void fall(float distance) {
        LivingFallEvent e = new LivingFallEvent(this, distance, 1.0f);
        if (MinecraftForge.EVENT_BUS.post(e)) return;
        int damage = (int) Math.ceil((e.getDistance() - 3.0f) * e.getDamageMultiplier());
        if (damage > 0) m_6469_(m_269291_().m_268989_(), damage);
    }

    /** Nudges touching pushable entities apart. */
    protected void m_6138_() {
        for (Entity e : m_9236_().m_6249_(this, m_20191_(), Entity::m_6094_)) {
            double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
            // Only the other entity is pushed, by the raw offset times 0.05. Minecraft's push
            // normalises by distance, skips near-zero offsets and pushes both entities apart.
            e.m_5997_(dx * 0.05, 0, dz * 0.05);
        }
    }

    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }
}
