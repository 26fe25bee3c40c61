// Stand-in for Minecraft's Entity: only the members un_origin calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements CommandSource {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public float f_19789_;                 // fallDistance
    public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld
    public boolean f_19794_;               // noPhysics
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;                   // tickCount
    public int f_19802_;                   // invulnerableTime
    protected final SynchedEntityData f_19804_;
    public boolean f_19862_, f_19863_;     // horizontal / vertical collision
    public boolean f_19864_;               // hurtMarked
    public boolean f_19812_;               // hasImpulse

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z, dx, dy, dz;
    private float yRot, xRot;
    private EntityDimensions dimensions;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean removed, onGround, noGravity, invisible, invulnerable, glowing, nameVisible;
    private boolean shiftKeyDown, sprinting;
    private int fireTicks, frozenTicks;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.dimensions;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /** One tick: remembers the old position, counts ticks and burns down fire. */
    public void m_8119_() {
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19797_++;
        // This stub only counts fire ticks down. Minecraft's tick also deals fire damage to a
        // burning entity, which never happens here.
        if (fireTicks > 0) fireTicks--;
        if (f_19802_ > 0) f_19802_--;
    }

    /** Every non-air block the box overlaps gets the block's entityInside (as after a move). */
    protected void checkInsideBlocks() {
        net.minecraft.world.phys.AABB b = m_20191_();
        for (int x = (int) Math.floor(b.f_82288_ + 1e-7); x <= (int) Math.floor(b.f_82291_ - 1e-7); x++)
            for (int y = (int) Math.floor(b.f_82289_ + 1e-7); y <= (int) Math.floor(b.f_82292_ - 1e-7); y++)
                for (int z = (int) Math.floor(b.f_82290_ + 1e-7); z <= (int) Math.floor(b.f_82293_ - 1e-7); z++) {
                    net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
                    net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_() && !m_213877_()) state.m_60734_().m_7892_(state, level, pos, this);
                }
    }

    // ---- identity, tags, data
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public String m_20149_() { return uuid.toString(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> m_6095_() { return type; }
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Loads what the stand-in keeps from a save tag, then the subclass's own data. */
    public void m_20258_(CompoundTag tag) {
        // Position, rotation, UUID, custom name, fall distance and fire are not read from the tag
        // here. Minecraft's load restores them from Pos, Rotation, UUID and its other keys.
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        ListTag motion = tag.m_128437_("Motion", 6);
        if (motion.size() == 3 && motion.stream().allMatch(t -> t instanceof NumericTag)) {
            m_20334_(((NumericTag) motion.get(0)).m_7061_(), ((NumericTag) motion.get(1)).m_7061_(), ((NumericTag) motion.get(2)).m_7061_());
        }
        for (Tag t : tag.m_128437_("Tags", 8)) if (t instanceof StringTag name) m_20049_(name.m_7916_());
        m_7378_(tag);
    }

    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { customName = name; }
    public void m_20340_(boolean visible) { nameVisible = visible; }
    public String m_6302_() { return m_20149_(); }

    // ---- level
    public Level m_9236_() { return level; }

    /** A teleport into another level (dimension): the entity leaves its level (EntityLeaveLevelEvent) and joins that one. */
    public void changeLevel(Level to) {
        if (to == level) return;
        level.removeEntity(this);
        level = to;
        to.m_7967_(this);
    }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public RandomSource m_217043_() { return f_19796_; }

    // ---- position and motion
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public float m_20192_() { return dimensions.f_20378_ * 0.85f; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float partial) { return m_20318_(partial).m_82520_(0, m_20192_(), 0); }

    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19790_ + (x - f_19790_) * partial, f_19791_ + (y - f_19791_) * partial,
                f_19792_ + (z - f_19792_) * partial);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6027_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }

    public Vec3 m_20184_() { return new Vec3(dx, dy, dz); }
    public void m_20256_(Vec3 v) { m_20334_(v.f_82479_, v.f_82480_, v.f_82481_); }

    public void m_20334_(double dx, double dy, double dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /**
     * Unlike Minecraft's push, this does not set hasImpulse (f_19812_), so only the motion
     * changes.
     */
    public void m_5997_(double dx, double dy, double dz) { m_20334_(this.dx + dx, this.dy + dy, this.dz + dz); }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }
    public Vec3 m_20154_() { return m_20252_(1.0f); }

    public Vec3 m_20252_(float partial) {
        // The partial argument is ignored and the current rotation is used. Minecraft interpolates
        // from the previous tick's rotation when partial is below 1.
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public AABB m_20191_() {
        double r = dimensions.f_20377_ / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + dimensions.f_20378_, z + r);
    }

    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public EntityDimensions m_6972_(Pose pose) { return type.dimensions; }
    public void m_6210_() { dimensions = m_6972_(Pose.STANDING); }

    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    public double m_20275_(double x, double y, double z) {
        double a = this.x - x, b = this.y - y, c = this.z - z;
        return a * a + b * b + c * c;
    }

    // ---- flags
    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    /**
     * This only sets the flag. Minecraft's discard goes through remove with the DISCARDED reason,
     * which also tells the level.
     */
    public void m_146870_() { removed = true; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void m_146915_(boolean glowing) { this.glowing = glowing; }
    public boolean m_5833_() { return false; }

    public int m_20094_() { return fireTicks; }
    public void m_7311_(int ticks) { fireTicks = ticks; }
    public void m_20254_(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }
    public void m_20095_() { fireTicks = 0; }
    public int m_146888_() { return frozenTicks; }
    public void m_146917_(int ticks) { frozenTicks = ticks; }

    // ---- interaction
    /** Plain entities take no damage; living ones override. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * This depends only on the invulnerable flag and ignores the source. Minecraft's version also
     * checks the damage type, creative attackers, fire immunity and removal.
     */
    public boolean m_6673_(DamageSource source) { return invulnerable; }
    /** The stand-in scoreboard has no teams, so nothing is allied. */
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6094_() { return false; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * This uses a fixed 64-block radius. Minecraft scales the limit by the bounding box size and
     * the view scale.
     */
    public boolean m_6783_(double distSqr) { return distSqr < 64.0 * 64.0; }
    /**
     * The body is empty here. Minecraft's version refreshes the dimensions when the pose data
     * changes.
     */
    public void m_7350_(EntityDataAccessor<?> key) { }

    // ---- commands
    protected int m_8088_() { return 0; }

    public CommandSourceStack m_20203_() {
        // This passes the plain name as the display component. Minecraft passes the display name,
        // which adds team formatting and a hover tooltip.
        return new CommandSourceStack(this, m_20182_(), new Vec2(xRot, yRot),
                level instanceof ServerLevel sl ? sl : null, m_8088_(), m_7755_().getString(), m_7755_(),
                m_20194_(), this);
    }

    /** Only players read what they are told. */
    @Override public void m_213846_(Component message) { }
}
