// Stand-in for Minecraft's DamageTypes: only the members un_origin calls (plain DamageTypes, not registry keys).
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.tags.DamageTypeTags;

public class DamageTypes {
    public static final DamageType f_268464_ = new DamageType("player_attack", "player");
    public static final DamageType f_268440_ = new DamageType("thorns", "thorns");
    static final DamageType GENERIC = new DamageType("generic", "generic");
    static final DamageType MAGIC = new DamageType("magic", "magic");
    static final DamageType INDIRECT_MAGIC = new DamageType("indirect_magic", "indirectMagic");
    static final DamageType MOB_ATTACK = new DamageType("mob_attack", "mob");
    static final DamageType LIGHTNING_BOLT = new DamageType("lightning_bolt", "lightningBolt");
    static final DamageType FREEZE = new DamageType("freeze", "freeze");
    static final DamageType IN_WALL = new DamageType("in_wall", "inWall");
    static final DamageType EXPLOSION = new DamageType("explosion", "explosion", DamageTypeTags.f_268415_);
    static final DamageType PLAYER_EXPLOSION = new DamageType("player_explosion", "explosion.player", DamageTypeTags.f_268415_);
    /**
     * Only is_fall here; in Minecraft fall also carries bypasses_armor, as in_wall does, and no
     * type in this stub has that tag, so such checks come out false.
     */
    static final DamageType FALL = new DamageType("fall", "fall", DamageTypeTags.f_268549_);
    static final DamageType IN_FIRE = new DamageType("in_fire", "inFire", DamageTypeTags.f_268745_);
    static final DamageType GENERIC_KILL = new DamageType("generic_kill", "genericKill", DamageTypeTags.f_268738_);

    /** The types by their registry name's path (minecraft:player_attack ...), for the /damage command. */
    public static final Map<String, DamageType> BY_ID = Stream.of(f_268464_, f_268440_, GENERIC, MAGIC, INDIRECT_MAGIC,
            MOB_ATTACK, LIGHTNING_BOLT, FREEZE, IN_WALL, EXPLOSION, PLAYER_EXPLOSION, FALL, IN_FIRE, GENERIC_KILL)
            .collect(Collectors.toMap(t -> t.key.m_135782_().m_135815_(), t -> t));
}
