// Stand-in for Forge's ForgeRegistries: only the members un_origin calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The game's registries, as views on BuiltInRegistries' maps where those exist. Blocks come first, then items. */
public class ForgeRegistries {
    /** Every registry in the order the loader fills them. */
    public static final List<IForgeRegistry<?>> ALL = new ArrayList<>();

    public static final IForgeRegistry<Block> BLOCKS = add("block", BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = add("item", BuiltInRegistries.f_257033_);
    /**
     * Forge's MOB_EFFECTS, SOUND_EVENTS, BLOCK_ENTITY_TYPES and ATTRIBUTES wrap the game's own
     * registries, but this stub gives each a separate Registry, and only the effects and
     * attributes are copied in below.
     */
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = add("mob_effect", new Registry<>());
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = add("sound_event", new Registry<>());
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = add("particle_type", BuiltInRegistries.f_257034_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = add("entity_type", BuiltInRegistries.f_256780_);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = add("block_entity_type", new Registry<>());
    public static final IForgeRegistry<Attribute> ATTRIBUTES = add("attribute", new Registry<>());

    static {
        MobEffects.BY_ID.forEach((id, effect) -> MOB_EFFECTS.register(new ResourceLocation(id), effect));
        Attributes.BY_ID.forEach((id, attribute) -> ATTRIBUTES.register(new ResourceLocation(id), attribute));
    }

    private static <V> IForgeRegistry<V> add(String name, Registry<V> registry) {
        return add(new ResourceLocation("minecraft", name), registry);
    }

    private static synchronized <V> IForgeRegistry<V> add(ResourceLocation name, Registry<V> registry) {
        ForgeRegistry<V> made = new ForgeRegistry<>(name, registry);
        ALL.add(made);
        return made;
    }

    /** The registry with this name, made (and appended to ALL) on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> byName(ResourceLocation name) {
        for (IForgeRegistry<?> r : ALL) {
            if (r.getRegistryName().equals(name)) return (IForgeRegistry<V>) r;
        }
        return add(name, new Registry<>());
    }
}
