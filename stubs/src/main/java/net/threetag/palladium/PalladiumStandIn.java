// Stand-in for Palladium's own start-up: fills its registries, loads the shipped powers, ticks power handlers, adds /superpower.
package net.threetag.palladium;

import net.threetag.palladium.entity.CustomProjectile;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;
import com.google.gson.JsonParser;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.loading.ClasspathFiles;
import net.threetag.palladium.command.SuperpowerCommand;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladiumcore.registry.DeferredRegister;

public class PalladiumStandIn {
    private static final Pattern POWER = Pattern.compile("data/([a-z0-9_.-]+)/palladium/powers/([a-z0-9_./-]+)\\.json");
    private static boolean started;

    /** Call once after the mods are constructed and registries filled, before the server starts. */
    public static void init() {
        if (started) return;
        started = true;
        DeferredRegister.fillAll();
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("palladium", "custom_projectile"),
                EntityType.Builder.<CustomProjectile>m_20704_(CustomProjectile::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20712_("custom_projectile"));
        loadPowers();
        MinecraftForge.EVENT_BUS.addListener(LivingEvent.LivingTickEvent.class, e -> {
            LivingEntity entity = e.getEntity();
            if (!entity.m_9236_().f_46443_) PowerManager.getPowerHandler(entity).ifPresent(h -> h.tick(entity));
        });
        MinecraftForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> SuperpowerCommand.register(e.getDispatcher()));
    }

    /** Reads every data/<namespace>/palladium/powers/<name>.json on the classpath (directories and jars). */
    public static void loadPowers() {
        Map<ResourceLocation, String> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            ClasspathFiles.data((path, text) -> {
                ResourceLocation id = powerId(path);
                if (id != null) found.put(id, text.call());
            });
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan the classpath for powers", e);
        }
        for (Map.Entry<ResourceLocation, String> e : found.entrySet()) {
            try {
                PowerManager.load(e.getKey(), JsonParser.parseString(e.getValue()).getAsJsonObject());
            } catch (RuntimeException ex) {
                System.err.println("[Palladium] Error loading power " + e.getKey() + ": " + ex.getMessage());
            }
        }
    }

    private static ResourceLocation powerId(String path) {
        Matcher m = POWER.matcher(path);
        return m.matches() ? new ResourceLocation(m.group(1), m.group(2)) : null;
    }
}
