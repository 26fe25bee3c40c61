/*
 * A configurable Palladium ability that spawns projectiles from a point offset from the shooter's
 * eye along its facing, only past the level's m_5776_ check. Without REPEAT_INTERVAL, firstTick
 * fires one volley when the ability starts. With a positive interval, tick fires a volley every
 * interval ticks and may first pay AURA_COST from the un_origin.aura score. fireVolley works out
 * the origin from yaw and pitch, fans COUNT projectiles across SPREAD, and sets custom damage from
 * an attribute or from the power_level score through computeScaledDamage. It then swings the
 * configured arms.
 */
package com.fenveto.unorigin.ability;

import com.fenveto.unorigin.settings.AuraColor;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.threetag.palladium.entity.CustomProjectile;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.icon.ItemIcon;
import net.threetag.palladium.util.property.ArmTypeProperty;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.CompoundTagProperty;
import net.threetag.palladium.util.property.EntityTypeProperty;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

public class OffsetProjectileAbility extends Ability {

    public static final PalladiumProperty<EntityType<?>> ENTITY_TYPE = new EntityTypeProperty("entity_type")
            .configurable("Entity type ID for the projectile entity");

    public static final PalladiumProperty<CompoundTag> ENTITY_DATA = new CompoundTagProperty("entity_data")
            .configurable("Entity NBT data");

    public static final PalladiumProperty<Float> INACCURACY = new FloatProperty("inaccuracy")
            .configurable("Inaccuracy when shooting the projectile");

    public static final PalladiumProperty<Float> VELOCITY = new FloatProperty("velocity")
            .configurable("Velocity when shooting the projectile");

    public static final PalladiumProperty<Float> RIGHT_OFFSET = new FloatProperty("right_offset")
            .configurable("Sideways offset in blocks, positive to the right");

    public static final PalladiumProperty<Float> UP_OFFSET = new FloatProperty("up_offset")
            .configurable("Vertical offset in blocks relative to eye height");

    public static final PalladiumProperty<Float> FORWARD_OFFSET = new FloatProperty("forward_offset")
            .configurable("Forward offset in blocks in the look direction");

    public static final PalladiumProperty<ArmTypeProperty.ArmType> SWINGING_ARM = new ArmTypeProperty("swinging_arm")
            .configurable("Which arm(s) should swing upon shooting");

    public static final PalladiumProperty<Boolean> DAMAGE_FROM_PLAYER = new BooleanProperty("damage_from_player")
            .configurable("If true and a custom projectile is used, damage is set to the player's attack damage");

    public static final PalladiumProperty<Boolean> IGNORE_PLAYER_MOVEMENT = new BooleanProperty("ignore_player_movement")
            .configurable("If true, the player's movement is NOT added to the projectile");

    public static final PalladiumProperty<Integer> COUNT = new IntegerProperty("count")
            .configurable("Number of projectiles to fire");

    public static final PalladiumProperty<Float> SPREAD = new FloatProperty("spread")
            .configurable("Total horizontal fan spread in degrees across all projectiles");

    /**
     * Scaled damage is used only when both DAMAGE_MIN and DAMAGE_MAX are at least 0 and
     * DAMAGE_FROM_PLAYER is false; the default -1 turns scaling off.
     */
    public static final PalladiumProperty<Float> DAMAGE_MIN = new FloatProperty("damage_min")
            .configurable("If >= 0, custom projectile damage at power level 1.1");

    public static final PalladiumProperty<Float> DAMAGE_MAX = new FloatProperty("damage_max")
            .configurable("If >= 0, custom projectile damage at power level 10.0");

    public static final PalladiumProperty<Integer> REPEAT_INTERVAL = new IntegerProperty("repeat_interval")
            .configurable("If > 0, fire repeatedly every N ticks while the ability stays enabled instead of once");

    public static final PalladiumProperty<Integer> AURA_COST = new IntegerProperty("aura_cost")
            .configurable("If > 0 and repeating, aura removed from un_origin.aura per volley; firing stops when aura is insufficient");

    /**
     * Defaults give one straight shot with no offset, fired once, free, with scaling off; a null
     * ENTITY_DATA makes fireVolley start each projectile from an empty tag.
     */
    public OffsetProjectileAbility() {
        this.withProperty(ICON, new ItemIcon(Items.f_42452_));
        this.withProperty(ENTITY_TYPE, EntityType.f_20477_);
        this.withProperty(ENTITY_DATA, null);
        this.withProperty(INACCURACY, 0.0F);
        this.withProperty(VELOCITY, 1.5F);
        this.withProperty(RIGHT_OFFSET, 0.0F);
        this.withProperty(UP_OFFSET, 0.0F);
        this.withProperty(FORWARD_OFFSET, 0.0F);
        this.withProperty(SWINGING_ARM, ArmTypeProperty.ArmType.MAIN_ARM);
        this.withProperty(DAMAGE_FROM_PLAYER, false);
        this.withProperty(IGNORE_PLAYER_MOVEMENT, false);
        this.withProperty(COUNT, 1);
        this.withProperty(SPREAD, 0.0F);
        this.withProperty(DAMAGE_MIN, -1.0F);
        this.withProperty(DAMAGE_MAX, -1.0F);
        this.withProperty(REPEAT_INTERVAL, 0);
        this.withProperty(AURA_COST, 0);
    }

    public void firstTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        // Returns before any work when the level's m_5776_ is true or the ability is disabled, so
        // the ServerLevel cast below is reached only after this check.
        if (entity.m_9236_().m_5776_() || !enabled) return;
        // If repeating, the tick() handler drives firing; firstTick handles the non-repeating volley.
        if (entry.getProperty(REPEAT_INTERVAL) > 0) return;
        fireVolley(entity, entry, (ServerLevel) entity.m_9236_());
    }

    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_() || !enabled) return;
        int interval = entry.getProperty(REPEAT_INTERVAL);
        if (interval <= 0) return;
        // With interval 20 this fires on enabled ticks 0, 20, 40 and so on, and skips every tick
        // in between.
        if (entry.getEnabledTicks() % interval != 0) return;
        int cost = entry.getProperty(AURA_COST);
        // Aura is taken before the volley; when spendAura refuses, this volley is skipped and the
        // next multiple of the interval tries again. A cost of 0 or less fires for free.
        if (cost > 0 && !spendAura(entity, cost)) return;
        fireVolley(entity, entry, (ServerLevel) entity.m_9236_());
    }

    /**
     * Computes everything from the entity's state at call time, so all projectiles in one volley
     * share one origin and one scaled damage value.
     */
    private void fireVolley(LivingEntity entity, AbilityInstance entry, ServerLevel world) {
        float yawDeg = entity.m_146908_();
        float pitchDeg = entity.m_146909_();
        float yawR = (float) Math.toRadians(yawDeg);
        float pitchR = (float) Math.toRadians(pitchDeg);

        // Unit look vector from yaw and pitch: at yaw 0 and pitch 0 it is (0, 0, 1), and at pitch
        // 90 it is (0, -1, 0).
        double fwdX = -Math.sin(yawR) * Math.cos(pitchR);
        double fwdY = -Math.sin(pitchR);
        double fwdZ =  Math.cos(yawR) * Math.cos(pitchR);
        // This horizontal vector is perpendicular to the look vector and ignores pitch. At yaw 0
        // it is (-1, 0, 0).
        double rightX = -Math.cos(yawR);
        double rightZ = -Math.sin(yawR);

        float right   = entry.getProperty(RIGHT_OFFSET);
        float up      = entry.getProperty(UP_OFFSET);
        float forward = entry.getProperty(FORWARD_OFFSET);

        // Example at yaw 0, pitch 0 with right 0.5 and forward 1: the origin moves 0.5 toward
        // negative X and 1 toward positive Z from the entity's position; Y adds m_20192_ and the
        // up offset.
        double originX = entity.m_20185_() + rightX * right + fwdX * forward;
        double originY = entity.m_20186_() + entity.m_20192_() + up + fwdY * forward;
        double originZ = entity.m_20189_() + rightZ * right + fwdZ * forward;

        int count = entry.getProperty(COUNT);
        // A COUNT of zero or below still fires one projectile.
        if (count < 1) count = 1;
        float spread = entry.getProperty(SPREAD);
        float inaccuracy = entry.getProperty(INACCURACY);
        float velocity = entry.getProperty(VELOCITY);
        boolean ignoreMovement = entry.getProperty(IGNORE_PLAYER_MOVEMENT);
        boolean damageFromPlayer = entry.getProperty(DAMAGE_FROM_PLAYER);
        float damageMin = entry.getProperty(DAMAGE_MIN);
        float damageMax = entry.getProperty(DAMAGE_MAX);
        float scaledDamage = computeScaledDamage(entity, damageMin, damageMax);

        int fcount = count;
        for (int i = 0; i < fcount; i++) {
            // Fan offset: spread evenly across -spread/2 .. +spread/2
            float yawOffset = 0f;
            // The fan applies only with two or more projectiles and a positive spread, which also
            // keeps fcount - 1 from being zero in the division; a negative spread fires every
            // projectile straight.
            if (fcount > 1 && spread > 0f) {
                // Example with 3 projectiles and spread 30: i = 0, 1, 2 gives yaw offsets -15, 0
                // and +15 degrees.
                yawOffset = -spread / 2f + spread * ((float) i / (fcount - 1));
            }
            float finalYaw = entity.m_146908_() + yawOffset;

            // ENTITY_DATA is read again for every projectile, and each one gets its own tag from
            // m_6426_.
            CompoundTag base = entry.getProperty(ENTITY_DATA);
            CompoundTag compound = base == null ? new CompoundTag() : base.m_6426_();
            // The id comes from ENTITY_TYPE's registry key and is written into the tag, so
            // ENTITY_TYPE decides the entity type whatever id ENTITY_DATA holds.
            compound.m_128359_("id", BuiltInRegistries.f_256780_.m_7981_(entry.getProperty(ENTITY_TYPE)).toString());
            EntityType.m_20645_(compound, world, en -> {
                // Only Projectile instances are positioned, aimed and added to the world; any
                // other entity built from the tag makes the callback return null and is not added.
                if (en instanceof Projectile projectile) {
                    projectile.m_7678_(originX, originY, originZ, projectile.m_146908_(), projectile.m_146909_());
                    // Aims with the shooter's pitch and the fanned yaw, and passes VELOCITY and
                    // INACCURACY.
                    projectile.m_37251_(entity, entity.m_146909_(), finalYaw, 0.0F, velocity, inaccuracy);
                    if (ignoreMovement) {
                        Vec3 vec3 = entity.m_20184_();
                        // When IGNORE_PLAYER_MOVEMENT is set, the shooter's m_20184_ vector is
                        // subtracted from the projectile's; the Y part is left as it is while
                        // m_20096_ is true.
                        projectile.m_20256_(projectile.m_20184_().m_82492_(vec3.f_82479_, entity.m_20096_() ? 0.0 : vec3.f_82480_, vec3.f_82481_));
                    }
                    projectile.m_5602_(entity);
                    // Propagate owner's aura color to the projectile
                    projectile.getPersistentData().m_128405_("un_origin_color", AuraColor.projectileColor(entity));
                    if (projectile instanceof CustomProjectile customProjectile) {
                        // DAMAGE_FROM_PLAYER takes priority over scaled damage; with neither set,
                        // the custom projectile keeps the damage it already has.
                        if (damageFromPlayer) {
                            customProjectile.damage = (float) entity.m_21133_(Attributes.f_22281_);
                        } else if (scaledDamage >= 0) {
                            customProjectile.damage = scaledDamage;
                        }
                    }
                    // Returns null when m_7967_ does not accept the projectile.
                    return !world.m_7967_(projectile) ? null : projectile;
                }
                return null;
            });
        }

        // The arms swing once per volley, after all projectiles are spawned, whatever COUNT is.
        for (InteractionHand hand : entry.getProperty(SWINGING_ARM).getHand(entity)) {
            entity.m_21011_(hand, true);
        }
    }

    // Deducts aura from the un_origin.aura scoreboard objective.
    // Returns true if successful, false if not enough aura remains.
    private static boolean spendAura(LivingEntity entity, int cost) {
        try {
            Scoreboard scoreboard = entity.m_9236_().m_6188_();
            Objective obj = scoreboard.m_83477_("un_origin.aura");
            if (obj == null) return true; // no objective — allow without deducting
            Score score = scoreboard.m_83471_(entity.m_6302_(), obj);
            if (score.m_83400_() < cost) return false;
            score.m_83402_(score.m_83400_() - cost);
            return true;
        } catch (Exception ignored) {
            return true;
        }
    }

    // Returns linearly-scaled damage for the player's current power_level,
    // or -1 if scaling is not configured (either bound is negative).
    private static float computeScaledDamage(LivingEntity entity, float damageMin, float damageMax) {
        if (damageMin < 0 || damageMax < 0) return -1f;
        // When the power_level objective is missing, or reading it throws, level 11 is used, which
        // gives exactly damageMin.
        int lvl = 11;
        try {
            Scoreboard scoreboard = entity.m_9236_().m_6188_();
            Objective obj = scoreboard.m_83477_("power_level");
            if (obj != null) lvl = scoreboard.m_83471_(entity.m_6302_(), obj).m_83400_();
        } catch (Exception ignored) {}
        // Maps scores 11 to 100 onto 0 to 1, and clamps scores outside that range to the nearest
        // bound, so the damage never leaves the min to max interval.
        float t = (lvl - 11f) / (100f - 11f);
        if (t < 0f) t = 0f;
        if (t > 1f) t = 1f;
        return damageMin + (damageMax - damageMin) * t;
    }

    @Override
    public String getDocumentationDescription() {
        return "Fires one or more projectiles from a body-part offset relative to where the player is looking, "
                + "with optional fan spread and level-scaled damage.";
    }
}
