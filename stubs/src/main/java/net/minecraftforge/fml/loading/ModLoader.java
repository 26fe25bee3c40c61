// Stand-in for Forge's mod loader: finds the mod's classes, constructs the mod, fills the registries, posts the setup events.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.threetag.palladium.PalladiumStandIn;

public class ModLoader {
    /** Where the mod declares itself; the directory or jar holding it is scanned for its classes. */
    public static final String MODS_TOML = "META-INF/mods.toml";
    /** Each constructed mod by id, with its loading context (its mod bus). */
    public static final Map<String, FMLJavaModLoadingContext> MODS = new LinkedHashMap<>();
    public static final Map<String, Object> INSTANCES = new LinkedHashMap<>();
    private static boolean loaded;

    /** Loads the mods once: config/, construct, subscribers, registries, common and (on the client) client set-up. */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());   // as Forge does at start
        } catch (IOException e) {
            throw new IllegalStateException("Could not create " + FMLPaths.CONFIGDIR.get(), e);
        }
        // Only the first mods.toml the class loader finds is read, so a run loads one mod, whereas
        // Forge reads the mods.toml of every mod file it discovers.
        URL toml = ModLoader.class.getClassLoader().getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
        String modId = modId(toml);
        List<Class<?>> classes = scan(toml);
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)) construct(c);
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null) subscribe(c, sub);
        }
        for (int i = 0; i < ForgeRegistries.ALL.size(); i++) postModBus(new RegisterEvent(ForgeRegistries.ALL.get(i)));
        PalladiumStandIn.init();
        postModBus(new FMLCommonSetupEvent());
        postModBus(new EntityAttributeCreationEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) ClientSetup.run();
    }

    private static void construct(Class<?> modClass) {
        String id = modClass.getAnnotation(Mod.class).value();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(id);
        MODS.put(id, context);
        try {
            INSTANCES.put(id, modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context));
        } catch (NoSuchMethodException e) {
            try {
                INSTANCES.put(id, modClass.getConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Could not construct mod " + id, ex);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + id, e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Registers the class's static @SubscribeEvent methods on its bus, when it is meant for this side. */
    private static void subscribe(Class<?> c, Mod.EventBusSubscriber sub) {
        if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) return;
        FMLJavaModLoadingContext context = MODS.get(sub.modid());
        if (context == null && !MODS.isEmpty()) context = MODS.values().iterator().next();
        IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS;
        try {
            bus.register(c);
        } catch (LinkageError | RuntimeException e) {
            System.err.println("[Loader] could not register " + c.getName() + ": " + e);
        }
    }

    /** Posts an event on every mod's bus. */
    public static void postModBus(Event event) {
        for (FMLJavaModLoadingContext context : MODS.values()) context.getModEventBus().post(event);
    }

    /** The modId="..." line of mods.toml. */
    private static String modId(URL toml) {
        try (java.io.InputStream in = toml.openStream()) {
            // A regular expression stands in for Forge's TOML parsing: the first modId match in
            // the text wins even if several mods are declared, and every other key is ignored.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            if (m.find()) return m.group(1);
            throw new IllegalStateException("No modId in " + toml);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + toml, e);
        }
    }

    /** Every class beside mods.toml (in its directory or jar), loaded without initialising it. */
    public static List<Class<?>> scan(URL toml) {
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<String> names = new ArrayList<>();
        String at = toml.toString();
        try {
            ClasspathFiles.walk(new URL(at.substring(0, at.length() - MODS_TOML.length())), "", (path, text) -> addClass(names, path));
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan the classes beside " + toml, e);
        }
        Collections.sort(names);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("[Loader] skipped " + name + ": " + e);
            }
        }
        return classes;
    }

    private static void addClass(List<String> names, String file) {
        if (file.endsWith(".class") && !file.endsWith("module-info.class")) {
            names.add(file.substring(0, file.length() - 6).replace('/', '.'));
        }
    }
}
