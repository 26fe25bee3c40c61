package com.fenveto.unorigin.powers;

import com.fenveto.unorigin.ConsoleJobs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;

/** Base of the E1 job tests: a fresh Dev (home, full health, no un_origin tags) and the zombie ahead. */
abstract class E1Jobs extends ConsoleJobs {

    /** Kills leftover zombies, puts Dev back at 0 64 0 with full health and no un_origin tags, effects or motion. */
    static ServerPlayer fresh() {
        run("/kill @e[type=minecraft:zombie] ; /tp Dev 0 64 0 ; sneak off ; hold minecraft:air ; look 0 0");
        ServerPlayer dev = player("Dev");
        dev.m_19880_().removeIf(t -> t.startsWith("un_origin."));
        dev.m_21220_().clear();
        dev.f_19802_ = 0;
        dev.m_21153_(dev.m_21233_());
        dev.m_20334_(0, 0, 0);
        run("w1"); // the tags' cleanups run (barrier sphere, owned barriers)
        return dev;
    }

    /** The player's aura score. */
    static int aura() {
        return score("Dev", "un_origin.aura");
    }

    static Zombie zombie() {
        ServerPlayer dev = player("Dev");
        return dev.m_9236_().m_45976_(Zombie.class, dev.m_20191_().m_82400_(64)).stream().filter(z -> z.m_6084_()).findFirst().orElse(null);
    }
}
