/*
 * Checks that the classpath resources named by the mod's code actually exist. Registered sound
 * events are matched against sounds.json, and then each listed ogg file is checked.
 * ResourceLocation constants found by reflection over every mod class, plus the armour texture
 * each armour item reports, are checked as files. Registered blocks, items, entities and effects
 * are checked for their blockstate, item model and language keys. Every lookup goes through the
 * class loader, and assertShipped builds the path as assets, then namespace, then prefix plus path
 * plus suffix.
 */
package com.fenveto.unorigin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenveto.unorigin.init.ModBlocks;
import com.fenveto.unorigin.init.ModEffects;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.init.ModItems;
import com.fenveto.unorigin.init.ModSounds;
import com.fenveto.unorigin.item.SchoolUniformItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Every sound event, texture and registered thing the code names resolves to a shipped asset. */
class AssetsTest {

    /**
     * Returns null when the path is absent. assertShipped turns that null into a named failure,
     * but json would throw a NullPointerException instead.
     */
    private static URL resource(String path) {
        return AssetsTest.class.getClassLoader().getResource(path);
    }

    private static void assertShipped(ResourceLocation rl, String prefix, String suffix) {
        // For example, a location un_origin:rain with prefix sounds/ and suffix .ogg must exist at
        // assets/un_origin/sounds/rain.ogg.
        String path = "assets/" + rl.m_135827_() + "/" + prefix + rl.m_135815_() + suffix;
        assertNotNull(resource(path), "missing " + path);
    }

    private static JsonObject json(String path) throws Exception {
        // The try-with-resources block closes the stream even when parsing fails, and the reader
        // decodes it as UTF-8.
        try (var in = new InputStreamReader(resource(path).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    void everySoundEventHasAShippedSound() throws Exception {
        JsonObject sounds = json("assets/un_origin/sounds.json");
        for (RegistryObject<?> event : ModSounds.SOUND_EVENTS.getEntries()) {
            // Each sound event's id path must be a top-level key of sounds.json, otherwise entry
            // is null and the next assertion fails.
            JsonObject entry = sounds.getAsJsonObject(event.getId().m_135815_());
            assertNotNull(entry, "sounds.json lacks " + event.getId());
            for (JsonElement s : entry.getAsJsonArray("sounds")) {
                // An element of the sounds array may be a bare string or an object with a name
                // field, and both forms are accepted.
                String name = s.isJsonObject() ? s.getAsJsonObject().get("name").getAsString() : s.getAsString();
                // A name without a namespace gets the default minecraft namespace, so it is looked
                // up under assets/minecraft.
                assertShipped(new ResourceLocation(name), "sounds/", ".ogg");
            }
        }
    }

    @Test
    void everyTextureTheCodeNamesIsShipped() throws Exception {
        List<ResourceLocation> textures = new ArrayList<>();
        // The ResourceLocation constants of the mod's classes.
        Path root = Path.of(resource("com/fenveto/unorigin/UnOrigin.class").toURI()).getParent();
        // Files.walk is opened in try-with-resources so its directory handles are closed.
        try (Stream<Path> files = Files.walk(root)) {
            // The cast turns the stream's iterator method into an Iterable so that for-each can
            // walk the filtered class files.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Converts the relative file path into a binary class name and accepts both
                // separators. A nested class file such as Foo$Bar.class becomes
                // com.fenveto.unorigin.Foo$Bar.
                String name = "com.fenveto.unorigin." + root.relativize(p).toString()
                        .replace(".class", "").replace('/', '.').replace('\\', '.');
                // Classes are loaded without initialising them, but reading a static field with
                // f.get initialises its class, so only classes that declare a matching field run
                // their static code.
                for (Field f : Class.forName(name, false, AssetsTest.class.getClassLoader()).getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) continue;
                    // Only fields declared exactly as ResourceLocation or ResourceLocation[] are
                    // collected. A location held in a list or in an Object field is not found.
                    if (f.getType() != ResourceLocation.class && f.getType() != ResourceLocation[].class) continue;
                    f.setAccessible(true);
                    Object v = f.get(null);
                    // A null field value matches neither instanceof test and is skipped.
                    if (v instanceof ResourceLocation rl) textures.add(rl);
                    if (v instanceof ResourceLocation[] rls) textures.addAll(List.of(rls));
                }
            }
        }
        // Armour textures, as the items build them for the slot they are worn in.
        ModBlocks.BLOCKS.fill();
        ModItems.ITEMS.fill();
        List<Item> armour = new ArrayList<>();
        for (RegistryObject<Item> item : ModItems.ITEMS.getEntries()) armour.add(item.get());
        // Two uniform pieces are built here directly, in addition to the registered entries, so
        // their textures are checked too.
        armour.add(new SchoolUniformItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
        armour.add(new SchoolUniformItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
        for (Item item : armour) {
            if (!(item instanceof ArmorItem a)) continue;
            // The texture is asked for with null for both the entity and the last argument, so
            // only a texture path that the item derives without them is covered.
            textures.add(new ResourceLocation(a.getArmorTexture(new ItemStack(a), null, a.m_40402_(), null)));
        }
        // Keeps only paths starting with textures/, which drops constants that name sounds, layers
        // or other non-texture resources.
        textures.removeIf(rl -> !rl.m_135815_().startsWith("textures/"));
        // The lower bound makes a scan that quietly finds almost nothing fail, instead of passing
        // with few or no files checked.
        assertTrue(textures.size() > 60, "found only " + textures.size() + " texture names");
        for (ResourceLocation rl : textures) assertShipped(rl, "", "");
    }

    @Test
    void everyRegisteredThingHasItsModelAndName() throws Exception {
        JsonObject lang = json("assets/un_origin/lang/en_us.json");
        assertTrue(lang.has("itemGroup.un_origin") && lang.has("gamerule.unOriginPoweredMobs"));
        ModBlocks.BLOCKS.fill();
        ModItems.ITEMS.fill();
        for (RegistryObject<?> b : ModBlocks.BLOCKS.getEntries()) {
            assertShipped(b.getId(), "blockstates/", ".json");
            assertTrue(lang.has("block.un_origin." + b.getId().m_135815_()), "no name for " + b.getId());
        }
        for (RegistryObject<Item> i : ModItems.ITEMS.getEntries()) {
            assertShipped(i.getId(), "models/item/", ".json");
            // Block items are exempt because their display name is the block's name key, which the
            // loop above already checks.
            if (!(i.get() instanceof BlockItem)) {
                assertTrue(lang.has("item.un_origin." + i.getId().m_135815_()), "no name for " + i.getId());
            }
        }
        for (RegistryObject<?> e : ModEntities.ENTITY_TYPES.getEntries()) {
            assertTrue(lang.has("entity.un_origin." + e.getId().m_135815_()), "no name for " + e.getId());
        }
        for (RegistryObject<?> e : ModEffects.EFFECTS.getEntries()) {
            assertTrue(lang.has("effect.un_origin." + e.getId().m_135815_()), "no name for " + e.getId());
        }
        assertShipped(new ResourceLocation("un_origin", "purple_flame"), "particles/", ".json");
    }
}
