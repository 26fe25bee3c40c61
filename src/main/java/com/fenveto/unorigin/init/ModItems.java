/*
 * Declares every item of the un_origin mod and its single creative tab as lazily built registry
 * entries. Each public field holds a RegistryObject handle returned by ITEMS or TABS, and the
 * supplier behind it runs only when Forge fires the registry event for that type, so nothing
 * exists until both registers are attached to the mod event bus. The items fall into plain items
 * built by simple(), block items wrapping ModBlocks entries, CosmeticOutfitItem pieces that pair
 * an armor slot with a Fit and a texture key, spawn eggs tied to ModEntities, record items tied to
 * ModSounds, and a book. The tab's content lambda reads those handles back with get() to list them
 * in a fixed order.
 */
package com.fenveto.unorigin.init;

import com.fenveto.unorigin.item.CosmeticOutfitItem;
import com.fenveto.unorigin.item.JokerMaskItem;
import com.fenveto.unorigin.item.UnOriginRecordItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Only static members: the fields initialise top to bottom when the class first loads, which is
 * why the two registers are declared before any entry.
 */
public class ModItems {

    /**
     * ITEMS must stay above every field that registers through it, because static initialisers run
     * in source order and moving it lower would leave it null when simple() and the register calls
     * run. Every entry gets the namespace "un_origin", so "amplifier" becomes un_origin:amplifier.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "un_origin");
    /**
     * Separate register for creative tabs under the same namespace; like ITEMS it creates nothing
     * until it is attached to the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "un_origin");

    /**
     * Shared factory for the plain items in the first group: each call registers a new Item under
     * the given name and returns its handle. Calling it twice with one name registers a duplicate
     * key, which the DeferredRegister rejects.
     */
    private static RegistryObject<Item> simple(String name) {
        // The supplier builds fresh Properties for each item, and the m_41487_(16) setting is the
        // only difference from the default Properties that TOWER_CORE and SYRINGE_BLOOD use.
        return ITEMS.register(name, () -> new Item(new Item.Properties().m_41487_(16)));
    }

    // ── Abilities ────────────────────────────────────────────────────────
    public static final RegistryObject<Item> AMPLIFIER          = simple("amplifier");
    /**
     * These handles hold no Item yet; get() fails if called before the item registry event, so
     * read them only after registration, as the tab lambda does.
     */
    public static final RegistryObject<Item> DEAMPLIFIER        = simple("deamplifier");
    public static final RegistryObject<Item> DISABLER           = simple("disabler");
    public static final RegistryObject<Item> SYRINGE             = simple("syringe");
    public static final RegistryObject<Item> SYRINGE_AMPLIFIER  = simple("syringe_amplifier");
    public static final RegistryObject<Item> SYRINGE_DEAMPLIFIER = simple("syringe_deamplifier");
    public static final RegistryObject<Item> SYRINGE_DISABLER   = simple("syringe_disabler");

    // ── Block items ───────────────────────────────────────────────────────
    public static final RegistryObject<Item> RECOVERY_MACHINE_ITEM = ITEMS.register("recovery_machine",
        () -> new net.minecraft.world.item.BlockItem(ModBlocks.RECOVERY_MACHINE.get(), new Item.Properties()));
    /**
     * The supplier calls ModBlocks' get() only at item registration time, which works because
     * Forge registers blocks before items; calling get() directly in the field initialiser would
     * fail at class load.
     */
    public static final RegistryObject<Item> CONVERSION_MACHINE_ITEM = ITEMS.register("conversion_machine",
        () -> new net.minecraft.world.item.BlockItem(ModBlocks.CONVERSION_MACHINE.get(), new Item.Properties()));
    /**
     * In the tab this block item is listed after the conversion machine and before the recovery
     * machine, not in declaration order.
     */
    public static final RegistryObject<Item> SUPPRESSION_FIELD_ITEM = ITEMS.register("suppression_field",
        () -> new net.minecraft.world.item.BlockItem(ModBlocks.SUPPRESSION_FIELD.get(), new Item.Properties()));

    // ── Ability items ─────────────────────────────────────────────────────
    public static final RegistryObject<Item> TOWER_CORE    = ITEMS.register("tower_core",    () -> new Item(new Item.Properties()));
    /**
     * Default Properties, so unlike the simple() items it gets no m_41487_ setting.
     */
    public static final RegistryObject<Item> SYRINGE_BLOOD = ITEMS.register("syringe_blood", () -> new Item(new Item.Properties()));
    /**
     * JokerMaskItem supplies its own behaviour; only default Properties are passed in.
     */
    public static final RegistryObject<Item> JOKER_MASK    = ITEMS.register("joker_mask",    () -> new JokerMaskItem(new Item.Properties()));

    // ── Wellstone ─────────────────────────────────────────────────────────
    // Wellstone uniform
    public static final RegistryObject<Item> WELLSTONE_BLAZER = ITEMS.register("wellstone_blazer",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.UNIFORM,
            "wellstone_uniform", new Item.Properties().m_41487_(1)));
    /**
     * Each outfit piece takes the armor slot type, a Fit value and a texture key, and pieces of
     * one set share the key: the blazer, trousers and shoes here all pass "wellstone_uniform" and
     * differ only in slot. Every outfit piece also sets m_41487_(1).
     */
    public static final RegistryObject<Item> WELLSTONE_TROUSERS = ITEMS.register("wellstone_trousers",
        () -> new CosmeticOutfitItem(ArmorItem.Type.LEGGINGS, CosmeticOutfitItem.Fit.UNIFORM,
            "wellstone_uniform", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WELLSTONE_SHOES = ITEMS.register("wellstone_shoes",
        () -> new CosmeticOutfitItem(ArmorItem.Type.BOOTS, CosmeticOutfitItem.Fit.UNIFORM,
            "wellstone_uniform", new Item.Properties().m_41487_(1)));

    // Wellstone girls uniform
    public static final RegistryObject<Item> WELLSTONE_GIRL_BLAZER = ITEMS.register("wellstone_girl_blazer",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "wellstone_girl_uniform", new Item.Properties().m_41487_(1)));
    /**
     * Fit and texture key are chosen independently: the girls' set pairs Fit.GIRL_UNIFORM with
     * "wellstone_girl_uniform", while WELLSTONE_SERAPHINA_BLAZER reuses GIRL_UNIFORM with its own
     * key "wellstone_seraphina".
     */
    public static final RegistryObject<Item> WELLSTONE_GIRL_SKIRT = ITEMS.register("wellstone_girl_skirt",
        () -> new CosmeticOutfitItem(ArmorItem.Type.LEGGINGS, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "wellstone_girl_uniform", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WELLSTONE_GIRL_SHOES = ITEMS.register("wellstone_girl_shoes",
        () -> new CosmeticOutfitItem(ArmorItem.Type.BOOTS, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "wellstone_girl_uniform", new Item.Properties().m_41487_(1)));

    // Seraphina's Wellstone blazer
    public static final RegistryObject<Item> WELLSTONE_SERAPHINA_BLAZER = ITEMS.register("wellstone_seraphina_blazer",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "wellstone_seraphina", new Item.Properties().m_41487_(1)));

    // Wellstone shirt, X-Static outfit and one-shoulder blazer
    public static final RegistryObject<Item> WELLSTONE_SHIRT = ITEMS.register("wellstone_shirt",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.UNIFORM,
            "wellstone_shirt", new Item.Properties().m_41487_(1)));
    /**
     * The X-Static set uses Fit.TIGHT for all three of its slots and shares the key "xstatic".
     */
    public static final RegistryObject<Item> XSTATIC_TOP = ITEMS.register("xstatic_top",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.TIGHT,
            "xstatic", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> XSTATIC_PANTS = ITEMS.register("xstatic_pants",
        () -> new CosmeticOutfitItem(ArmorItem.Type.LEGGINGS, CosmeticOutfitItem.Fit.TIGHT,
            "xstatic", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> XSTATIC_BOOTS = ITEMS.register("xstatic_boots",
        () -> new CosmeticOutfitItem(ArmorItem.Type.BOOTS, CosmeticOutfitItem.Fit.TIGHT,
            "xstatic", new Item.Properties().m_41487_(1)));
    /**
     * Chest piece with Fit.ONE_SHOULDER; AGWIN_ONE_SHOULDER_BLAZER uses the same fit with its own
     * key "agwin_one_shoulder".
     */
    public static final RegistryObject<Item> WELLSTONE_ONE_SHOULDER_BLAZER = ITEMS.register("wellstone_one_shoulder_blazer",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.ONE_SHOULDER,
            "wellstone_one_shoulder", new Item.Properties().m_41487_(1)));

    // Agwin uniform
    public static final RegistryObject<Item> AGWIN_BLAZER = ITEMS.register("agwin_blazer",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.UNIFORM,
            "agwin_uniform", new Item.Properties().m_41487_(1)));
    /**
     * The Agwin set mirrors the Wellstone set slot for slot, with Fit.UNIFORM and the shared key
     * "agwin_uniform".
     */
    public static final RegistryObject<Item> AGWIN_TROUSERS = ITEMS.register("agwin_trousers",
        () -> new CosmeticOutfitItem(ArmorItem.Type.LEGGINGS, CosmeticOutfitItem.Fit.UNIFORM,
            "agwin_uniform", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> AGWIN_SHOES = ITEMS.register("agwin_shoes",
        () -> new CosmeticOutfitItem(ArmorItem.Type.BOOTS, CosmeticOutfitItem.Fit.UNIFORM,
            "agwin_uniform", new Item.Properties().m_41487_(1)));

    // Agwin girls uniform
    public static final RegistryObject<Item> AGWIN_GIRL_SKIRT = ITEMS.register("agwin_girl_skirt",
        () -> new CosmeticOutfitItem(ArmorItem.Type.LEGGINGS, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "agwin_girl_uniform", new Item.Properties().m_41487_(1)));
    /**
     * Declared as skirt, shoes, blazer, and the tab lists them in that same order.
     */
    public static final RegistryObject<Item> AGWIN_GIRL_SHOES = ITEMS.register("agwin_girl_shoes",
        () -> new CosmeticOutfitItem(ArmorItem.Type.BOOTS, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "agwin_girl_uniform", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> AGWIN_GIRL_BLAZER = ITEMS.register("agwin_girl_blazer",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "agwin_girl_uniform", new Item.Properties().m_41487_(1)));

    /**
     * Shirts are registered as CHESTPLATE pieces, the same ArmorItem.Type as the blazers.
     */
    public static final RegistryObject<Item> WELLSTONE_GIRL_SHIRT = ITEMS.register("wellstone_girl_shirt",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "wellstone_girl_shirt", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> AGWIN_SHIRT = ITEMS.register("agwin_shirt",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.UNIFORM,
            "agwin_shirt", new Item.Properties().m_41487_(1)));
    /**
     * Uses Fit.GIRL_UNIFORM, whereas AGWIN_SHIRT uses Fit.UNIFORM.
     */
    public static final RegistryObject<Item> AGWIN_GIRL_SHIRT = ITEMS.register("agwin_girl_shirt",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "agwin_shirt", new Item.Properties().m_41487_(1)));

    // Additional Uniform Overlays
    public static final RegistryObject<Item> AGWIN_OFF_SHOULDER_BLAZER = ITEMS.register("agwin_off_shoulder_blazer",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.GIRL_UNIFORM,
            "agwin_off_shoulder", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> AGWIN_ONE_SHOULDER_BLAZER = ITEMS.register("agwin_one_shoulder_blazer",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.ONE_SHOULDER,
            "agwin_one_shoulder", new Item.Properties().m_41487_(1)));

    // Ember leader outfit: hat, trench coat, pants and boots
    public static final RegistryObject<Item> EMBER_LEADER_HAT = ITEMS.register("ember_leader_hat",
        () -> new CosmeticOutfitItem(ArmorItem.Type.HELMET, CosmeticOutfitItem.Fit.TRENCH,
            "ember_hat", new Item.Properties().m_41487_(1)));
    /**
     * The Ember set is the only one with a HELMET piece; the hat uses the key "ember_hat", while
     * the coat, pants and boots share "ember_leader", and all four use Fit.TRENCH.
     */
    public static final RegistryObject<Item> EMBER_LEADER_COAT = ITEMS.register("ember_leader_coat",
        () -> new CosmeticOutfitItem(ArmorItem.Type.CHESTPLATE, CosmeticOutfitItem.Fit.TRENCH,
            "ember_leader", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> EMBER_LEADER_PANTS = ITEMS.register("ember_leader_pants",
        () -> new CosmeticOutfitItem(ArmorItem.Type.LEGGINGS, CosmeticOutfitItem.Fit.TRENCH,
            "ember_leader", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> EMBER_LEADER_BOOTS = ITEMS.register("ember_leader_boots",
        () -> new CosmeticOutfitItem(ArmorItem.Type.BOOTS, CosmeticOutfitItem.Fit.TRENCH,
            "ember_leader", new Item.Properties().m_41487_(1)));

    // ── Agents ────────────────────────────────────────────────────────────
    public static final RegistryObject<Item> AGENT_SPAWN_EGG = ITEMS.register("agent_spawn_egg",
        () -> new ForgeSpawnEggItem(ModEntities.AGENT, 0x1E1E26, 0xC4561A, new Item.Properties()));
    /**
     * ForgeSpawnEggItem takes the ModEntities handle itself rather than its get() result, so the
     * entity type is resolved through that supplier later and need not exist when the item is
     * built. The two ints are the egg's base and spot colours as 0xRRGGBB; both agent eggs share
     * the base 0x1E1E26 and differ only in the second colour.
     */
    public static final RegistryObject<Item> AGENT_LEADER_SPAWN_EGG = ITEMS.register("agent_leader_spawn_egg",
        () -> new ForgeSpawnEggItem(ModEntities.AGENT_LEADER, 0x1E1E26, 0xE03A2E, new Item.Properties()));

    // ── Spectre ───────────────────────────────────────────────────────────
    public static final RegistryObject<Item> SPECTRE_SPAWN_EGG = ITEMS.register("spectre_spawn_egg",
        () -> new ForgeSpawnEggItem(ModEntities.SPECTRE, 0x14141A, 0x60A8BC, new Item.Properties()));

    // ── Music discs ───────────────────────────────────────────────────────────
    public static final RegistryObject<Item> MUSIC_DISC_TURF_WAR = ITEMS.register("music_disc_turf_war",
        () -> new UnOriginRecordItem(8, ModSounds.DISC_TURF_WAR,
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 480));
    /**
     * UnOriginRecordItem takes an int, a ModSounds handle, the properties and a second int. The
     * first int runs from 8 to 13 across the six discs in declaration order, and the last differs
     * per disc (480 for turf war, 279 here). Every disc sets m_41487_(1) and Rarity.RARE.
     */
    public static final RegistryObject<Item> MUSIC_DISC_CROWN_MATCH = ITEMS.register("music_disc_crown_match",
        () -> new UnOriginRecordItem(9, ModSounds.DISC_CROWN_MATCH,
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 279));
    public static final RegistryObject<Item> MUSIC_DISC_GUARDIAN = ITEMS.register("music_disc_guardian",
        () -> new UnOriginRecordItem(10, ModSounds.DISC_GUARDIAN,
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 309));
    public static final RegistryObject<Item> MUSIC_DISC_TYRANT = ITEMS.register("music_disc_tyrant",
        () -> new UnOriginRecordItem(11, ModSounds.DISC_TYRANT,
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 245));
    public static final RegistryObject<Item> MUSIC_DISC_SURGE = ITEMS.register("music_disc_surge",
        () -> new UnOriginRecordItem(12, ModSounds.DISC_SURGE,
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 284));
    /**
     * Each disc's sound is a ModSounds field, so adding a disc means adding its register call
     * there as well.
     */
    public static final RegistryObject<Item> MUSIC_DISC_THE_HUNT = ITEMS.register("music_disc_the_hunt",
        () -> new UnOriginRecordItem(13, ModSounds.DISC_THE_HUNT,
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 160));

    // ── Book ──────────────────────────────────────────────────────────────
    public static final RegistryObject<Item> UNORDINARY_BOOK = ITEMS.register("unordinary_book",
        () -> new com.fenveto.unorigin.item.UnOrdinaryBookItem(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    // ── Creative Tab ──────────────────────────────────────────────────────
    public static final RegistryObject<CreativeModeTab> UN_ORIGIN_TAB = TABS.register("un_origin",
        () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.un_origin"))
            .m_257737_(() -> new ItemStack(AMPLIFIER.get()))
            .m_257501_((params, output) -> {
                // This lambda runs when the tab's contents are built, after registration has
                // finished, so every get() here returns a registered item. Each m_246326_ call
                // appends one entry, and the tab shows them in call order, which differs from the
                // declaration order above.
                output.m_246326_(SYRINGE.get());
                output.m_246326_(AMPLIFIER.get());
                output.m_246326_(DEAMPLIFIER.get());
                output.m_246326_(DISABLER.get());
                output.m_246326_(SYRINGE_AMPLIFIER.get());
                output.m_246326_(SYRINGE_DEAMPLIFIER.get());
                output.m_246326_(SYRINGE_DISABLER.get());
                output.m_246326_(SYRINGE_BLOOD.get());
                output.m_246326_(JOKER_MASK.get());
                // Outfit pieces start here, grouped by set: Wellstone, then X-Static and the
                // one-shoulder blazer, then Agwin.
                output.m_246326_(WELLSTONE_BLAZER.get());
                output.m_246326_(WELLSTONE_TROUSERS.get());
                output.m_246326_(WELLSTONE_SHOES.get());
                output.m_246326_(WELLSTONE_GIRL_BLAZER.get());
                output.m_246326_(WELLSTONE_GIRL_SKIRT.get());
                output.m_246326_(WELLSTONE_GIRL_SHOES.get());
                output.m_246326_(WELLSTONE_SERAPHINA_BLAZER.get());
                output.m_246326_(WELLSTONE_SHIRT.get());
                output.m_246326_(XSTATIC_TOP.get());
                output.m_246326_(XSTATIC_PANTS.get());
                output.m_246326_(XSTATIC_BOOTS.get());
                output.m_246326_(WELLSTONE_ONE_SHOULDER_BLAZER.get());
                output.m_246326_(AGWIN_BLAZER.get());
                output.m_246326_(AGWIN_TROUSERS.get());
                output.m_246326_(AGWIN_SHOES.get());
                output.m_246326_(AGWIN_GIRL_SKIRT.get());
                output.m_246326_(AGWIN_GIRL_SHOES.get());
                output.m_246326_(AGWIN_GIRL_BLAZER.get());
                // Shirt variants
                output.m_246326_(WELLSTONE_GIRL_SHIRT.get());
                // Only these two shirts sit under this heading; WELLSTONE_SHIRT is listed earlier
                // with the Wellstone set and AGWIN_GIRL_SHIRT later under the overlays.
                output.m_246326_(AGWIN_SHIRT.get());
                // Music discs
                output.m_246326_(MUSIC_DISC_TURF_WAR.get());
                output.m_246326_(MUSIC_DISC_CROWN_MATCH.get());
                output.m_246326_(MUSIC_DISC_GUARDIAN.get());
                output.m_246326_(MUSIC_DISC_TYRANT.get());
                output.m_246326_(MUSIC_DISC_SURGE.get());
                output.m_246326_(MUSIC_DISC_THE_HUNT.get());
                // The book is listed right after the discs, not in a section of its own.
                output.m_246326_(UNORDINARY_BOOK.get());
                // Uniform overlays
                output.m_246326_(AGWIN_GIRL_SHIRT.get());
                output.m_246326_(AGWIN_OFF_SHOULDER_BLAZER.get());
                output.m_246326_(AGWIN_ONE_SHOULDER_BLAZER.get());
                output.m_246326_(EMBER_LEADER_HAT.get());
                output.m_246326_(EMBER_LEADER_COAT.get());
                output.m_246326_(EMBER_LEADER_PANTS.get());
                output.m_246326_(EMBER_LEADER_BOOTS.get());
                // Block items and spawn eggs close the list. An item registered above but given no
                // line here does not appear in this tab.
                output.m_246326_(CONVERSION_MACHINE_ITEM.get());
                output.m_246326_(SUPPRESSION_FIELD_ITEM.get());
                output.m_246326_(RECOVERY_MACHINE_ITEM.get());
                output.m_246326_(AGENT_SPAWN_EGG.get());
                output.m_246326_(AGENT_LEADER_SPAWN_EGG.get());
                output.m_246326_(SPECTRE_SPAWN_EGG.get());
            })
            .m_257652_());
}
