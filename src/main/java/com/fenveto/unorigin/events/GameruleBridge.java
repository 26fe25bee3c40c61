package com.fenveto.unorigin.events;

import com.fenveto.unorigin.UnOriginGameRules;
import com.fenveto.unorigin.config.UnOriginConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/*
 * GAMERULES BRIDGE — mirrors the unique-powers config value and the powered-mobs gamerule
 * into scores on the "un_origin.rules" objective, if that objective exists.
 *   - sync on server start and every 100 ticks
 *   - score holder "unique_powers" {0|1}
 *   - score holder "powered_mobs"  {0|1}
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GameruleBridge {

    /**
     * Counts server ticks; sync runs on every 100th, about every 5 seconds at 20 ticks per second.
     */
    private static int counter = 0;

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        sync(event.getServer());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (++counter % 100 != 0) return;
        sync(event.getServer());
    }

    private static void sync(MinecraftServer server) {
        try {
            boolean unique = UnOriginConfig.UNIQUE_POWERS.get();
            ServerScoreboard sb = server.m_129896_();
            Objective o = sb.m_83477_("un_origin.rules");
            // Nothing is written until an objective named "un_origin.rules" exists.
            if (o == null) return;
            sb.m_83471_("unique_powers", o).m_83402_(unique ? 1 : 0);
            boolean poweredMobs = server.m_129900_().m_46207_(UnOriginGameRules.POWERED_MOBS);
            sb.m_83471_("powered_mobs", o).m_83402_(poweredMobs ? 1 : 0);
        } catch (Exception ignored) {}
    }
}
