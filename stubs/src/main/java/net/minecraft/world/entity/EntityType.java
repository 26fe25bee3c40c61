// Stand-in for Minecraft's EntityType: only the members un_origin calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<FallingBlockEntity> f_20450_ =
            vanilla("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98f, 0.98f);
    public static final EntityType<ItemEntity> f_20461_ =
            vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<LightningBolt> f_20465_ =
            vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0f, 0.0f);
    public static final EntityType<Snowball> f_20477_ =
            vanilla("snowball", Snowball::new, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<Villager> f_20492_ =
            vanilla("villager", Villager::new, MobCategory.MISC, 0.6f, 1.95f);
    public static final EntityType<ArmorStand> f_20529_ =
            vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5f, 1.975f);
    // Vanilla types the console's jobs summon; the mod itself names none of them.
    static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    static final EntityType<WitherSkeleton> WITHER_SKELETON =
            vanilla("wither_skeleton", WitherSkeleton::new, MobCategory.MONSTER, 0.7f, 2.4f);
    static {   // the other vanilla mobs /unorigin mobspawn names, each a plain mob of its kind
        for (String zombie : new String[] {"zombie_villager", "husk", "drowned", "zombified_piglin"})
            vanilla(zombie, Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
        vanilla("enderman", EnderMan::new, MobCategory.MONSTER, 0.6f, 2.9f);
        for (String monster : new String[] {"skeleton", "stray", "piglin", "piglin_brute", "vindicator", "pillager", "evoker", "witch"})
            EntityType.<Monster>vanilla(monster, (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 0.6f, 1.95f);
    }
    static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4f, 2.7f);
    static final EntityType<Arrow> ARROW = vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5f, 0.5f);
    /** Players are not made by their type (they log in), so the factory answers null. */
    public static final EntityType<Player> f_20532_ =
            vanilla("player", (type, level) -> null, MobCategory.MISC, 0.6f, 1.8f);

    private final EntityFactory<T> factory;
    final EntityDimensions dimensions;
    private final String name;

    EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String name) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> f, MobCategory c, float w, float h) {
        EntityType<T> type = new EntityType<>(f, c, EntityDimensions.m_20395_(w, h), name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** A new entity of this type in the level (not yet added to it). */
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public Component m_20676_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return Component.m_237115_(id == null ? "entity.minecraft." + name : "entity." + id.m_135827_() + "." + id.m_135815_());
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return BuiltInRegistries.f_256780_.isInTag(tag, this); }

    /** The registered type with this id ("minecraft:villager", "un_origin:agent"). */
    public static Optional<EntityType<?>> m_20632_(String id) {
        // The id goes through the throwing ResourceLocation constructor, so a malformed id raises
        // an exception here. Minecraft's byString parses with tryParse and answers empty instead.
        return Optional.ofNullable(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)));
    }

    /** Makes the entity named by the tag's "id", loads the tag into it and passes it through fn. */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> fn) {
        // Passengers listed under the tag's Passengers key are not loaded. Minecraft's
        // loadEntityRecursive makes and mounts them as well.
        return m_20632_(tag.m_128461_("id")).map(t -> (Entity) t.m_20615_(level)).map(e -> {
            e.m_20258_(tag);
            return fn.apply(e);
        }).orElse(null);
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private int trackingRange = 5, updateInterval = 3;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            trackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            updateInterval = interval;
            return this;
        }

        public Builder<T> m_20719_() {
            fireImmune = true;
            return this;
        }

        /**
         * The tracking range, update interval and fire immunity set on the builder are not passed
         * on, so the built type keeps none of them. Minecraft's EntityType keeps all three.
         */
        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, category, dimensions, name); }
    }
}
