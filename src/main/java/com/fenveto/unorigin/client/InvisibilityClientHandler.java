package com.fenveto.unorigin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class InvisibilityClientHandler {

    /** Is this player hidden by a mod cloak? An invisible player whose Invisibility effect
     *  is visible (shows particles) counts as vanilla invisibility and is left untouched. */
    private static boolean modCloaked(Player p) {
        // Players who are not invisible are never treated as cloaked, whatever effects they carry.
        if (!p.m_20145_()) return false;
        MobEffectInstance eff = p.m_21124_(MobEffects.f_19609_);
        // An invisible player with no Invisibility effect at all is counted as cloaked.
        return eff == null || !eff.m_19572_();
    }

    // Skip vanilla's render entirely so the armor / held items / nametag / effect swirl
    // don't show through the cloak.
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (modCloaked(event.getEntity())) {
            // Cancelling hides the whole vanilla player render, not just the body.
            event.setCanceled(true);
        }
    }

    // Suppress footstep sounds (any path containing "step") within 1.5 blocks of a cloaked player,
    // so the cloak doesn't give away position.
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        net.minecraft.client.resources.sounds.SoundInstance s = event.getSound();
        if (s == null) return;
        String path = s.m_7904_().m_135815_();
        // This is a plain substring match, so any sound path containing "step" is caught.
        if (path == null || path.indexOf("step") < 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        double sx = s.m_7772_(), sy = s.m_7780_(), sz = s.m_7778_();
        for (Player p : mc.f_91073_.m_6907_()) {
            if (!modCloaked(p)) continue;
            double dx = p.m_20185_() - sx, dy = p.m_20186_() - sy, dz = p.m_20189_() - sz;
            // Compared against 2.25, the square of 1.5 blocks, which avoids a square root.
            if (dx * dx + dy * dy + dz * dz <= 2.25) {
                // Clearing the sound stops it playing; one nearby cloaked player is enough.
                event.setSound(null);
                return;
            }
        }
    }
}
