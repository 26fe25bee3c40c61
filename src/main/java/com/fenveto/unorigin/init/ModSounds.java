/*
 * Registers every sound event of the mod through one DeferredRegister. The private register helper
 * turns each name into a location in the un_origin namespace and uses it both as the registry key
 * and as the event's own location, so the two cannot differ. ModItems passes the music-disc
 * handles to its record items.
 */
package com.fenveto.unorigin.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    /**
     * Must stay above the fields below, since static initialisers run in source order and
     * register() reads it.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "un_origin");

    private static RegistryObject<SoundEvent> register(String name) {
        // Names may contain dots, as the disc names do: "music_disc.turf_war" becomes
        // un_origin:music_disc.turf_war, which is also the key the game looks up in the mod's
        // sounds.json.
        return SOUND_EVENTS.register(name,
            () -> SoundEvent.m_262824_(new ResourceLocation("un_origin", name)));
    }

    public static final RegistryObject<SoundEvent> BUTTON_CLICK           = register("button_click");
    public static final RegistryObject<SoundEvent> ADVANCEMENT_NOTIFICATION = register("advancement_notification");
    public static final RegistryObject<SoundEvent> NXGEN_LAB              = register("nxgen_lab");
    public static final RegistryObject<SoundEvent> SPECIMEN               = register("specimen");
    public static final RegistryObject<SoundEvent> BREAKTHROUGH           = register("breakthrough");

    // Soundtrack
    public static final RegistryObject<SoundEvent> AFTERNOON_WALK = register("afternoon_walk");
    public static final RegistryObject<SoundEvent> MORNING_BELL    = register("morning_bell");
    public static final RegistryObject<SoundEvent> COLD_HALLS      = register("cold_halls");
    public static final RegistryObject<SoundEvent> AURORA          = register("aurora");
    public static final RegistryObject<SoundEvent> NIGHTFALL       = register("nightfall");
    public static final RegistryObject<SoundEvent> AFTERMATH       = register("aftermath");

    // Music disc sounds
    public static final RegistryObject<SoundEvent> DISC_TURF_WAR     = register("music_disc.turf_war");
    public static final RegistryObject<SoundEvent> DISC_CROWN_MATCH  = register("music_disc.crown_match");
    public static final RegistryObject<SoundEvent> DISC_GUARDIAN     = register("music_disc.guardian");
    public static final RegistryObject<SoundEvent> DISC_TYRANT       = register("music_disc.tyrant");
    public static final RegistryObject<SoundEvent> DISC_SURGE        = register("music_disc.surge");
    public static final RegistryObject<SoundEvent> DISC_THE_HUNT     = register("music_disc.the_hunt");

}
