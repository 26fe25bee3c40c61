/*
 * Registers the mod's entity types in a deferred register and, on the mod event bus, supplies
 * attribute sets for the six living mob types. Three MONSTER types and three CREATURE types build
 * from mob classes. Thirteen MISC types follow one call chain, except that RELAY leaves out
 * m_20717_. Each type's id string passed to the last builder call matches its registry name.
 * onAttributes resolves six registry objects with get(), relying on Forge posting attribute
 * creation after entity registration.
 */
package com.fenveto.unorigin.init;

import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.entity.ArcaneBoltEntity;
import com.fenveto.unorigin.entity.BarrierEntity;
import com.fenveto.unorigin.entity.BladeProjectileEntity;
import com.fenveto.unorigin.entity.CrescentEntity;
import com.fenveto.unorigin.entity.HomingBeamEntity;
import com.fenveto.unorigin.entity.LassoEntity;
import com.fenveto.unorigin.entity.LeilahEntity;
import com.fenveto.unorigin.entity.LinkEntity;
import com.fenveto.unorigin.entity.MissileEntity;
import com.fenveto.unorigin.entity.PhantomHandEntity;
import com.fenveto.unorigin.entity.PrincipalEntity;
import com.fenveto.unorigin.entity.RelayEntity;
import com.fenveto.unorigin.entity.SpikeEntity;
import com.fenveto.unorigin.entity.TornadoEntity;
import com.fenveto.unorigin.entity.ValerieEntity;
import com.fenveto.unorigin.entity.VineEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribes the static onAttributes handler on the mod bus, where Forge posts attribute creation.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {

    /**
     * The register only collects suppliers; none of the builders below run until Forge fires it,
     * so any get() before then would fail.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "un_origin");

    /**
     * AGENT, AGENT_LEADER and SPECTRE all use AgentEntity::new with the same MONSTER category and
     * numbers, so they differ only by registry id; code that tells them apart must compare the
     * entity's type, not its class.
     */
    public static final RegistryObject<EntityType<AgentEntity>> AGENT =
            ENTITY_TYPES.register("agent", () ->
                    EntityType.Builder.m_20704_(AgentEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("agent"));

    public static final RegistryObject<EntityType<AgentEntity>> AGENT_LEADER =
            ENTITY_TYPES.register("agent_leader", () ->
                    EntityType.Builder.m_20704_(AgentEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("agent_leader"));

    public static final RegistryObject<EntityType<AgentEntity>> SPECTRE =
            ENTITY_TYPES.register("spectre", () ->
                    EntityType.Builder.m_20704_(AgentEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("spectre"));

    /**
     * LEILAH, VALERIE and PRINCIPAL use the CREATURE category instead of MONSTER, with the same
     * numbers as the agent types.
     */
    public static final RegistryObject<EntityType<LeilahEntity>> LEILAH =
            ENTITY_TYPES.register("leilah", () ->
                    EntityType.Builder.m_20704_(LeilahEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("leilah"));

    public static final RegistryObject<EntityType<ValerieEntity>> VALERIE =
            ENTITY_TYPES.register("valerie", () ->
                    EntityType.Builder.m_20704_(ValerieEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("valerie"));

    public static final RegistryObject<EntityType<PrincipalEntity>> PRINCIPAL =
            ENTITY_TYPES.register("principal", () ->
                    EntityType.Builder.m_20704_(PrincipalEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("principal"));

    /**
     * The explicit type argument pins the builder's generic type to HomingBeamEntity at the start
     * of the chain; the mob registrations above leave it to inference from the constructor
     * reference. Each MISC type adds m_20717_ and m_20719_ calls that the mob types lack.
     */
    public static final RegistryObject<EntityType<HomingBeamEntity>> HOMING_BEAM =
            ENTITY_TYPES.register("homing_beam", () ->
                    EntityType.Builder.<HomingBeamEntity>m_20704_(HomingBeamEntity::new, MobCategory.MISC)
                            .m_20699_(0.35f, 0.35f).m_20702_(12).m_20717_(1).m_20719_().m_20712_("homing_beam"));

    /**
     * SPIKE passes 2 to m_20717_ where most projectiles pass 1; LINK, TORNADO and BARRIER also
     * pass 2.
     */
    public static final RegistryObject<EntityType<SpikeEntity>> SPIKE =
            ENTITY_TYPES.register("spike", () ->
                    EntityType.Builder.<SpikeEntity>m_20704_(SpikeEntity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.6f).m_20702_(10).m_20717_(2).m_20719_().m_20712_("spike"));

    public static final RegistryObject<EntityType<CrescentEntity>> CRESCENT =
            ENTITY_TYPES.register("crescent", () ->
                    EntityType.Builder.<CrescentEntity>m_20704_(CrescentEntity::new, MobCategory.MISC)
                            .m_20699_(0.9f, 0.4f).m_20702_(12).m_20717_(1).m_20719_().m_20712_("crescent"));

    public static final RegistryObject<EntityType<ArcaneBoltEntity>> ARCANE_BOLT =
            ENTITY_TYPES.register("arcane_bolt", () ->
                    EntityType.Builder.<ArcaneBoltEntity>m_20704_(ArcaneBoltEntity::new, MobCategory.MISC)
                            .m_20699_(0.4f, 0.4f).m_20702_(12).m_20717_(1).m_20719_().m_20712_("arcane_bolt"));

    public static final RegistryObject<EntityType<MissileEntity>> MISSILE =
            ENTITY_TYPES.register("missile", () ->
                    EntityType.Builder.<MissileEntity>m_20704_(MissileEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(12).m_20717_(1).m_20719_().m_20712_("missile"));

    /**
     * VINE passes 14 to m_20702_, between the 12 used by most projectiles and the 16 used by LINK
     * and TORNADO.
     */
    public static final RegistryObject<EntityType<VineEntity>> VINE =
            ENTITY_TYPES.register("vine", () ->
                    EntityType.Builder.<VineEntity>m_20704_(VineEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(14).m_20717_(1).m_20719_().m_20712_("vine"));

    public static final RegistryObject<EntityType<LassoEntity>> LASSO =
            ENTITY_TYPES.register("lasso", () ->
                    EntityType.Builder.<LassoEntity>m_20704_(LassoEntity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 0.6f).m_20702_(12).m_20717_(1).m_20719_().m_20712_("lasso"));

    public static final RegistryObject<EntityType<LinkEntity>> LINK =
            ENTITY_TYPES.register("link", () ->
                    EntityType.Builder.<LinkEntity>m_20704_(LinkEntity::new, MobCategory.MISC)
                            .m_20699_(0.4f, 0.4f).m_20702_(16).m_20717_(2).m_20719_().m_20712_("link"));

    public static final RegistryObject<EntityType<PhantomHandEntity>> PHANTOM_HAND =
            ENTITY_TYPES.register("phantom_hand", () ->
                    EntityType.Builder.<PhantomHandEntity>m_20704_(PhantomHandEntity::new, MobCategory.MISC)
                            .m_20699_(0.8f, 0.8f).m_20702_(12).m_20717_(1).m_20719_().m_20712_("phantom_hand"));

    public static final RegistryObject<EntityType<TornadoEntity>> TORNADO =
            ENTITY_TYPES.register("tornado", () ->
                    EntityType.Builder.<TornadoEntity>m_20704_(TornadoEntity::new, MobCategory.MISC)
                            .m_20699_(1.0f, 4.0f).m_20702_(16).m_20717_(2).m_20719_().m_20712_("tornado"));

    /**
     * The BARRIER entity type is separate from BARRIER_BLOCK in ModBlocks; its id is "barrier",
     * and it lives in the entity type registry rather than the block registry.
     */
    public static final RegistryObject<EntityType<BarrierEntity>> BARRIER =
            ENTITY_TYPES.register("barrier", () ->
                    EntityType.Builder.<BarrierEntity>m_20704_(BarrierEntity::new, MobCategory.MISC)
                            .m_20699_(1.75f, 1.75f).m_20702_(10).m_20717_(2).m_20719_().m_20712_("barrier"));

    /**
     * RELAY is the only MISC type that omits m_20717_, so it keeps whatever the builder uses when
     * that call is absent.
     */
    public static final RegistryObject<EntityType<RelayEntity>> RELAY =
            ENTITY_TYPES.register("relay", () ->
                    EntityType.Builder.<RelayEntity>m_20704_(RelayEntity::new, MobCategory.MISC)
                            .m_20699_(0.9f, 2.4f).m_20702_(10).m_20719_().m_20712_("relay"));

    /**
     * BLADE_PROJECTILE passes 8 to m_20702_, the smallest value any type here uses.
     */
    public static final RegistryObject<EntityType<BladeProjectileEntity>> BLADE_PROJECTILE =
            ENTITY_TYPES.register("blade_projectile", () ->
                    EntityType.Builder.<BladeProjectileEntity>m_20704_(BladeProjectileEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(8).m_20717_(1).m_20719_().m_20712_("blade_projectile"));

    /**
     * Handles attribute creation for the six MONSTER and CREATURE types only; the thirteen MISC
     * types get no entry here.
     */
    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Each put calls createAttributes() anew and finishes that builder with m_22265_, so the
        // three agent types get equal but separate attribute sets; tuning one agent type on its
        // own would need its own builder.
        event.put(AGENT.get(), AgentEntity.createAttributes().m_22265_());
        event.put(AGENT_LEADER.get(), AgentEntity.createAttributes().m_22265_());
        event.put(SPECTRE.get(), AgentEntity.createAttributes().m_22265_());
        // Each creature type takes attributes from the same class its registration constructs:
        // LEILAH from LeilahEntity, VALERIE from ValerieEntity, PRINCIPAL from PrincipalEntity.
        event.put(LEILAH.get(), LeilahEntity.createAttributes().m_22265_());
        event.put(VALERIE.get(), ValerieEntity.createAttributes().m_22265_());
        event.put(PRINCIPAL.get(), PrincipalEntity.createAttributes().m_22265_());
    }
}
